/*
 * Handles web-page file inputs for the embedded Tencent WebView. It either opens a system content
 * picker or a camera capture, then hands the chosen Uri back to the page. A request arrives
 * through openFileChooser (single-Uri callback) or onShowFileChooser (Uri-array callback). Each
 * stores its callback and, for image or video types, may first show a picker dialog or ask for
 * camera permission. The hosting activity must pass its activity results to handleFileResult,
 * which answers and clears whichever callback is pending; request codes it does not own go on to
 * the scan bridge. cancelChooser answers with null so the page stops waiting.
 */
package com.evdalix.ekinglink.jsbridge;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

import org.apache.cordova.LOG;

//打开文件管理器工具类
public class FileChooser extends JsWebChromeClient {

    /**
     * Host activity used to start pickers, show dialogs and request permissions; only the public
     * constructor sets it.
     */
    private Activity activity;

    /**
     * Output file handed to the camera app; handleFileResult reads it when the result intent
     * carries no data, then clears it.
     */
    private File captureFile;

    /**
     * Pending callback from the single-Uri openFileChooser path; set to null once it has been
     * answered.
     */
    private ValueCallback<Uri> uriCallback;

    /**
     * Pending callback from onShowFileChooser; answered with an array of picks or null, then set
     * to null.
     */
    private ValueCallback<Uri[]> uriArrayCallback;

    /**
     * Bridge that receives activity results whose request codes are not 6003, 501 or 502.
     */
    private JsBridge jsBridge;

    /**
     * Tells the dialog's dismiss listener whether a dismissal means the user backed out; selecting
     * an item clears it first so the pending callback survives.
     */
    private boolean cancelOnDismiss = true;

    /**
     * Passes the bridge to the superclass, which builds the injected script from it, and keeps it
     * here for result forwarding.
     */
    private FileChooser(JsBridge bridge) {
        super(bridge);
        jsBridge = bridge;
    }

    /**
     * Wraps the launcher in a ScanJsBridge, so scan results reach it through the last branch of
     * handleFileResult.
     */
    public FileChooser(Activity context, IntentLauncher launcher) {
        this(new ScanJsBridge(launcher));
        activity = context;
    }

