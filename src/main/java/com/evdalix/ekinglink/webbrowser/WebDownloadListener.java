/*
 * Handles WebView download requests. Image URLs open in the image viewer. Other files get a name
 * and are checked against finished tasks; after the user confirms in a dialog, they are
 * downloaded, with the page's cookies copied into the xUtils cookie store first. Files go to a
 * FileCache folder under the external cache directory or to the public Downloads folder, chosen
 * once by useCache. Tasks are kept per URL in taskMap and report through progressListener, which
 * drives one progress dialog and opens the file on success.
 */
package com.evdalix.ekinglink.webbrowser;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.util.url.ServerConfig;
import com.evdalix.ekinglink.lightapp.download.DownloadListener2;
import com.evdalix.ekinglink.lightapp.download.DownloadManagerHolder;
import com.evdalix.ekinglink.lightapp.download.DownloadState;
import com.evdalix.ekinglink.lightapp.download.DownloadTask;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.evdalix.ekinglink.util.FileOpenUtil;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.drabera.file.ui.ProgressDialogHelper;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.cookie.DbCookieStore;

public class WebDownloadListener implements DownloadListener {
    private boolean useCache = false;
    /**
     * Always ends with a slash, so a file name can be appended directly.
     */
    private String downloadDir;
    /**
     * Created on first show and reused for later downloads.
     */
    private ProgressDialogHelper progressDialog;
    private Activity activity;
    private WebView webView;

    public WebDownloadListener(Activity activity, WebView webView) {
        this(activity, webView, false);
    }

    public WebDownloadListener(Activity activity, WebView webView, boolean useCache) {
        this.activity = activity;
        this.webView = webView;
        this.useCache = useCache;

        if(this.useCache) {
            downloadDir = FileUtil2.getExternalCacheDir(activity) + "/FileCache/";
        } else {
            downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
        }
    }

