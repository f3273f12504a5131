/*
 * Shows one received file attachment from an IM message named by the STR_MSG_ID intent extra. The
 * screen has three sections: download, progress and options. updateViewState switches between them
 * from the FileAddInfo state, and a download listener on that info calls it on every download
 * event. Downloads start or resume through MessageFileHelper. A finished download whose recorded
 * path differs from the task's save path is written back to both message stores. Sharing runs the
 * picker, then forwards the message to the picked contacts. The listener is removed in onDestroy.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.lightapp.download.DownloadListener2;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.FileOpenUtil;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.im.dao.MessageDao;
import com.im.dao.MessageDao2;
import com.im.dao.MessageFileHelper;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.FileAddInfo;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.message.MessageForwarder;
import com.im.message.StringFlagPair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ACT_FileRecv extends ACT_Base implements View.OnClickListener {

    private LinearLayout downloadLayout;
    private LinearLayout progressLayout;
    private LinearLayout optionLayout;

    private ImageView iconImage;
    private ImageView shareImage;
    private ImageView deleteImage;
    private TextView statusText;
    private TextView progressText;
    private TextView nameText;
    // 下载相关的组件
    private Button pauseButton;
    private Button downloadButton;
    private Button openButton;
    private Button continueButton;
    private ProgressBar progressBar;

    /**
     * Set only when the message's add-info is a FileAddInfo; otherwise it stays null and nothing
     * is bound.
     */
    private FileAddInfo fileInfo;
    private ImMessage message;

    // 文件下载到本地的绝对路径
    private String filePath;

    private int retryCount = 0;

    @Override
    protected void onContentViewReady(View contentView) {
        continueButton = (Button) contentView.findViewById(R.id.btn_file_recv_continue);
        pauseButton = (Button) contentView.findViewById(R.id.btn_file_recv_pause);
        downloadButton = (Button) contentView.findViewById(R.id.btn_file_recv_download);
        openButton = (Button) contentView.findViewById(R.id.btn_file_recv_open);

        progressLayout = (LinearLayout) contentView.findViewById(R.id.layout_file_recv_progress);
        downloadLayout = (LinearLayout) contentView.findViewById(R.id.layout_file_recv_download);
        optionLayout = (LinearLayout) contentView.findViewById(R.id.layout_file_recv_option);
        statusText = (TextView) contentView.findViewById(R.id.text_file_recv_status);
        progressText = (TextView) contentView.findViewById(R.id.text_file_recv_progress);
        nameText = (TextView) contentView.findViewById(R.id.text_file_recv_name);
        iconImage = (ImageView) contentView.findViewById(R.id.image_file_recv_icon);

        shareImage = (ImageView) contentView.findViewById(R.id.image_file_recv_share);
        deleteImage = (ImageView) contentView.findViewById(R.id.image_file_recv_delete);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_down_time);

        // Until bindFileInfo runs, only the download section is visible.
        downloadLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        titleText.setText(getString(R.string.file_preview));
        titleRightImage.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        if (!intent.hasExtra("STR_MSG_ID")) {
            finish();
        }
        String msgId = intent.getStringExtra("STR_MSG_ID");
        // The message is looked up in MessageDao by the extra's id.
        message = MessageDao.getMessageById(msgId);

        if (message != null) {
            ChatAddInfo chatInfo = message.getChatAddInfo();
            if (chatInfo != null && chatInfo instanceof FileAddInfo) {
                fileInfo = (FileAddInfo) chatInfo;
                bindFileInfo();
            }
        }
    }

    private void setSectionVisibility(int downloadVisible, int progressVisible, int optionVisible) {
        downloadLayout.setVisibility(downloadVisible);
        progressLayout.setVisibility(progressVisible);
        optionLayout.setVisibility(optionVisible);
    }

    private void bindFileInfo() {
        nameText.setText(fileInfo.getFileName());
        iconImage.setImageResource(FileOpenUtil.getFileIconRes(fileInfo.getFileExt()));
        // The download button text includes the formatted file size.
        String btnText = String.format(getString(R.string.file_recv_start), FileUtil2.formatFileSize(fileInfo.getLength()));
        downloadButton.setText(btnText);
        // Progress is shown as a percentage, 0 to 100.
        progressBar.setMax(100);

        // The download task must exist before the local path is read and the listener is attached.
        fileInfo.ensureDownloadTask();
        filePath = fileInfo.getLocalPath();

        // 注册回调
        registerDownloadCallback();
        // Passing true lets an already-downloaded file get its saved path checked straight away.
        updateViewState(true);
    }

    private void registerDownloadCallback() {

        // Every callback ends in updateViewState. Only onSuccess passes true, and only onLoading
        // leaves the loading dialog up.
        fileInfo.setDownloadListener(new DownloadListener2() {
            @Override
            public void onWaiting(DownloadTask2 task) {
                LoadingDialog.dismiss();
                updateViewState(false);
            }

            @Override
            public void onStarted(DownloadTask2 task) {
                LoadingDialog.dismiss();
                updateViewState(false);
            }

            @Override
            public void onLoading(DownloadTask2 task, long total, long current) {

                updateViewState(false);
            }

            @Override
            public void onSuccess(DownloadTask2 task, File file) {
                LoadingDialog.dismiss();
                // The real file path from the finished task replaces the recorded one, so Open
                // uses the file just written.
                filePath = file.getAbsolutePath();
                updateViewState(true);
            }

            @Override
            public void onError(DownloadTask2 task, Throwable e, boolean isOnCallback) {
                ToastHelper.getInstance().show(getString(R.string.zj_download_fail));
                LoadingDialog.dismiss();
                updateViewState(false);

            }

            @Override
            public void onCancelled(DownloadTask2 task, org.xutils.common.Callback.CancelledException cex) {
                LoadingDialog.dismiss();
                updateViewState(false);
            }
        });
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
    }

    private void startDownload() {
        // The loading dialog stays up until a listener callback dismisses it.
        LoadingDialog.show(this, getString(R.string.file_recv_downloadbegin));
        MessageFileHelper.downloadAttachment(message);
    }

    private void pauseDownload() {
        LoadingDialog.show(this, getString(R.string.file_recv_pause_label));
        // The dialog is dismissed at once when the attachment is not yet downloaded; otherwise it
        // waits for a callback.
        if (!MessageFileHelper.isAttachmentDownloaded(message)) {
            LoadingDialog.dismiss();
        }
    }

    private void resumeDownload() {
        LoadingDialog.show(this, getString(R.string.file_recv_continue));
        MessageFileHelper.downloadAttachment(message);
    }

    /**
     * @param hasFinished 是否完成了下载
     */
    private void updateViewState(boolean hasFinished) {

        // States are checked in order: downloaded, then downloading, then needs download; anything
        // else shows the download section.
        if (fileInfo.isDownloaded()) {
            setSectionVisibility(View.GONE, View.GONE, View.VISIBLE);
            if (hasFinished) {
                saveFileIfChanged();
            }
        } else if (fileInfo.isDownloading()) {
            // While downloading, the progress section shows with Pause visible and Continue
            // hidden.
            setSectionVisibility(View.GONE, View.VISIBLE, View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
            DownloadTask2 task = fileInfo.getDownloadTask();
            if (task != null) {
                long totalLength = 0;
                long current = 0;
                int progress = 0;
                if (task != null) {
                    progress = task.getProgress();
                    totalLength = task.getFileLength();
                    // The byte count comes from the percentage; e.g. 40 percent of 2,000,000 bytes
                    // gives 800,000. The multiply happens in long because totalLength is long.
                    current = (progress * totalLength) / 100;

                } else {
                    totalLength = 0;
                }

                // A zero or unknown length clears the text and resets the bar.
                if (totalLength > 0) {
                    String progressStr = FileUtil2.formatFileSize(current) + " / " +
                            FileUtil2.formatFileSize(totalLength);

                    progressText.setText(progressStr);
                    progressBar.setProgress(progress);
                } else {
                    progressText.setText("");
                    progressBar.setProgress(0);
                }
            }
            statusText.setText(getString(R.string.file_recv_status_ondownload));
        } else if (fileInfo.needsDownload()) {
            // A paused or unfinished download uses the same progress layout, but shows Continue
            // instead of Pause.
            setSectionVisibility(View.GONE, View.VISIBLE, View.GONE);
            pauseButton.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
            DownloadTask2 task = fileInfo.getDownloadTask();
            if (task != null) {
                long totalLength = 0;
                long current = 0;
                int progress = 0;
                if (task != null) {
                    progress = task.getProgress();
                    totalLength = task.getFileLength();
                    current = (progress * totalLength) / 100;

                } else {
                    totalLength = 0;
                }
                if (totalLength > 0) {
                    String progressStr = FileUtil2.formatFileSize(current) + " / " +
                            FileUtil2.formatFileSize(totalLength);
                    progressText.setText(progressStr);
                    progressBar.setProgress(progress);
                } else {
                    progressText.setText("");
                    progressBar.setProgress(0);
                }
            }
            statusText.setText(getString(R.string.file_recv_status_on_pause));
        } else {
            setSectionVisibility(View.VISIBLE, View.GONE, View.GONE);
        }
    }

    public void saveFileIfChanged() {
        // This only acts when the info says downloaded but no local file exists at the recorded
        // location.
        if (message != null && fileInfo != null && !fileInfo.isLocalFileExists() && fileInfo.isDownloaded()) {
            try {
                // 保存路径与记录不一致时更新保存
                String curUrl = fileInfo.getDownloadTask().getFileSavePath();
                if (!curUrl.equals(fileInfo.getLocalUrl())) {

                    fileInfo.setLocalUrl(curUrl);

                    // The in-memory message is saved and notified, and the local URL is also
                    // updated in MessageDao2 by message id.
                    MessageDao.saveMessageAndNotify(message, false);

                    MessageDao2.updateLocalUrl(message.getMsgId(), curUrl);
                }
            } catch (Exception e) {
            }

        }

    }

    @Override
    public void onClick(View v) {

        // Each action reports a tracking event after running; the back control only finishes.
        switch (v.getId()) {

            case R.id.btn_file_recv_download:
                startDownload();
                LifecycleTracker.reportEvent("下载", "");
                break;
            case R.id.btn_file_recv_pause:
                pauseDownload();
                LifecycleTracker.reportEvent("暂停", "");
                break;
            case R.id.btn_file_recv_continue:
                resumeDownload();
                LifecycleTracker.reportEvent("继续", "");
                break;
            case R.id.btn_file_recv_open:
                FileOpenUtil.openFile(this, filePath);
                LifecycleTracker.reportEvent("打开", "");
                break;
            case R.id.layout_title_left:
                finish();
                break;
            case R.id.image_file_recv_share:
                // Forwarding needs the file to be downloaded first; otherwise a dialog with a
                // do-nothing confirm button is shown.
                boolean hasDownloaded = message.isFileMsgDownloadSuccess();
                if (!hasDownloaded) {
                    new MaterialDialog.Builder(this)
                            .autoDismiss(true)
                            .content(R.string.repeat_msg_undownload)
                            .positiveText(R.string.common_sure)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                }
                            })
                            .show();
                } else {
                    // Request code 49153 is matched in onActivityResult.
                    PickerIntents.startPicker(this,
                            49153);
                }
                LifecycleTracker.reportEvent("转发", "");
                break;
            case R.id.image_file_recv_delete:
                // Removes the attachment and closes the screen.
                MessageFileHelper.removeAttachment(message);
                LifecycleTracker.reportEvent("删除", "");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (fileInfo != null) {
            // The listener is detached so download callbacks stop reaching this destroyed screen.
            fileInfo.removeDownloadListener();
        }
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_file_recv;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful picker result with code 49153 leads to forwarding.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 49153:// 选择联系人

                    // 获取选择的联系人列表
                    List<PickerIntents.PickerItem> pickerItems = PickerIntents.takePickedItems();

                    forwardMessages(message, pickerItems);

                    break;
                default:
                    break;
            }
        }
    }

    private void forwardMessages(final ImMessage message, List<PickerIntents.PickerItem> pickerItems) {

        // A missing message or an empty selection forwards nothing.
        if (message == null) {
            return;
        }

        if (pickerItems == null || pickerItems.size() == 0) {
            return;
        }

        MessageForwarder.ForwardCallback callback = new MessageForwarder.ForwardCallback() {
            boolean showLoading = false;
            ChatAddInfo chatInfo = message.getChatAddInfo();
            {
                // The loading dialog is shown for non-text messages, or for text sent to more than
                // 3 targets; e.g. text to 4 contacts shows it, text to 2 does not.
                if ((chatInfo == null || !(chatInfo instanceof TextMessageBody))) {
                    showLoading = true;
                } else if (pickerItems.size() > 3) {
                    showLoading = true;
                }
            }

            @Override
            public void onStart() {
                if (showLoading) {
                    LoadingDialog.showOnMainThread(ACT_FileRecv.this, getString(R.string.repeat_begining), false);
                }
            }

            @Override
            public void onSuccess(ImMessage message) {
                if (showLoading) {
                    LoadingDialog.dismiss();
                }
                ToastHelper.getInstance().show(getString(R.string.repeat_success));
            }

            @Override
            public void onFailure(ImMessage message, String reason) {
                if (showLoading) {
                    LoadingDialog.dismiss();
                }
                ToastHelper.getInstance().show(getString(R.string.repeat_fail));
            }
        };

        List<StringFlagPair> targets = new ArrayList<>();
        for (PickerIntents.PickerItem item : pickerItems) {
            // Each target pairs the picked id with whether it is a group.
            targets.add(new StringFlagPair(item.getId(), PickerIntents.isGroupItem(item)));
        }
        MessageForwarder.forwardOne(message, targets, callback);
    }
}
