/*
 * Extracts ZIP and RAR archives into a directory and turns a string into GZip-compressed,
 * Base64-encoded text. unzip reads entries with the JDK ZipFile, maps each entry name to a file
 * under the target through resolveEntryFile, passes its absolute path to FileUtil2.validatePath,
 * and streams the bytes through copyEntry. If any step fails, unzip logs and reports the error,
 * then retries the whole archive with the Apache reader using GBK entry names. unrar walks the RAR
 * headers, rejects any entry whose canonical path leaves the canonical target directory, and
 * writes the directories and files.
 */
package com.evdalix.ekinglink.util;

import android.text.TextUtils;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.Base64Util;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.log.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Holds only static helpers and no state, so every method can be called directly.
 */
public class ArchiveUtils {

    /**
     * Builds nested directories under targetPath from every segment except the last, creates them,
     * and returns the file for the last segment; for example, target "/out" with entry "a/b/c.txt"
     * creates /out/a/b and returns /out/a/b/c.txt, while a name with no slash yields a file
     * directly in /out.
     */
    private static File resolveEntryFile(String targetPath, String entryName) {
        String[] names = entryName.split("/");
        File localFilePath = new File(targetPath);
        if (names.length > 1) {
            for (int i = 0; i < names.length - 1; i++) {
                localFilePath = new File(localFilePath, names[i]);
            }
        }
        if (!localFilePath.exists()) {
            localFilePath.mkdirs();
        }

        return new File(localFilePath, names[names.length - 1]);
    }

    /**
     * Only the file is canonicalized, so the caller must pass a base that is already canonical.
     * For base /data/out, /data/out/a.txt and /data/out itself pass, while /data/outside/a.txt
     * fails because the prefix check adds the trailing separator.
     */
    private static boolean isWithinDir(File canonicalBase, File file) throws IOException {
        String basePath = canonicalBase.getPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(basePath)) {
            return true;
        }
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    // 字符串进行GZip压缩
    public static String gzipEncode(String source) {
        // TextUtils.isEmpty also covers null, so both null and "" return "".
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzipOS = new GZIPOutputStream(out);
            // getBytes() uses the platform default charset.
            gzipOS.write(source.getBytes());
            // The GZIP stream must be closed before toByteArray so that the trailer is written
            // into the buffer.
            gzipOS.close();
            byte[] outByte = out.toByteArray();
            out.flush();
            out.close();
            return Base64Util.encode(outByte);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 解压到指定目录
     */
    public static void unzip(String zipPath, String descDir) throws IOException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            Enumeration<?> enums = zipFile.entries();
            // One buffer is reused for every entry; copyEntry always asks for 1024 bytes, so it
            // must be at least that long.
            byte[] buffer = new byte[1024];
            while (enums.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enums.nextElement();
                // Directory entries are skipped because resolveEntryFile creates parent folders
                // for files, so directories with no files are not recreated.
                if (zipEntry.isDirectory()) {
                    continue;
                }
                File targetFile = resolveEntryFile(descDir, zipEntry.getName());
                FileUtil2.validatePath(targetFile.getAbsolutePath());
                copyEntry(zipFile.getInputStream(zipEntry), targetFile, buffer);
            }

            zipFile.close();
        } catch (Exception e) {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
            try {
                AppLog.logError(" unzip " + zipPath + " fail ------" + e.getMessage());
                MainApplication.reportException(MainApplication.getInstance()," unzip " + zipPath + " fail ------" + e.getMessage());
                unzipGbk(zipPath, descDir);
            } catch (Exception e1) {
                // If the GBK retry also fails, the first exception is rethrown and the retry's
                // exception is dropped.
                throw e;
            }
        }
    }

    private static void unzipGbk(String zipPath, String descDir) throws IOException {
        // Entry names are decoded as GBK, and the finally block closes the file whether or not
        // extraction succeeds.
        org.apache.tools.zip.ZipFile zipFile = new org.apache.tools.zip.ZipFile(zipPath,"GBK");
        try {
            Enumeration<?> enums = zipFile.getEntries();
            byte[] buffer = new byte[1024];
            while (enums.hasMoreElements()) {
                org.apache.tools.zip.ZipEntry zipEntry = (org.apache.tools.zip.ZipEntry) enums.nextElement();
                if (zipEntry.isDirectory()) {
                    continue;
                }
                File targetFile = resolveEntryFile(descDir, zipEntry.getName());
                FileUtil2.validatePath(targetFile.getAbsolutePath());
                copyEntry(zipFile.getInputStream(zipEntry), targetFile, buffer);
            }
        } finally {
            zipFile.close();
        }
    }

    /** Copies one entry to its file; both streams are closed whether or not the copy fails. */
    private static void copyEntry(InputStream entryStream, File targetFile, byte[] buffer) throws IOException {
        InputStream is = new BufferedInputStream(entryStream);
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(targetFile));
            try {
                int readLen = 0;
                // The read length is fixed at 1024 regardless of the buffer's size.
                while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                    os.write(buffer, 0, readLen);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    public static void unrar(File rarFile, String destDir)
            throws com.github.junrar.exception.RarException, IOException {
        // A null or empty destDir means extracting next to the RAR file, in its parent directory.
        if (destDir == null || "".equals(destDir)) {
            destDir = rarFile.getParentFile().getPath();
        }

        // The base is canonicalized once, as isWithinDir requires.
        File baseDir = new File(destDir).getCanonicalFile();

        com.github.junrar.Archive archive = new com.github.junrar.Archive(rarFile);

        com.github.junrar.rarfile.FileHeader fileHeader = archive.nextFileHeader();

        while (fileHeader != null) {
            String fileName = fileHeader.isUnicode() ? fileHeader.getFileNameW()
                    .trim() : fileHeader.getFileNameString().trim();
            // The regex matches one backslash, so "a\b.txt" becomes "a/b.txt" and Windows-style
            // names map to subdirectories.
            fileName = fileName.replaceAll("\\\\", "/");

            // Built from the raw destDir string, and isWithinDir canonicalizes it, so ".."
            // segments are resolved before the check.
            File entryFile = new File(destDir + "/" + fileName);
            if (!isWithinDir(baseDir, entryFile)) {
                // The archive is closed before throwing; entries already extracted are left on
                // disk.
                archive.close();
                throw new IOException("Entry is outside of the target dir: " + fileName);
            }

            System.out.println("unrar entry file :" + entryFile.getPath());
            if (fileHeader.isDirectory()) {
                entryFile.mkdirs();
            } else {
                File parent = entryFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(entryFile);

                try {
                    archive.extractFile(fileHeader, fos);
                } catch (Exception ex) {
                    // Closes the archive on failure before rethrowing; the finally block still
                    // closes fos, leaving any partial file in place.
                    archive.close();
                    throw ex;
                } finally {
                    fos.close();
                }

            }
            fileHeader = archive.nextFileHeader();
        }
        // Reached once nextFileHeader returns null after the last entry.
        archive.close();
    }

}