    /**
     * In cache mode each task gets removeAndDelete; otherwise each is cancelled and detached from
     * progressListener.
     */
    public void stopDownloads() {
        if(this.useCache) {
            destroyAll();
        } else {
            cancelAll();
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        url = ServerConfig.replaceFileHost(url);
        // Case-sensitive suffix test on the rewritten URL: "a.png" opens the viewer, while "a.PNG"
        // or "a.png?x=1" is handled as a file download.
        if (url.endsWith("jpg") || url.endsWith("png") || url.endsWith("gif")) {
            ArrayList<String> urls = new ArrayList<String>();
            urls.add(url);
            ActivityNavigator.openImageViewer(activity, urls, 0);
        } else {
            // The name comes from guessFileName, is then URL-decoded, and is cut to its last path
            // segment. Example: a guess of "dir%2Freport.pdf" decodes to "dir/report.pdf" and ends
            // up as "report.pdf".
            String guessedName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            String fileName = guessedName;
            try {
                // Malformed escapes throw IllegalArgumentException, and the undecoded guess is
                // kept.
                fileName = URLDecoder.decode(fileName, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                //ignore
            }
            // Cutting to the last segment strips any directory part that decoding revealed, so the
            // file lands directly in downloadDir. If nothing usable is left, the raw guess is
            // tried, then the fixed name "downloadfile".
            fileName = lastPathSegment(fileName);
            if (fileName == null) {
                fileName = lastPathSegment(guessedName);
            }
            if (fileName == null) {
                fileName = "downloadfile";
            }
            String notice =  activity.getString(R.string.common_download_notice, fileName);

            final String targetPath = downloadDir + fileName;
            final String targetUrl = url;

            // A finished task for the same URL and path whose file still exists is opened at once,
            // without asking.
            if (isDownloadComplete(url, targetPath)) {
                openDownloadedFile(targetPath);
            } else {
                try {
                    // Each ';'-separated piece of the WebView cookie string is parsed with
                    // HttpCookie.parse and added to DbCookieStore for this URL. Any parse error
                    // stops the copy and is logged, but the dialog is still shown.
                    String cookie = CookieManager.getInstance().getCookie(targetUrl);
                    if (!TextUtils.isEmpty(cookie)) {
                        String[] cookies = TextUtils.split(cookie, ";");
                        if (cookies != null) {
                            for (String s : cookies) {
                                List<HttpCookie> cookieList = HttpCookie.parse(s);
                                if (cookieList != null) {
                                    for (HttpCookie httpCookie : cookieList) {
                                        DbCookieStore.INSTANCE.add(new URI(targetUrl), httpCookie);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The dialog dismisses itself; only the positive button starts the download, and
                // cancel does nothing more.
                new MaterialDialog.Builder(this.activity)
                        .autoDismiss(true)
                        .cancelable(true)
                        .canceledOnTouchOutside(true)
                        .title(this.activity.getString(R.string.common_download))
                        .content(notice)
                        .positiveText(R.string.common_download)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction materialDialogAction) {
                                startDownload(targetUrl, targetPath);
                            }
                        })
                        .negativeText(R.string.common_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction materialDialogAction) {
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Returns the text after the last '/', or the whole name when it has none, and null for null,
     * empty, "." or "..". Example: "a/b/c.txt" gives "c.txt", while "a/" gives null.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        String segment = name.substring(name.lastIndexOf('/') + 1);
        if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
            return null;
        }
        return segment;
    }

    /**
     * Cancelling the dialog cancels every task through pauseAll.
     */
    public void showProgressDialog(String msg) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialogHelper(activity,msg,null,0,"yes",false,true) {
                @Override
                public void cancel() {
                    pauseAll();
                }
            };

            progressDialog.setMax(100);
        }

        progressDialog.show();;

    }

    public void dismissProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void updateProgressDialog(int progress) {
        if(progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * Shared by every task. onStarted and onWaiting set the progress, then show the dialog;
     * onLoading only updates it, against the dialog maximum of 100. Success hides the dialog and
     * opens the file.
     */
    private DownloadListener2 progressListener = new DownloadListener2() {
        @Override
        public void onStarted(DownloadTask2 task) {
            updateProgressDialog(task.getProgress());
            showProgressDialog(activity.getString(R.string.file_progress));
        }

        @Override
        public void onWaiting(DownloadTask2 task) {
            updateProgressDialog(task.getProgress());
            showProgressDialog(activity.getString(R.string.file_progress));
        }

        @Override
        public void onLoading(DownloadTask2 task, long total, long current) {
            updateProgressDialog(task.getProgress());
        }

        @Override
        public void onSuccess(DownloadTask2 task, final File result) {
            dismissProgressDialog();

            openDownloadedFile(result.getAbsolutePath());
        }

        @Override
        public void onError(DownloadTask2 task, Throwable ex, boolean isOnCallback) {
            dismissProgressDialog();

            new CommonDialog(activity,
                    activity.getString(R.string.file_error_title),
                    activity.getString(R.string.lightapp_download_fail));
        }

        @Override
        public void onCancelled(DownloadTask2 task, Callback.CancelledException cex) {
            dismissProgressDialog();
        }
    };

    /**
     * Asks the shared DownloadManagerHolder for a task with this URL and save path; the task must
     * be FINISHED and the file at its own save path must still exist.
     */
    private boolean isDownloadComplete(String targetUrl, String fileSavePath) {
        DownloadTask2 task = DownloadManagerHolder.getInstance().findTask(targetUrl, fileSavePath);
        if(task != null) {
            if(task.getState() == DownloadState.FINISHED) {
                File file = new File(task.getFileSavePath());
                if(file != null && file.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keyed by URL alone, so starting the same URL again reuses the first task and its original
     * save path.
     */
    private HashMap<String, DownloadTask> taskMap = new HashMap<>();

    public void startDownload(String url, String fileSavePath) {
        DownloadTask task = taskMap.get(url);
        if(task == null) {
            task = new DownloadTask(url, url, fileSavePath);
            task.setListener(progressListener);
            taskMap.put(url, task);
        }
        // start() is called every time, including on a reused task.
        task.start();
    }

    /**
     * Unlike cancelAll, leaves progressListener attached to each task; the try/catch for each task
     * keeps one failure from skipping the rest.
     */
    private void pauseAll() {
        if(taskMap != null && taskMap.size() > 0) {
            for(Map.Entry<String, DownloadTask> entry : taskMap.entrySet()) {
                try {
                    entry.getValue().cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void cancelAll() {
        if(taskMap != null && taskMap.size() > 0) {
            for(Map.Entry<String, DownloadTask> entry : taskMap.entrySet()) {
                try {
                    entry.getValue().cancel();
                    entry.getValue().removeListener();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void destroyAll() {
        if(taskMap != null && taskMap.size() > 0) {
            for(Map.Entry<String, DownloadTask> entry : taskMap.entrySet()) {
                try {
                    entry.getValue().removeAndDelete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void openDownloadedFile(String savePath) {
        if (!TextUtils.isEmpty(savePath)) {
            if (savePath.toLowerCase().endsWith("htm") || savePath.toLowerCase().endsWith("html") || savePath.toLowerCase().endsWith("mht")) {
                String url = "file://" + savePath;
                webView.loadUrl(url);
            } else {
                FileOpenUtil.openFile(activity, savePath);
            }
        }
    }
}
