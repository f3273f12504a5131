/*
 * Static file helpers that create files and directory chains, delete single files or whole trees,
 * read a file into a string, trim a path to its base name and pick an app files directory. Several
 * of them report failure by returning false, an empty string or a directory that may not exist,
 * rather than throwing.
 */
package com.evdalix.android.ekingutils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件处理类
 *
 */
public class FileUtils {
    /**
     * 构建文件
     */
    public static File createFile(String path) throws IOException {
        File file = new File(path);
        // Creates an empty file only when nothing exists at the path, and returns an existing file
        // unchanged. The parent directory must already exist, or createNewFile throws IOException.
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    public static File ensureDirectory(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            File parentDir = directory.getParentFile();
            // Missing ancestors are created first by recursion, from the topmost one down, before
            // mkdirs creates this level.
            if (!parentDir.exists()) {
                ensureDirectory(parentDir.getAbsolutePath());
            }
            directory.mkdirs();
        }
        return directory;
    }

    public static File ensureDirectoryNullSafe(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            File parentDir = directory.getParentFile();
            // Unlike ensureDirectory, recursion stops at a path with no parent, such as a bare
            // relative name or the root.
            if (parentDir != null) {
                if (!parentDir.exists()) {
                    ensureDirectoryNullSafe(parentDir.getPath());
                }
            }
            directory.mkdirs();
        }
        return directory;
    }

    public static Boolean exists(String file) {
        try {
            if (!TextUtils.isEmpty(file)) {
                return new File(file).exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除单个文件
     * @param filePath 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            // Only regular files are removed here; a directory path returns false and must go
            // through deleteDirectory.
            if (file != null && file.isFile() && file.exists()) {
                file.delete();
                return true;
            }
        }
        return false;
    }

    /**
     * 删除目录及目录下的文件
     * @return 成功返回true，失败函数false
     */
    public static boolean deleteDirectory(String dir) {
        if (!dir.endsWith(File.separator))
            dir = dir + File.separator;
        File dirFile = new File(dir);

        if (!dirFile.exists() || !dirFile.isDirectory())
            return false;

        boolean flag = true;
        File[] files = dirFile.listFiles();

        // 删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }

        if (!flag)
            return false;

        // 删除当前目录
        if (dirFile.delete())
            return true;
        else
            return false;
    }

    /**
     * 将文件内容读取为字符串
     */
    public static String readFileToString(String file) {
        try {
            String result = "";
            if (exists(file)) {
                // Reads in 1024-byte chunks until read returns -1, then decodes all the bytes with
                // the platform default charset. A missing file or any error yields an empty
                // string.
                try (InputStream fileInputStream = new FileInputStream(file)) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte buffer[] = new byte[1024];
                    while (true) {
                        int r = fileInputStream.read(buffer);
                        if (r < 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, r);
                    }
                    result = outputStream.toString();
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getFileNameWithoutExtension(String path) {
        String dir = "/";
        int positionBegin = path.lastIndexOf(dir);
        String fileName;
        // A path without "/" is returned unchanged, extension included, so "song.mp3" stays
        // "song.mp3".
        if (positionBegin == -1) {
            return path;
        }
        int positionEnd = path.lastIndexOf('.');
        // The extension is cut only when the last dot follows the last slash and is not the final
        // character. For example, "/a/b/song.mp3" gives "song", "/a/b/song." keeps its dot, and
        // "/a.b/song" gives "song".
        if (positionEnd > positionBegin && positionEnd < path.length() - 1) {
            fileName = path.substring(positionBegin + 1, positionEnd);
        } else {
            fileName = path.substring(positionBegin + 1, path.length());
        }
        return fileName;
    }

    /**
     * 获取私有外部存储空间
     * @param context       上下文环境
     * @param type          类型
     * @return              文件
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalFilesDir(Context context, String type) {
        File newDir = null;
        try {
            // The first choice is the primary external files directory for the type, created if
            // absent. A null first entry skips this step.
            File[] dirs = ContextCompat.getExternalFilesDirs(context, type);
            if (dirs != null && dirs.length > 0) {
                newDir = dirs[0];
                if (newDir != null) {
                    ensureDirectoryNullSafe(newDir.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The second choice, used when the first is missing or was not created, is a subdirectory
        // named after the type inside the internal files directory.
        if (newDir == null || !newDir.exists()) {
            File internalDir = context.getFilesDir();
            if (internalDir != null) {
                newDir = new File(internalDir.getAbsoluteFile() + File.separator + type);
                ensureDirectoryNullSafe(newDir.getAbsolutePath());
            }
        }
        // The last resort builds an Android/data/<package>/files/<type> path under the external
        // storage root and returns it even if it could not be created.
        if (newDir == null || !newDir.exists()) {

            String str = "/Android/data/" + context.getPackageName() + "/files/"
                    + type;
            File dir = new File(Environment.getExternalStorageDirectory()
                    .getPath() + str);
            newDir = ensureDirectoryNullSafe(dir.getAbsolutePath());
        }
        return newDir;
    }
}
