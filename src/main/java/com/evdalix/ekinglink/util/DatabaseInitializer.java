/*
 * Installs a prepackaged database from the app's assets into private storage and keeps it current.
 * ensureDatabase resolves the target file under the files directory and passes it to
 * ensureDatabaseFile. That method compares the version recorded in shared preferences with
 * dbVersion and recopies the asset through copyAssetToFile when the two differ or the file is
 * missing. The recorded version decides whether a later start copies again, so raising dbVersion
 * makes every install replace its copy.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseInitializer {
    private static String prefsFileName = "SHAREPRE_FILENAME_NUMBER";
    private static String versionKey = "SHAREPRE_KEY_VERSION";
    /**
     * Any stored value other than this one triggers a recopy. That includes the default 0 returned
     * on a fresh install.
     */
    private static int dbVersion = 4;
    private static int fallbackVersion = 1;

    public static void ensureDatabase(Context context){
        File filesDir = context.getFilesDir();
        File dbFile = new File(filesDir, "hnnumber.db");
        ensureDatabaseFile(context, dbFile);
    }

    public static void ensureDatabaseFile(Context context, File dbFile){
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, 0);
        int currentVersion = sharedPreferences.getInt(versionKey, 0);
        if (!dbFile.exists() || currentVersion != dbVersion) {
            if(dbFile.exists()){
                dbFile.delete();
            }
            // The version is saved only after a complete copy. A failed copy removes the partial
            // file, so the next start copies again.
            try {
                copyAssetToFile(context, dbFile);
                SharedPreferences.Editor editor = context.getSharedPreferences(prefsFileName, 0).edit();
                editor.putInt(versionKey, dbVersion);
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
                dbFile.delete();
            }
        }
    }

    private static void copyAssetToFile(Context context, File dbFile) throws IOException{
        OutputStream os = null;
        InputStream is = null;
        try {
            os = new FileOutputStream(dbFile);
            is = context.getAssets().open("hnnumber.db");
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at end of stream, so the loop copies 1 KB chunks until the asset is
            // exhausted.
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
            os.flush();
        } finally {
            // Close failures are ignored so they cannot replace an IOException thrown by the copy
            // itself, which the caller relies on to delete the partial file.
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if(os != null){
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }


}
