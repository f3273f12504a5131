/*
 * Cordova plugin that extends ExtendApp with two actions and hands other actions to the parent.
 * openFile finds a downloaded file under rootPath by a hash of its URL: HTML opens in the in-app
 * browser, zip and rar are extracted on a background executor into a sibling folder and shown in
 * the file manager, and other types go to FileOpenUtil. When the file manager returns, the
 * extracted folder is deleted. QRCodeScan starts the scanner after checking the camera permission,
 * asking for it first if needed.
 */
package com.evdalix.ekinglink.cordovaplugin;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.dtr.zbar.scan.CaptureActivity;
import com.evdalix.android.ekingutils.FileUtils;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.cordova.plugin.ExtendApp;
import com.evdalix.cordova.util.FileIntentUtil;
import com.evdalix.cordova.util.FileNameUtil;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ThreadPoolManager;
import com.evdalix.ekinglink.filemanage.ACT_FileManager;
import com.evdalix.ekinglink.util.ArchiveUtils;
import com.evdalix.ekinglink.util.FileOpenUtil;
import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl;
import com.evdalix.ekinglink.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;

public class DoudouExtendApp extends ExtendApp {
    /**
     * Request code for the file manager opened after extraction; onActivityResult uses it to
     * delete the extracted folder.
     */
    private static final int GOTO_ZIPFILE_KEY = 8030;
    /**
     * Display name from the third openFile argument, handed to the file manager when it opens.
     */
    private              String zipShowName   = "";
    /**
     * Last extracted folder, set only when extraction succeeds; a later extraction replaces it.
     */
    private              String zipPath = "";


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "openFile":
                final String url = args.getString(0);
                final String suffix = args.getString(1);
                // The local name is FileNameUtil.md5String of the URL plus the given suffix, e.g.
                // rootPath + hash + ".pdf".
                final String localname = FileNameUtil.md5String(url);
                String filepath = rootPath + localname + "." + suffix;
                // The path must resolve inside rootPath, which rejects a suffix with ../ segments,
                // and the file must exist.
                if (isUnderRootPath(filepath) && isExsist(filepath)) {
                    // Suffix checks are case-sensitive, so "HTML" or "ZIP" fall through to the
                    // generic opener.
                    if (suffix.equals("html") || suffix.equals("htm")) {
                        String title = args.getString(2);
                        Intent intent = new Intent(cordova.getActivity(), ACT_OpenWebUrl.class);
                        intent.putExtra("TITLE_KEY", title);
                        intent.putExtra("URL_KEY", FileIntentUtil.getFileUri(filepath).toString());
                        cordova.getActivity().startActivity(intent);
                    } else if (suffix.equals("zip")) {
                        this.zipShowName=args.getString(2);
                        String unZipDirName = FileUtils.getFileNameWithoutExtension(filepath);
                        // Extraction goes to a folder beside the archive named after it without
                        // extension, e.g. rootPath/abc.zip extracts into rootPath/abc.
                        String unZipPath = filepath.substring(0, filepath.lastIndexOf(File.separator)) + File.separator + unZipDirName;
                        unzipFile(filepath, unZipPath);
                    }else if (suffix.equals("rar")) {
                        this.zipShowName=args.getString(2);
                        String unZipDirName = FileUtils.getFileNameWithoutExtension(filepath);
                        String unZipPath = filepath.substring(0, filepath.lastIndexOf(File.separator)) + File.separator + unZipDirName;
                        unrarFile(filepath, unZipPath);
                    }
                    else {
                        FileOpenUtil.openFile(cordova.getActivity(), filepath);
                    }

                } else {
                    // The toast shows the URL and suffix rather than the local path.
                    Toast.makeText(cordova.getActivity(), url + "." + suffix + cordova.getActivity().getString(R.string.tip_file_unexist), Toast.LENGTH_SHORT).show();
                }
                // openFile returns true in every case without using callbackContext.
                return true;
            case "QRCodeScan":
                // Kept for the scan result and for the denied-permission reply in
                // onRequestPermissionResult.
                mScanCallbackContext = callbackContext;
                promptForScan();
                return true;
        }
        return super.execute(action, args, callbackContext);
    }

    private boolean isUnderRootPath(String path) {
        try {
            String base = new File(rootPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator stops a sibling such as /data/files2/x from matching base
            // /data/files by plain prefix.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside rootPath.
            return false;
        }
    }

    private void promptForScan() {
        try {
            // With permission the scanner opens at once with request code 1300; otherwise request
            // code 3 is used and onRequestPermissionResult continues the flow.
            if (PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
                Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
                intent.putExtra("ONLY_SCAN_KEY", true);
                cordova.startActivityForResult(this, intent, 1300);
            } else {
                PermissionHelper.requestPermission(this, 3, Manifest.permission.CAMERA);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // On grant it starts the same scan as promptForScan; on denial it answers the saved scan
        // callback with an empty success.
        if (requestCode == 3) {
            if (PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
                Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
                intent.putExtra("ONLY_SCAN_KEY", true);
                cordova.startActivityForResult(this, intent, 1300);
            }else{
                mScanCallbackContext.success();
            }

        }
    }
    /**
     * 在后台解压zip文件，成功后进入文件列表
     */
    private void unzipFile(final String path, final String unZipPath) {
        // A local task class so it can reach cordova and the plugin's fields; the dialog opens
        // before the work and closes either in openUnZipFileList or in the failure branch.
        class UnzipTask extends AsyncTask<String, Integer, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LoadingDialog.showDialogOnMainThread(cordova.getActivity(),
                        cordova.getActivity().getString(R.string.unzip_file_begin),false);
            }

            @Override
            protected String doInBackground(String... params) {
                String path = params[0];
                String unZipPath = params[1];
                try {
                    // Creates the target folder before extracting; any exception returns null,
                    // which onPostExecute treats as failure.
                    FileUtils.ensureDirectory(unZipPath);
                    ArchiveUtils.unzip(path, unZipPath);
                    return unZipPath;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String unZipPath) {
                // A null or empty result means extraction failed.
                if (!TextUtils.isEmpty(unZipPath)) {
                    zipPath=unZipPath;
                    openUnZipFileList(unZipPath);
                } else {
                    LoadingDialog.dismiss();
                    ToastHelper.getInstance().showMessage(cordova.getActivity().getString(R.string.unzip_file_fail));
                }
            }
        }
        // Runs on the shared thread pool rather than AsyncTask's default serial executor.
        new UnzipTask().executeOnExecutor(ThreadPoolManager.getInstance().getExecutor(), path, unZipPath);
    }

    /**
     * 在后台解压rar文件，成功后进入文件列表
     */
    private void unrarFile(final String path, final String unZipPath) {
        // Same flow as UnzipTask, except ArchiveUtils.unrar takes a File.
        class UnrarTask extends AsyncTask<String, Integer, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LoadingDialog.showDialogOnMainThread(cordova.getActivity(),
                        cordova.getActivity().getString(R.string.unzip_file_begin),false);
            }

            @Override
            protected String doInBackground(String... params) {
                String path = params[0];
                String unZipPath = params[1];
                try {
                    FileUtils.ensureDirectory(unZipPath);
                    ArchiveUtils.unrar(new File(path), unZipPath);
                    return unZipPath;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String unZipPath) {
                if (!TextUtils.isEmpty(unZipPath)) {
                    zipPath=unZipPath;
                    openUnZipFileList(unZipPath);
                } else {
                    LoadingDialog.dismiss();
                    ToastHelper.getInstance().showMessage(cordova.getActivity().getString(R.string.unzip_file_fail));
                }
            }
        }
        new UnrarTask().executeOnExecutor(ThreadPoolManager.getInstance().getExecutor(), path, unZipPath);

    }

    /**
     * 解压后进入文件列表管理界面
     */
    private void openUnZipFileList(String unZipPath) {
        // The dialog closes before the launch, so it does not stay over the file manager.
        LoadingDialog.dismiss();
        try {
            Intent intent = ACT_FileManager.Companion.createIntent(cordova.getActivity(),unZipPath,zipShowName);
            // Launched for a result so that onActivityResult can delete the extracted folder when
            // the file manager returns.
            cordova.startActivityForResult(this, intent, GOTO_ZIPFILE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(cordova.getActivity(), "打开失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Deletes the latest zipPath whatever the resultCode.
        if(requestCode==GOTO_ZIPFILE_KEY){
            FileUtils.deleteDirectory(zipPath);
        }
    }


}
