/*
 * Exposes a set of device, storage and UI actions to a Cordova web page through one plugin object
 * that dispatches on the action name in execute. initialize fixes rootPath once, and every file
 * action (save, check, open, remove, clear) builds its path as rootPath plus a hashed name and the
 * given extension. Save, check, open and remove also pass that path through isInsideRoot.
 * Key/value storage goes either to the in-memory AppSession singleton or to PreferenceUtils. The
 * QR scan action stores its callback in a field and answers later from onActivityResult, matched
 * by request code 1300.
 */
package com.evdalix.cordova.plugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.evdalix.android.ekingutils.DeviceId;
import com.evdalix.cordova.HtmlActivity;
import com.dtr.zbar.scan.CaptureActivity;
import com.evdalix.cordova.util.AppInfoUtil;
import com.evdalix.cordova.util.AppSession;
import com.evdalix.cordova.util.FileIntentUtil;
import com.evdalix.cordova.util.FileUtils;
import com.evdalix.cordova.util.PreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtendApp extends CordovaPlugin {
    /**
     * Directory for saved files, set in initialize and always ending in "/ExampleFiles/", so names
     * can be appended directly.
     */
    protected String rootPath;
    /**
     * Callback of the most recent QRCodeScan request; a newer scan request replaces it before an
     * older one has answered.
     */
    protected CallbackContext mScanCallbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Uses the app's external cache directory only when external storage is mounted; otherwise
        // it falls back to a fixed path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = getExternalCacheDir(cordova.getActivity());
            String path = cacheDir.getAbsolutePath();
            rootPath = path + "/ExampleFiles/";
        } else {
            rootPath = "/mnt/sdcard/ExampleFiles/";
        }
    }

    /**
     * Returns the app's external cache directory and makes sure every directory on its path
     * exists. Below Froyo, or when the platform call throws or returns null, it builds
     * "/Android/data/<package>/cache/" under the external storage root instead.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalCacheDir(Context context) {

        // Before Froyo we need to construct the external cache dir ourselves
        File dir;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                dir = context.getExternalCacheDir();
            } else {
                dir = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            dir = null;
        }
        if (dir == null) {
            String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            dir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        if (dir != null) {
            creatDirEveryPath(dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * Creates the directory and any missing ancestors, recursing from the top down. For "/a/b/c"
     * with only "/a" present, it makes "/a/b" first, then "/a/b/c". It returns the File whether or
     * not creation succeeded.
     */
    public static File creatDirEveryPath(String pathname) {
        File file = null;
        file = new File(pathname);
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                if (!parentFile.exists()) {
                    creatDirEveryPath(parentFile.getPath());
                }
            }
            file.mkdirs();
        }
        return file;
    }

    /**
     * Dispatches on the action string. It returns false only for unknown actions. Several actions
     * (exit, variable set/remove/clear, ExitLightApp, checkVersion) return true without ever
     * calling the callback. Missing arguments make args.getString throw JSONException out of this
     * method.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        if (action.equals("exit")) {
            cordova.getActivity().finish();
            // System.exit ends the process, so the return below only satisfies the compiler.
            System.exit(0);
            return true;
        } else if (action.equals("hint")) {
            String msg = args.getString(0);
            String pos = args.getString(1);
            Toast toast = Toast.makeText(cordova.getActivity(), msg, Toast.LENGTH_SHORT);
            // Any position other than the three names keeps the toast's default gravity.
            if (pos.equals("bottom")) {
                toast.setGravity(Gravity.BOTTOM, 0, 0);
            } else if (pos.equals("center")) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            } else if (pos.equals("top")) {
                toast.setGravity(Gravity.TOP, 0, 0);
            }
            toast.show();
            return true;
        } else if (action.equals("getSize")) {
            WindowManager wm = (WindowManager) cordova.getActivity()
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int apiVersion = android.os.Build.VERSION.SDK_INT;
            Point p = new Point();
            // Before Jelly Bean the size comes from the older width/height getters; from Jelly
            // Bean on, getSize fills the Point. Either way the JS side gets {"height": p.y,
            // "width": p.x}.
            if (apiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                p.set(display.getWidth(), display.getHeight());
            } else {
                display.getSize(p);
            }
            JSONObject res = new JSONObject();
            res.put("height", p.y);
            res.put("width", p.x);
            callbackContext.success(res);
            return true;
        } else if (action.equals("runApp")) {
            String id = args.getString(0);
            if (AppInfoUtil.isAppInstalled(cordova.getActivity(), id)) {
                Intent appInfo = cordova.getActivity().getPackageManager()
                        .getLaunchIntentForPackage(id);
                // An installed package can still have no launchable activity, in which case the
                // intent is null and nothing happens and no toast is shown.
                if (appInfo != null) {
                    cordova.getActivity().startActivity(appInfo);
                }
            } else {
                Toast.makeText(cordova.getActivity(),
                        cordova.getActivity().getString(R.string.tip_no_app), Toast.LENGTH_SHORT)
                        .show();
            }

            return true;
        } else if (action.equals("getInfo")) {
            String id = cordova.getActivity().getPackageName();
            // The version code arrives as a String from AppInfoUtil and is sent back as such.
            String version = AppInfoUtil.getVersionCode(cordova.getActivity());

            JSONObject res = new JSONObject();
            res.put("id", id);
            res.put("versionCode", version);
            callbackContext.success(res);
            return true;
        } else if (action.equals("setRuntimeVariable")) {
            String key = args.getString(0);
            String value = args.getString(1);
            // AppSession values live only in memory for the process lifetime. Persistent variables
            // below go through PreferenceUtils instead.
            AppSession.getInstance().putExtra(key, value);
            return true;
        } else if (action.equals("getRuntimeVariable")) {
            String key = args.getString(0);
            // Values stored by setRuntimeVariable are Strings, so the cast holds for them; a
            // missing key yields a null value.
            String value = (String) AppSession.getInstance().getExtra(key);
            callbackContext.success(value);
            return true;
        } else if (action.equals("removeRuntimeVariable")) {
            String key = args.getString(0);
            AppSession.getInstance().removeExtra(key);
            return true;
        } else if (action.equals("clearRuntimeVariables")) {
            AppSession.getInstance().clearExtras();
            return true;
        } else if (action.equals("setPersistentVariable")) {
            String key = args.getString(0);
            String value = args.getString(1);
            PreferenceUtils.putString(cordova.getActivity(), key, value);
            return true;
        } else if (action.equals("getPersistentVariable")) {
            String key = args.getString(0);
            // contains is checked first so that an absent key is reported as an explicit null
            // result rather than whatever getString returns by default.
            boolean isExist = PreferenceUtils.contains(cordova.getActivity(), key);
            if (isExist) {
                String value = PreferenceUtils.getString(cordova.getActivity(), key);
                callbackContext.success(value);
            } else {
                callbackContext.success((String) null);
            }
            return true;
        } else if (action.equals("removePersistentVariable")) {
            String key = args.getString(0);
            PreferenceUtils.remove(cordova.getActivity(), key);
            return true;
        } else if (action.equals("clearPersistentVariables")) {
            PreferenceUtils.clear(cordova.getActivity());
            return true;
        } else if (action.equals("getSelect")) {
            // The argument may be a JSON object or a JSON string. It must hold a "Select" array of
            // {key, value} objects and may hold "SelectedIndex".
            JSONObject jsonObject = args.optJSONObject(0);
            if (jsonObject == null) {
                String strJson = args.optString(0);
                jsonObject = new JSONObject(strJson);
            }
            JSONArray jSelect = jsonObject.optJSONArray("Select");
            // With a default of -1, a non-negative SelectedIndex shows a radio list with that row
            // checked; a missing or negative one shows a plain item list.
            int selectedIndex = jsonObject.optInt("SelectedIndex", -1);
            // Both arrays are final so the click listeners can index them with the tapped row
            // number.
            final String[] values = new String[jSelect.length()];
            final String[] keys = new String[jSelect.length()];
            for (int i = 0; i < jSelect.length(); i++) {
                JSONObject ent = jSelect.optJSONObject(i);
                keys[i] = ent.optString("key");
                values[i] = ent.optString("value");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity()).setTitle(R.string.dialog_title);
            // Only a tap on a row answers the callback, with {"key", "value"} for that row.
            // Cancelling by back or outside touch sends nothing.
            if (selectedIndex >= 0) {
                builder.setSingleChoiceItems(values, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("key", keys[which]);
                            jsonObject.put("value", values[which]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                        callbackContext.success(jsonObject);
                    }
                });
            } else {
                builder.setItems(values, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("key", keys[which]);
                            jsonObject.put("value", values[which]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                        callbackContext.success(jsonObject);
                    }
                });
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
            try {
                // Lists longer than eight rows get a window height of 80% of the display, for
                // example 1920 px gives 1536 px, while width stays wrapped to content. Layout
                // failures are only logged.
                if (values.length > 8) {
                    WindowManager wm = (WindowManager) cordova.getActivity().getSystemService(
                            Context.WINDOW_SERVICE);
                    alertDialog.getWindow().setLayout(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            (int) (wm.getDefaultDisplay().getHeight() * 0.8f));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (action.equals("ExitLightApp")) {
            cordova.getActivity().finish();
            return true;
        } else if (action.equals("saveFile")) {
            // The directory is created here on each save so the write below has a parent to write
            // into.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                creatDir(cordova.getActivity().getExternalCacheDir() + "/ExampleFiles");
            } else {
                creatDir("/mnt/sdcard/ExampleFiles");
            }
            String name = args.getString(0);
            String ext = args.getString(1);
            String fileBody = args.getString(2);
            // The caller's name is replaced by FileUtils.md5String of it, so the same name always
            // maps to the same file under rootPath.
            name = FileUtils.md5String(name);
            String savePath = rootPath + name + "." + ext;
            // Rejects paths whose extension contains segments such as "/../" that resolve outside
            // rootPath; the caller gets 0.
            if (!isInsideRoot(savePath)) {
                callbackContext.success(0);
                return true;
            }
            try {
                // On success decoderBase64File itself sends 1. Bad Base64 or write errors land in
                // the catch and send 0.
                decoderBase64File(fileBody, savePath, callbackContext);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.success(0);
            }
            return true;
        } else if (action.equals("ifFileExist")) {
            String name = args.getString(0);
            String ext = args.getString(1);
            name = FileUtils.md5String(name);
            String existPath = rootPath + name + "." + ext;
            // Answers 1 only for a path inside rootPath that exists; otherwise 0.
            if (isInsideRoot(existPath) && isExsist(existPath)) {
                callbackContext.success(1);
            } else {
                callbackContext.success(0);
            }
            return true;
        } else if (action.equals("openFile")) {
            String name = args.getString(0);
            String ext = args.getString(1);
            String md5Name = FileUtils.md5String(name);
            String filePath = rootPath + md5Name + "." + ext;
            if (isInsideRoot(filePath) && isExsist(filePath)) {
                // HTML files open in HtmlActivity with a title and colours from args 2 to 4, which
                // are read only in this branch. Other types go to whatever app FileIntentUtil's
                // intent resolves to.
                if (ext.equals("html") || ext.equals("htm")) {
                    String strName = args.getString(2);
                    String strTitleTextColor = args.getString(3);
                    String strTitleBackgroundColor = args.getString(4);
                    Intent intent = new Intent(cordova.getActivity(), HtmlActivity.class);
                    intent.putExtra("strName", strName);
                    intent.putExtra("strTitleTextColor", strTitleTextColor);
                    intent.putExtra("strTitleBackgroundColor", strTitleBackgroundColor);
                    intent.putExtra("url", FileIntentUtil.getFileUri(filePath).toString());
                    cordova.getActivity().startActivity(intent);
                } else {
                    // startActivity throws when no installed app handles the intent; that case
                    // becomes a failure toast instead of an error.
                    try {
                        Intent intent = FileIntentUtil.getOpenFileIntent(filePath);
                        cordova.getActivity().startActivity(intent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Toast.makeText(cordova.getActivity(),
                                "打开失败，手机上没有能打开文件的应用",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // The message shows the hashed file name, not the name the caller passed.
                Toast.makeText(cordova.getActivity(), md5Name + "." + ext
                                + cordova.getActivity().getString(R.string.tip_file_unexist),
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (action.equals("checkVersion")) {
            return true;
        } else if (action.equals("clearCache")) {
            webView.clearCache();
            return true;
        } else if (action.equals("removeFile")) {
            String name = args.getString(0);
            String ext = args.getString(1);
            name = FileUtils.md5String(name);
            String removePath = rootPath + name + "." + ext;
            // Sends 1 only when the path is inside rootPath and deleteFile reports a regular file
            // was found.
            if (isInsideRoot(removePath) && deleteFile(removePath)) {
                callbackContext.success(1);
            } else {
                callbackContext.success(0);
            }
            return true;
        } else if (action.equals("clearFiles")) {
            // Empties rootPath; the directory itself is kept.
            if (deleteDir(rootPath)) {
                callbackContext.success(1);
            } else {
                callbackContext.success(0);
            }
            return true;
        } else if (action.equals("QRCodeScan")) {
            // The callback is kept so onActivityResult can answer it. Request code 1300 ties this
            // call to that handler.
            mScanCallbackContext = callbackContext;
            Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
            intent.putExtra(CaptureActivity.ONLY_SCAN_KEY, true);
            cordova.startActivityForResult(this, intent, 1300);
            return true;
        } else if (action.equals("getDeviceInfo")) {
            final JSONObject result = new JSONObject();
            String deviceId = DeviceId.getDeviceId(cordova.getActivity());
            result.put("id", deviceId);
            callbackContext.success(result);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for the scan request code are handled. Other codes pass through untouched.
        if (requestCode == 1300) {
            if (mScanCallbackContext != null) {
                if (resultCode == Activity.RESULT_OK) {
                    String scanResult = intent.getStringExtra("ScanResult");
                    mScanCallbackContext.success(scanResult);
                } else {
                    // A cancelled or failed scan still answers, with an empty success rather than
                    // an error.
                    mScanCallbackContext.success();
                }
            }
        }
    }

    /**
     * 将文件转换成Base64编码的字符串
     */
    public static String encodeBase64File(String path) throws IOException {
        // Reads the whole file into a buffer sized by its length with a single read call, then
        // encodes it with Base64.DEFAULT. The stream is closed in finally, and close errors are
        // ignored.
        File file = new File(path);
        FileInputStream inputFile = null;
        try {
            inputFile = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            return Base64.encodeToString(buffer, Base64.DEFAULT);
        } finally {
            if (null != inputFile) {
                try {
                    inputFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 解码base64 保存文件
     */
    public static void decoderBase64File(String base64Code, String savePath, CallbackContext callbackContext)
            throws IOException {
        // Decoding happens before the file is opened, so an invalid Base64 string throws without
        // creating or truncating the target file.
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(savePath);
            out.write(buffer);
            // Success is sent after the write but before the stream is closed. Any IOException
            // from opening or writing skips it and propagates to the caller.
            callbackContext.success(1);
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Checks that filePath resolves, after canonicalisation of "..", ".", and links, to something
     * strictly below rootPath. rootPath itself does not count as inside.
     */
    private boolean isInsideRoot(String filePath) {
        try {
            String base = new File(rootPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The separator suffix stops a sibling such as ".../ExampleFilesX/a" from matching the
            // prefix ".../ExampleFiles".
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unlike creatDirEveryPath, this relies on mkdirs alone to build missing parents and ignores
     * its result.
     */
    public static File creatDir(String dirPath) {
        File file = null;
        file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Returns a boxed Boolean; callers using it in && get it unboxed. Exceptions from the File
     * check are logged and give false.
     */
    public static Boolean isExsist(String filePath) {
        Boolean retVal = false;
        try {
            File file = new File(filePath);
            retVal = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
            retVal = false;
        }
        return retVal;
    }

    /**
     * Returns true when the path was an existing regular file and delete was called; the result of
     * delete itself is not checked. Directories and missing paths give false.
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.isFile() && file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * Recursively deletes every file below dir, emptying subdirectories without removing them or
     * dir itself. It returns false if dir is missing or not a directory, or at the first failing
     * entry, leaving later entries in place.
     */
    public static boolean deleteDir(String dir) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator))
            dir = dir + File.separator;
        File dirFile = new File(dir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Entries are handled in listFiles order: files via deleteFile, directories via a
        // recursive call.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
            // 删除子目录
            else {
                flag = deleteDir(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        return true;
    }

    /**
     * Creates an empty file only when none exists. It returns the File either way, and
     * createNewFile throws IOException if the parent directory is missing.
     */
    public static File creatFile(String filePath) throws IOException {
        File file = null;
        file = new File(filePath);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }
}
