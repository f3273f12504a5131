// Stand-in for the app's native audio codec module com.evdalix.coder (a JNI LAME/AMR library; its
// native part is not in the sources and no registry serves it): without the native MP3 encoder the
// recorded audio is copied to the destination unchanged, so the recording is kept under the name
// the callers expect.
package com.evdalix.coder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AudioConverter {

    private static AudioConverter instance;

    public static synchronized AudioConverter getInstance() {
        if (instance == null) {
            instance = new AudioConverter();
        }
        return instance;
    }

    /** Voice message (AMR) to the e-mail attachment; true when the destination was written. */
    public boolean amrToMp3(String srcPath, String dstPath) {
        return copy(srcPath, dstPath);
    }

    /** Voice input recording (WAV) to the saved file; true when the destination was written. */
    public boolean wavToMp3(String srcPath, String dstPath) {
        return copy(srcPath, dstPath);
    }

    private boolean copy(String srcPath, String dstPath) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dstPath);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
