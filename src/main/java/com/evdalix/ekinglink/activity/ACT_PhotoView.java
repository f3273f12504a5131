/*
 * Shows one image full-screen in a window blocked from screenshots, and closes itself when a
 * countdown of at most 30 seconds ends. onCreate sets up the window and layout, then calls
 * findViews, loadImage and setupListeners in that order, because the later two use the views that
 * findViews looks up.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.PreferenceUtils;
import com.evdalix.ekinglink.common.activity.ACT_BaseRecord;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class ACT_PhotoView extends ACT_BaseRecord {

    private PhotoView photoView;
    private ProgressBar progressBar;
    private TextView timerText;
    /**
     * Set only when startCountdown gets a positive duration, so it can stay null; onDestroy checks
     * for that before cancelling.
     */
    private CountDownTimer receiveTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            // requestFeature must come before setContentView or the platform throws; the catch
            // keeps the screen usable if window setup fails.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(getLayoutId());
        findViews();
        loadImage();
        setupListeners();
    }

    protected void findViews() {
        photoView = (PhotoView) findViewById(R.id.photoview);
        progressBar = (ProgressBar) findViewById(R.id.progress_down_time);
        timerText = (TextView) findViewById(R.id.text_down_time);
    }

    protected void loadImage() {
        Intent intent = getIntent();
        String showUrl = intent.getStringExtra("str_show_url");
        String preShowUrl = intent.getStringExtra("str_pre_show_url");
        // With no preview URL, the full image loads with the placeholder. A cached preview is
        // drawn first, then the full image loads into the same view. A preview starting with '/'
        // is a local file, shown if it exists, then the full image loads. Anything else loads the
        // full image with the placeholder.
        if (TextUtils.isEmpty(preShowUrl)) {
            new ImageFill(this).setUrl(showUrl).setPlaceholders(R.drawable.default_weibo_image).into(photoView);
        } else if (ImageFillUtils.isImageCached(this, preShowUrl)) {
            new ImageFill(this).setUrl(preShowUrl).setPlaceholders(R.drawable.default_weibo_image).into(photoView);
            new ImageFill(this).setUrl(showUrl).into(photoView);
        } else if (preShowUrl.startsWith("/")) {
            File tempFile = new File(preShowUrl);
            if (tempFile != null && tempFile.exists()) {
                photoView.setImageURI(Uri.fromFile(tempFile));
            }
            new ImageFill(this).setUrl(showUrl).into(photoView);
        } else {
            new ImageFill(this).setUrl(showUrl).setPlaceholders(R.drawable.default_weibo_image).into(photoView);
        }
        // The stored push time, keyed by message id, starts the 30 s window: a push 12 s ago gives
        // 30000 - 12000 = 18000 ms. With nothing stored, the full 30000 ms is used.
        String pushTime = PreferenceUtils.getString(this, intent.getStringExtra("str_msg_id"));
        long dueTime = 1000 * 30;
        if (!TextUtils.isEmpty(pushTime)) {
            long saveTime = Long.parseLong(pushTime);
            dueTime = dueTime - (System.currentTimeMillis() - saveTime);
        }
        startCountdown(dueTime);
    }

    private void startCountdown(long duration) {
        // A remainder of zero or less, for example a push 40 s ago, starts no timer and leaves the
        // screen open until the user leaves.
        if (duration <= 0) {
            return;
        }
        receiveTimer = new CountDownTimer(duration, 1000) {

            @Override
            public void onTick(long currentTime) {
                // Whole seconds left: 17400 ms shows 17" and sets the progress to 17.
                int secondNum = (int) currentTime / 1000;
                progressBar.setProgress(secondNum);
                timerText.setText(secondNum + "\"");
            }

            @Override
            public void onFinish() {
                finish();
            }
        };

        receiveTimer.start();
    }

    protected void setupListeners() {
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                onBackPressed();
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.ui_photo_view;
    }

    @Override
    protected void onDestroy() {
        // Stops a pending onFinish from calling finish after the activity is destroyed.
        if (receiveTimer != null) {
            receiveTimer.cancel();
        }
        super.onDestroy();
    }
}