    // 请求码: 6003 选择文件, 501 拍照, 502 录像
    public void handleFileResult(int requestCode, int resultCode, Intent intent) {
        // Picker result: the Tencent parser runs first, and on API 21 and up the platform parser
        // runs if that returned null; a cancelled pick leaves result null, which still answers the
        // callback.
        if (requestCode == 6003) {
            Uri[] result = null;
            if (resultCode == Activity.RESULT_OK) {
                result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                if (result == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    result = android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                }
            }
            if (uriArrayCallback != null) {
                uriArrayCallback.onReceiveValue(result);
                uriArrayCallback = null;
            }
            // The single-Uri callback gets only the intent's data Uri.
            if (uriCallback != null) {
                Uri uri = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    uri = intent.getData();
                }
                uriCallback.onReceiveValue(uri);
                uriCallback = null;
            }
        } else if (requestCode == 501 || requestCode == 502) {
            // Camera result: the intent's data Uri is preferred; when the camera app returns no
            // data, the Uri of captureFile is used.
            Uri uri = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    uri = intent.getData();
                }
                if (uri == null && captureFile != null) {
                    uri = Uri.fromFile(captureFile);
                }
            }
            // Cleared even on cancel so a later result cannot pick up this file.
            captureFile = null;
            if (uriArrayCallback != null) {
                // One capture becomes a one-element array; a cancel or an unknown location passes
                // null.
                uriArrayCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
                uriArrayCallback = null;
            }
            if (uriCallback != null) {
                uriCallback.onReceiveValue(uri);
                uriCallback = null;
            }
        } else {
            // Any other code, such as the scan request 53249, is handled by the bridge.
            jsBridge.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uriValueCallback, String acceptType, String capture) {
        // Stored before branching so the dialog, permission or result paths can answer it later.
        uriCallback = uriValueCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType);
        if (TextUtils.equals(acceptType, "image/*")) {
            if (TextUtils.equals(capture, "camera")) {
                takePhoto();
            } else {
                showImageChooser(intent);
            }
        } else if (TextUtils.equals(acceptType, "video/*")) {
            if (!TextUtils.isEmpty(capture)) {
                recordVideo();
            } else {
                showVideoChooser(intent);
            }
        } else {
            if (TextUtils.isEmpty(acceptType)) {
                intent.setType("*/*");
            }
            activity.startActivityForResult(intent, 6003);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        uriArrayCallback = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        if (acceptTypes != null && acceptTypes.length == 1) {
            if (TextUtils.equals(acceptTypes[0], "image/*")) {
                if (fileChooserParams.isCaptureEnabled()) {
                    takePhoto();
                } else {
                    showImageChooser(intent);
                }
                return true;//代表符合筛选(跳到指定的intent)
            } else if (TextUtils.equals(acceptTypes[0], "video/*")) {
                if (fileChooserParams.isCaptureEnabled()) {
                    recordVideo();
                } else {
                    showVideoChooser(intent);
                }
                return true;
            } else if (TextUtils.isEmpty(acceptTypes[0])) {
                intent.setType("*/*");
            }
        }
        // If no app handles the intent, the callback gets null at once and is cleared, because no
        // result will reach handleFileResult.
        try {
            activity.startActivityForResult(intent, 6003);
        } catch (ActivityNotFoundException e) {
            LOG.w("No activity found to handle file chooser intent.", e);
            uriArrayCallback = null;
            filePathCallback.onReceiveValue(null);
        }
        // Returning true tells the WebView that this client has taken filePathCallback and will
        // answer it.
        return true;
    }

    /**
     * Two-item dialog: the album item launches the given picker intent under code 6003, and the
     * other item calls takePhoto.
     */
    private void showImageChooser(final Intent intent) {

        // Reset for each dialog so a back press or outside tap cancels the pending request through
        // the dismiss listener.
        cancelOnDismiss = true;

        String[] imgArr = {"手机相册", "相机拍照"};
        new MaterialDialog.Builder(activity)
                .items(imgArr)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Cleared before dismiss() because dismissing also runs the dismiss
                        // listener.
                        cancelOnDismiss = false;
                        dialog.dismiss();
                        // The row is matched by its label text, so changing imgArr requires
                        // changing this comparison too.
                        if (text.equals("手机相册")) {
                            try {
                                activity.startActivityForResult(intent, 6003);
                            } catch (ActivityNotFoundException e) {
                                cancelChooser();
                            }
                        } else {
                            takePhoto();
                        }
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (cancelOnDismiss) {
                            cancelChooser();
                        }
                    }
                })
                .show();
    }

    /**
     * Requests CAMERA at runtime, then starts the system image capture with an output file in the
     * app's external cache under request code 501. A refusal shows a toast and cancels the pending
     * callback.
     */
    private void takePhoto() {
        AndPermission.with(activity)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> allPermissions) {
                        // Permission is checked again inside the granted action; if it is still
                        // missing, this is handled like a denial.
                        if (AndPermission.hasPermissions(activity, new String[]{Manifest.permission.CAMERA})) {
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            FileUtil2.ensureDirectory(FileUtil2.getExternalCacheDir(activity) + "/Pic");
                            // The timestamp keeps each capture's name distinct, giving
                            // take_photo_<millis>.jpg inside the Pic folder created on the line
                            // above.
                            FileChooser.this.captureFile = new File(FileUtil2.getExternalCacheDir(activity) + "/Pic/take_photo_" + System.currentTimeMillis() + ".jpg");
                            // Removes any leftover file with the same name before the camera
                            // writes to it.
                            if (FileChooser.this.captureFile.exists()) {
                                FileChooser.this.captureFile.delete();
                            }

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileChooser.this.captureFile));
                            activity.startActivityForResult(intent, 501);
                        } else {
                            ToastHelper.getInstance().show(activity.getString(R.string.permission_miss_camarapermisson_photo));
                            cancelChooser();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> allPermissions) {
                        ToastHelper.getInstance().show(activity.getString(R.string.permission_miss_camarapermisson_photo));
                        cancelChooser();
                    }
                }).start();
    }

    /**
     * Same flow as showImageChooser, with recordVideo as the second item.
     */
    public void showVideoChooser(final Intent intent) {
        cancelOnDismiss = true;
        String[] videoArr = {"手机相册", "录制视频"};
        new MaterialDialog.Builder(activity)
                .items(videoArr)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        cancelOnDismiss = false;
                        dialog.dismiss();
                        if (text.equals("手机相册")) {
                            try {
                                activity.startActivityForResult(intent, 6003);
                            } catch (ActivityNotFoundException e) {
                                cancelChooser();
                            }
                        } else {
                            recordVideo();
                        }
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (cancelOnDismiss) {
                            cancelChooser();
                        }
                    }
                })
                .show();

    }

    /**
     * Same flow as takePhoto, but it starts video capture to an .mp4 file in the same Pic folder
     * under request code 502.
     */
    public void recordVideo() {
        AndPermission.with(activity)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> allPermissions) {
                        if (AndPermission.hasPermissions(activity, new String[]{Manifest.permission.CAMERA})) {
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            FileUtil2.ensureDirectory(FileUtil2.getExternalCacheDir(activity) + "/Pic");
                            FileChooser.this.captureFile = new File(FileUtil2.getExternalCacheDir(activity) + "/Pic/take_photo_" + System.currentTimeMillis() + ".mp4");
                            if (FileChooser.this.captureFile.exists()) {
                                FileChooser.this.captureFile.delete();
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileChooser.this.captureFile));
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);  // 画质(0:低;1:高)
                            activity.startActivityForResult(intent, 502);
                        } else {
                            ToastHelper.getInstance().show(activity.getString(R.string.permission_miss_camarapermisson_photo));
                            cancelChooser();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> allPermissions) {
                        ToastHelper.getInstance().show(activity.getString(R.string.permission_miss_camarapermisson_photo));
                        cancelChooser();
                    }
                }).start();
    }

    /**
     * Answers each pending callback with null and clears it; a callback already cleared is left
     * alone.
     */
    public void cancelChooser() {
        if (uriArrayCallback != null) {
            uriArrayCallback.onReceiveValue(null);
            uriArrayCallback = null;
        }
        if (uriCallback != null) {
            uriCallback.onReceiveValue(null);
            uriCallback = null;
        }
    }
}
