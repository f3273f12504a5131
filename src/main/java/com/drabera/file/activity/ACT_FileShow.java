/*
 * Shows one attachment passed in through the launching Intent and lets the user download or open
 * it with a single tappable progress bar. The attachment ID is the key for a stored local path in
 * FileLauncher, and refreshState reads that path to choose between a download label and an open
 * label. A download requests chunks one after another, writing each chunk before asking for the
 * next. It reports progress, success or failure to the handler as message codes 1, 2 and 3, which
 * update the bar and label and either record or delete the file. onDestroy sets the cancelled
 * flag, which stops further chunk requests.
 */
package com.drabera.file.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdalix.android.ekingutils.FileUtils;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.util.FileOpenUtil;
import com.drabera.file.javabean.FileAttachmtBean;
import com.drabera.file.javabean.FileInfoBean;
import com.drabera.file.launch.FileLauncher;
import com.drabera.file.launch.FileLoader;
import com.im.cache.ImConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.parceler.Parcels;

public class ACT_FileShow extends ACT_Base implements View.OnClickListener {

    /**
     * Unwrapped from the "File_Attach" extra; its ID is the key for both the stored path and the
     * chunk requests.
     */
    private FileAttachmtBean attachment;
    ImageView fileIcon;
    TextView fileName;
    ProgressBar progressBar;
    TextView stateText;
    /**
     * True from startDownload until the handler processes a success or failure message; onDestroy
     * uses it to decide whether to abort and delete the partial file.
     */
    private boolean downloading = false;
    /**
     * Target path of the current download; set to null when the path check fails or after a
     * failure message deletes the file.
     */
    private String filePath;
    /**
     * Only set in onDestroy; downloadChunk checks it before each request so the chain stops.
     */
    private boolean cancelled = false;
    private SoapRequestTask downloadTask;

    /**
     * The bean travels as a Parceler wrapper under the "File_Attach" key, which onContentViewReady
     * reads back with Parcels.unwrap.
     */
    public static void start(Activity context, FileAttachmtBean bean) {
        Intent intent = new Intent(context, ACT_FileShow.class);
        intent.putExtra("File_Attach", Parcels.wrap(bean));
        context.startActivity(intent);
    }

    @Override
    protected void onContentViewReady(View contentView) {

        attachment = Parcels.unwrap(this.getIntent().getParcelableExtra("File_Attach"));

        if (null == attachment) {
            ToastHelper.getInstance().show(getString(R.string.lightapp_params_error));
            finish();
            return;
        } else {
            fileIcon = findViewById(R.id.file_icon);
            fileName = findViewById(R.id.file_name);
            progressBar = findViewById(R.id.file_progress);
            stateText = findViewById(R.id.tv_file_download_state);
            setTitle(FileUtil2.getFileName(attachment.getAttachmtName()));
        }
    }

    @Override
    protected void loadData() {
        // loadData reads attachment without a null check, so it depends on onContentViewReady
        // having unwrapped a non-null bean first; an empty attachment ID closes the screen because
        // no chunk can be requested for it.
        if (TextUtils.isEmpty(attachment.getAttachmtID())) {
            ToastHelper.getInstance().show(getString(R.string.lightapp_params_error));
            finish();
        } else {
            refreshState();
        }
    }

    @Override
    protected void bindListeners() {
        // The progress bar also serves as the download/open button, and its enabled flag is what
        // blocks taps while a download runs.
        progressBar.setOnClickListener(this);
    }

    public void refreshState() {
        // 设置文件名
        fileName.setText(attachment.getAttachmtName());
        fileIcon.setImageResource(FileOpenUtil.getFileIconRes(attachment.getType()));
        progressBar.setEnabled(false);

        // A null stored path means the file was never downloaded; a stored path whose file is gone
        // gets the same download label, so onClick downloads again in either case.
        if (FileLauncher.readValue(this, attachment.getAttachmtID()) == null) {
//            没下载过
            progressBar.setProgress(100);
            progressBar.setEnabled(true);
            stateText.setText(R.string.common_download);
        } else {
//            下载过
            String readValue = FileLauncher.readValue(this, attachment.getAttachmtID());
            if (new File(readValue).exists()) {
//                文件存在
                progressBar.setProgress(100);
                progressBar.setEnabled(true);
                stateText.setText(R.string.third_app_open);
            } else {
//            文件不存在
                progressBar.setProgress(100);
                progressBar.setEnabled(true);
                stateText.setText(R.string.common_download);
            }
        }
    }

    /**
     * Resets the bar to 0 of 100 and disables it before the first request, so taps are ignored
     * until a success or failure message enables it again.
     */
    private void startDownload() {
        progressBar.setEnabled(false);
        stateText.setText("");
        progressBar.setProgress(0);
        progressBar.setMax(100);
        downloading = true;
        File downloadDir = FileUtil2.getExternalFilesDir(ImConfig.getAppContext(), "/file");
        // The attachment name is appended unchanged to the download folder path, so the check
        // below is what keeps the result under that folder.
        filePath = downloadDir.getAbsolutePath() + File.separator + attachment.getAttachmtName();
        // The check uses the parent of the download folder, falling back to the folder itself when
        // it has no parent.
        File containingDir = downloadDir.getParentFile() != null ? downloadDir.getParentFile() : downloadDir;
        if (!isInsideFolder(containingDir, new File(filePath))) {
            filePath = null;
            ToastHelper.getInstance().show(getString(R.string.lightapp_download_fail));
            // No path is attached here, so the failure handler only restores the bar and skips the
            // delete step.
            handler.obtainMessage(3).sendToTarget();
            return;
        }

        String filePathDir = new File(filePath).getParent();
        FileUtils.ensureDirectoryNullSafe(filePathDir);//  每次写入之前得确保 文件目录存在。

        // Chunk indexes start at zero; writeChunk relies on index 0 to truncate any older file.
        int offset = 0;
        downloadChunk(filePath, offset);
    }

