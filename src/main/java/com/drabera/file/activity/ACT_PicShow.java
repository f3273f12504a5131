/*
 * Displays an image attachment that arrives in the intent as a Parcel-wrapped FileAttachmtBean. If
 * FileLauncher has a stored local path for the attachment id and that file exists, the image is
 * shown zoomable in the PhotoView. Otherwise an info panel appears whose progress bar acts as the
 * download button. A download fetches the attachment in Base64 chunks through FileLoader and
 * appends each chunk to a file under the app's external "/file" directory before requesting the
 * next one. progressHandler turns the results into UI updates. downloading, cancelled,
 * downloadTask and localPath are shared by the chunk chain, the photo tap listener and onDestroy,
 * which cancel an unfinished download and delete its file.
 */
package com.drabera.file.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.util.FileOpenUtil;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.OnViewTapListener;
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

/**
 * 图片显示界面
 */
public class ACT_PicShow extends ACT_Base implements View.OnClickListener {

    RelativeLayout photoLayout;
    PhotoView photoView;
    ProgressBar loadingBar;
    LinearLayout fileLayout;
    ImageView fileIcon;
    TextView fileNameText;
    ProgressBar fileProgress;
    TextView downloadStateText;
    private FileAttachmtBean attachment;
    private SoapRequestTask downloadTask;
    private String localPath;
    private boolean downloading = false;
    private boolean cancelled = false;
    /**
     * Built while the activity is constructed on the main thread, so it runs on the main looper.
     * what 1 reports progress, 2 completion and 3 failure.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 is the number of chunks done and arg2 the total. For example, 3 of 8
                    // gives 100*3/8 = 37; multiplying first keeps integer division from giving 0.
                    // Message 1 is only sent when the total is at least 2.
                    int percent = 100 * msg.arg1 / msg.arg2;
                    fileProgress.setProgress(percent);
                    break;
                case 2:
                    downloading = false;
                    String localPath = (String) msg.obj;
                    // Stores the path under the attachment id, so checkLocalFile and onClick find
                    // the finished file later.
                    FileLauncher.storeValue(ACT_PicShow.this, attachment.getAttachmtID(), localPath);
                    fileProgress.setProgress(100);
                    fileProgress.setEnabled(true);
                    downloadStateText.setText(R.string.pic_show);
                    break;
                case 3:
                    downloading = false;
                    fileProgress.setProgress(100);
                    fileProgress.setEnabled(true);
                    downloadStateText.setText(R.string.common_download);
                    // obj is the partial file's path; it is deleted so a later click downloads
                    // from scratch.
                    if (msg.obj != null) {
                        File localFile = new File((String) msg.obj);
                        if (localFile != null && localFile.exists() && localFile.isFile()) {
                            localFile.delete();
                        }
                        // Qualified with this because the localPath declared in case 2 is in scope
                        // across the whole switch block and would shadow the field.
                        ACT_PicShow.this.localPath = null;
                    }
                    break;
                case 4:
                    downloading = false;
                    fileProgress.setProgress(100);
                    fileProgress.setEnabled(true);
                    downloadStateText.setText(R.string.common_download);
                    break;
            }
        }
    };

    public static void start(Activity context, FileAttachmtBean attachment) {
        Intent intent = new Intent(context, ACT_PicShow.class);
        // Read back under the same "File_Attach" key in onContentViewReady.
        intent.putExtra("File_Attach", Parcels.wrap(attachment));
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        // ACT_Base has set its layout before asking for this one, too late to request a window
        // feature (it throws); the app's theme has no title already, the full screen is a flag.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_pic_show;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        titleRoot.setVisibility(View.GONE);
        attachment = (FileAttachmtBean) Parcels.unwrap(getIntent()
                .getParcelableExtra("File_Attach"));
        // Without an attachment nothing can be shown, so the activity finishes before any view
        // lookups happen.
        if (attachment == null) {
            ToastHelper.getInstance().showToast(
                    getString(R.string.lightapp_params_error));
            finish();
            return;
        }
        photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
        photoView = (PhotoView) findViewById(R.id.photo_icon);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        fileLayout = (LinearLayout) findViewById(R.id.file_layout);
        fileIcon = (ImageView) findViewById(R.id.file_icon);
        fileNameText = (TextView) findViewById(R.id.file_name);
        fileProgress = (ProgressBar) findViewById(R.id.file_progress);
        downloadStateText = (TextView) findViewById(R.id.tv_download_state);
        setSwipeGestureEnabled(false);
    }

    @Override
    protected void loadData() {
        checkAttachment();
    }

    @Override
    protected void bindListeners() {
        fileProgress.setOnClickListener(this);
    }

    public void checkAttachment() {
        // The attachment id keys both the stored local path and every chunk request, so an empty
        // id ends the screen.
        if (!TextUtils.isEmpty(attachment.getAttachmtID())) {
            checkLocalFile();
        } else {
            ToastHelper.getInstance().showToast(
                    getString(R.string.lightapp_params_error));
            finish();
        }
    }

    public void checkLocalFile() {
        if (FileLauncher.readValue(this, attachment.getAttachmtID()) == null) {
            showFileInfo();
        } else {
            String localPath = FileLauncher.readValue(this, attachment.getAttachmtID());
            File localFile = new File(localPath);
            // A stored path whose file no longer exists falls back to the download panel.
            if (localFile.exists()) {
                showPhotoView();
                loadingBar.setVisibility(View.GONE);
                new ImageFill(this).setFile(localFile).into(photoView);
            } else {
                showFileInfo();
            }
        }
    }

    private void showPhotoView() {
        fileLayout.setVisibility(View.GONE);
        photoLayout.setVisibility(View.VISIBLE);
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // A tap while a download runs sets cancelled, cancels the pending request and
                // deletes the partial file before leaving.
                if (downloading) {
                    cancelled = true;
                    if (downloadTask != null) {
                        downloadTask.cancel();
                    }
                    FileUtil2.deleteFile(localPath);
                }
                onBackPressed();
            }
        });
    }

    private void showFileInfo() {
        fileLayout.setVisibility(View.VISIBLE);
        fileNameText.setText(attachment.getAttachmtName());
        fileIcon.setImageResource(FileOpenUtil.getFileIconRes(attachment
                .getType()));
        // Full progress and enabled: in this state the bar works as the download button handled in
        // onClick.
        fileProgress.setProgress(100);
        fileProgress.setEnabled(true);
        downloadStateText.setText(R.string.common_download);
        photoLayout.setVisibility(View.GONE);
    }

    private void startDownload() {
        String basePath = FileUtil2.getExternalFilesDir(ImConfig.getAppContext(),
                "/file").getAbsolutePath();
        // The name is joined to the base path with a separator. The check below rejects names that
        // resolve outside it, such as ones containing "..".
        String targetPath = basePath + File.separator + attachment.getAttachmtName();
        if (!isWithinBase(basePath, targetPath)) {
            ToastHelper.getInstance().showToast(
                    getString(R.string.lightapp_download_fail));
            return;
        }
        // Disabling the bar keeps clicks from starting a second chunk chain while this one runs.
        fileProgress.setEnabled(false);
        downloadStateText.setText("");
        fileProgress.setProgress(0);
        fileProgress.setMax(100);
        // Tells onDestroy and the tap listener that a partial file may need deleting.
        downloading = true;
        localPath = targetPath;
        // Index 0 opens the file without append mode, which truncates any earlier content.
        downloadChunk(localPath, 0);
    }

    private static boolean isWithinBase(String basePath, String targetPath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(targetPath).getCanonicalPath();
            // The length check rejects a name that resolves to the base directory itself. For
            // example, a name of "." canonicalizes to the base path, has equal length and is
            // rejected.
            return target.startsWith(base) && target.length() > base.length();
        } catch (IOException e) {
            // If the path cannot be canonicalized, the download is refused.
            return false;
        }
    }

    // Requests one chunk (524288 bytes) of the attachment by its index
    private void downloadChunk(final String path, final int index) {
        // Once cancelled is set, no further chunk is requested, even when a callback for an
        // earlier chunk still arrives.
        if (!cancelled) {
            try {
                // The chunk size and index are sent as strings. The returned task is kept so that
                // onDestroy and the tap listener can cancel it.
                downloadTask = FileLoader.fetchAttachment(this,
                        attachment.getAttachmtID(),
                        String.valueOf(524288), String.valueOf(index),
                        new FileLoader.BeanCallback() {
                            @Override
                            public void onSuccess(FileInfoBean entity) {
                                appendChunk(path, index, entity);
                            }

                            @Override
                            public void onFailure() {
                                ToastHelper.getInstance().showToast(
                                        getString(R.string.lightapp_download_fail));
                                progressHandler.obtainMessage(3, path).sendToTarget();
                            }
                        });
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError while starting a request counts as a failed download: the
                // garbage collector is hinted, then message 3 resets the UI and deletes the
                // partial file.
                System.gc();
                System.runFinalization();
                ToastHelper.getInstance().showToast(
                        getString(R.string.lightapp_download_fail));
                progressHandler.obtainMessage(3, path).sendToTarget();
            }
        }
    }

    // Appends the decoded Base64 chunk to the file, then asks for the next one or reports completion
    public void appendChunk(String path, int index, FileInfoBean entity) {
        // The bean's id field carries the chunk's Base64 data and its time field the total chunk
        // count.
        if (TextUtils.isEmpty(entity.getId())) {
            ToastHelper.getInstance().showToast(
                    getString(R.string.lightapp_download_fail));
            progressHandler.obtainMessage(3, path).sendToTarget();
            return;
        }
        byte[] chunk = Base64.decode(entity.getId(), Base64.DEFAULT);
        FileOutputStream fos = null;
        try {
            // Append mode puts each chunk after the previous one, so chunks must arrive in index
            // order; the first chunk truncates any file already at the path.
            fos = new FileOutputStream(path, index > 0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastHelper.getInstance().showToast(
                    getString(R.string.lightapp_download_fail));
            progressHandler.obtainMessage(3, path).sendToTarget();
            return;
        }
        if (fos != null) {
            try {
                fos.write(chunk);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.getInstance().showToast(
                        getString(R.string.lightapp_download_fail));
                progressHandler.obtainMessage(3, path).sendToTarget();
                return;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // With a total of 3: index 0 reports 1/3 and requests 1, index 1 reports 2/3 and requests
        // 2, and index 2 equals total-1, so message 2 reports completion.
        if (index < Integer.parseInt(entity.getTime()) - 1) {
            int _index = index + 1;
            progressHandler.obtainMessage(1, _index,
                    Integer.parseInt(entity.getTime())).sendToTarget();
            // The next request is issued only after this chunk is written, which keeps the chunks
            // arriving in the index order that append mode needs.
            downloadChunk(path, _index);
        } else {
            progressHandler.obtainMessage(2, path).sendToTarget();
        }
    }

    @Override
    public void onDestroy() {
        // Leaving during a download stops the chain and removes the incomplete file, so no partial
        // image is left on disk.
        if (downloading) {
            cancelled = true;
            if (downloadTask != null) {
                downloadTask.cancel();
            }
            FileUtil2.deleteFile(localPath);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == fileProgress) {
            String localPath = FileLauncher.readValue(this, attachment
                    .getAttachmtID());
            // With no stored path, or a stored path whose file is gone, the download runs. A
            // finished download only stores the path and relabels the bar, so the next click here
            // is what displays the image.
            if (localPath == null) {
                startDownload();
            } else {
                File localFile = new File(localPath);
                if (localFile.exists()) {
                    fileLayout.setVisibility(View.GONE);
                    photoLayout.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    new ImageFill(this).setFile(localFile).into(photoView);
                } else {
                    startDownload();
                }
            }
        }
    }
}
