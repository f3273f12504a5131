package com.im.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * IM本地文件目录:按当前用户分目录存放文件、图片、语音和头像
 */
public class ImFileManager {
    private static ImFileManager instance;

    /** AMR-NB每种帧类型的数据长度(不含帧头字节)，每帧20毫秒 */
    private static final int[] AMR_FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    private String userId = "";

    private ImFileManager() {
    }

    public static synchronized ImFileManager getInstance() {
        if (instance == null) {
            instance = new ImFileManager();
        }
        return instance;
    }

    /**
     * 切换用户时设置，之后的目录都在该用户目录下
     */
    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    private File getRootDir() {
        Context context = ImConfig.getAppContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File root = new File(base, "im");
        if (!TextUtils.isEmpty(userId)) {
            root = new File(root, md5Hex(userId));
        }
        return root;
    }

    private String getDir(String name) {
        File dir = new File(getRootDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public String getFileDir() {
        return getDir("file");
    }

    public String getImageDir() {
        return getDir("image");
    }

    public String getVoiceDir() {
        return getDir("voice");
    }

    public String getAvatarDir() {
        return getDir("avatar");
    }

    /**
     * 字符串的MD5(小写十六进制)
     */
    public String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return String.valueOf(text.hashCode());
        }
    }

    /**
     * 语音文件(AMR)的时长，单位秒，按帧数计算(每帧20毫秒)，不足1秒按1秒;文件不存在或不可读时返回0
     */
    public static int calcPageCount(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] header = new byte[6];
            if (in.read(header) != 6) {
                return 0;
            }
            long frames = 0;
            int head;
            while ((head = in.read()) != -1) {
                int size = AMR_FRAME_SIZES[(head >> 3) & 0x0f];
                if (in.skip(size) < size) {
                    break;
                }
                frames++;
            }
            int seconds = (int) Math.ceil(frames * 20 / 1000.0);
            return frames > 0 ? Math.max(seconds, 1) : 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