    private void retryDownload() {
        startDownload();
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test;
     * the trailing separator keeps a sibling such as /data/appx from matching /data/app. Example:
     * folder /data/app with target /data/app/file/a.pdf passes, while a target resolving to
     * /data/other/a.pdf fails. An IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each call asks for exactly one chunk, and writeChunk only requests the next one after this
     * chunk is on disk, so chunks reach the file strictly in order.
     */
    private void downloadChunk(final String path, final int offset) {
        if (cancelled) {
            return;
        }
        try {
            // 每次请求一块（524288 字节），offset 为块序号
            downloadTask = FileLoader.fetchAttachment(this, attachment.getAttachmtID(), String.valueOf(524288), String.valueOf(offset), new FileLoader.BeanCallback() {
                @Override
                public void onFailure() {
                    ToastHelper.getInstance().show(getString(R.string.lightapp_download_fail));
                    handler.obtainMessage(3, path).sendToTarget();
                }

                @Override
                public void onSuccess(FileInfoBean bean) {
                    writeChunk(path, offset, bean);
                }
            });
        } catch (OutOfMemoryError e) {
            System.gc();
            System.runFinalization();
            ToastHelper.getInstance().show(getString(R.string.lightapp_download_fail));
            handler.obtainMessage(3, path).sendToTarget();
        }

    }

    /**
     * The bean's ID field carries the Base64 chunk data and its time field the total chunk count,
     * which is parsed as an int.
     */
    public void writeChunk(String path, int offset, FileInfoBean bean) {
        if (TextUtils.isEmpty(bean.getId())) {
            ToastHelper.getInstance().show(getString(R.string.lightapp_download_fail));
            handler.obtainMessage(3, path).sendToTarget();
            return;
        }
        byte[] bytes = Base64.decode(bean.getId(), Base64.DEFAULT);
        FileOutputStream fos = null;
        try {
            // Append mode is off for index 0, so the first chunk creates or truncates the file,
            // and on for every later index, so each later chunk is added after the previous one.
            fos = new FileOutputStream(path, offset > 0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastHelper.getInstance().show(getString(R.string.lightapp_download_fail));
            handler.obtainMessage(3, path).sendToTarget();
            return;
        }

        if (fos != null) {
            try {
                fos.write(bytes);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.getInstance().show(getString(R.string.lightapp_download_fail));
                handler.obtainMessage(3, path).sendToTarget();
                return;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ignore) {

                }
            }
        }

        // 还有剩余块时继续下载下一块
        if (offset < Integer.parseInt(bean.getTime()) - 1) {
            handler.obtainMessage(1, offset + 1, Integer.parseInt(bean.getTime())).sendToTarget();
            downloadChunk(path, offset + 1);
        } else {
            handler.obtainMessage(2, path).sendToTarget();
        }
    }


    private void openFile(File file) {
        FileOpenUtil.openFile(this, file.getAbsolutePath());
    }

    /**
     * Receives every UI change from the download chain; built without a Looper argument, it runs
     * on the looper of the thread that creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 下载进度
                    int percent = msg.arg1 * 100 / msg.arg2;
                    progressBar.setProgress(percent);
                    break;
                case 2:
                    // 下载成功
                    downloading = false;
                    String path = (String) msg.obj;
                    // Saving the path under the attachment ID is what makes refreshState and
                    // onClick treat the file as downloaded later.
                    FileLauncher.storeValue(ACT_FileShow.this, attachment.getAttachmtID(), path);//  存储本地路径
                    progressBar.setProgress(100);
                    progressBar.setEnabled(true);
                    // Files of type "pic" get the picture label, and onClick opens them with
                    // ACT_PicShow.
                    if (FileUtil2.getFileExtension(attachment.getType()).equalsIgnoreCase("pic")) {
                        stateText.setText(R.string.pic_show);
                    } else {
                        stateText.setText(R.string.third_app_open);
                    }
                    break;
                case 3:
                    // 下载失败，删除未完成的文件
                    downloading = false;
                    progressBar.setProgress(100);
                    progressBar.setEnabled(true);
                    stateText.setText(R.string.common_download);
                    // Failures raised before a path was chosen carry no obj, so there is nothing
                    // to delete.
                    if (msg.obj == null) {
                        break;
                    }
                    File file = new File((String) msg.obj);
                    if (file != null && file.exists() && file.isFile()) {
                        file.delete();
                    }
                    filePath = null;
                    break;
                case 4:
                    downloading = false;
                    progressBar.setProgress(100);
                    progressBar.setEnabled(true);
                    stateText.setText(R.string.common_download);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Only a running download is cancelled and its partial file removed; a finished file
        // stays, because the success message cleared downloading.
        if (downloading) {
            cancelled = true;
            if (downloadTask != null) {
                downloadTask.cancel();
            }
            FileUtil2.deleteFile(filePath);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        } else if (v == progressBar) {
            // The stored path is read again to choose the action: download when none is stored or
            // its file is missing, otherwise open the file.
            String path = FileLauncher.readValue(this, attachment.getAttachmtID());
            if (path == null) {
                retryDownload();
            } else {
                File cFile = new File(path);
                if (cFile.exists()) {
                    if (FileUtil2.getFileExtension(attachment.getType()).equalsIgnoreCase("pic")) {
                        ACT_PicShow.start(this, attachment);
                    } else {
                        openFile(cFile);
                    }
                } else {
                    retryDownload();
                }
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_file_show;
    }
}
