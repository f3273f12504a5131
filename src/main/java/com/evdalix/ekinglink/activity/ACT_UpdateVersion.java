/*
 * Shows an update prompt built from intent extras (HTML release notes, download URL, force flag)
 * and starts the download when the update button is tapped. A static callback set through
 * setFinishCallback gets onFailed when an optional update is dismissed or any download fails,
 * provided it is non-null. Because it is static, it is shared by every instance and stays set
 * after this activity finishes. When forceUpdate is true, the cancel icon is hidden, and cancel,
 * back and a failed download all exit the whole app through ActivityStack. A successful download
 * exits the app in either mode.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ActivityStack;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_BaseRecord;
import com.evdalix.ekinglink.util.url.ServerConfig;
import com.evdalix.ekinglink.util.AppUpdate;
import com.evdalix.ekinglink.util.DebouncedClickListener;
import com.evdalix.ekinglink.widget.ApkDownloader;

public class ACT_UpdateVersion extends ACT_BaseRecord {
    /**
     * Static, so it can be set before this activity exists and stays set after it finishes; every
     * use checks it for null first.
     */
    private static AppUpdate.UpdateCallback finishCallback;
    private String versionUrl;
    private boolean forceUpdate;
    private LinearLayout contentLayout;
    private ImageView cancelView;

    public static void setFinishCallback(AppUpdate.UpdateCallback callback) {
        finishCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_version);
        TextView versionContent = (TextView) this.findViewById(R.id.text_version_content);
        Button btnUpdate = (Button) this.findViewById(R.id.btn_update);
        this.cancelView = (ImageView) this.findViewById(R.id.image_version_cancel);
        this.contentLayout = (LinearLayout) this.findViewById(R.id.layout_version_content);
        Intent intent = this.getIntent();
        String versionInfo = intent.getStringExtra("str_version_info");
        this.versionUrl = intent.getStringExtra("str_version_url");
        // When the extra is absent the update is optional, so the cancel icon stays and dismissing
        // only finishes this screen.
        this.forceUpdate = intent.getBooleanExtra("is_focus_update", false);
        if (this.forceUpdate) {
            this.cancelView.setVisibility(View.GONE);
        }

        if (versionContent != null) {
            versionContent.setText(Html.fromHtml(versionInfo));
        }

        if (btnUpdate != null) {
            // The download URL goes through ServerConfig.toLoginUrl before ApkDownloader fetches
            // it, and the result decides between exiting the app and closing the prompt.
            btnUpdate.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    (new ApkDownloader(ACT_UpdateVersion.this, ServerConfig.toLoginUrl(versionUrl))).download(" 更新中", false, new ApkDownloader.DownloadListener2() {
                        @Override
                        public void onDownloadSuccess() {
                            // After a successful download the app exits, whatever the force flag.
                            ActivityStack.getInstance().exitApp(ACT_UpdateVersion.this);
                        }

                        @Override
                        public void onDownloadFailed() {
                            if (finishCallback != null) {
                                finishCallback.onFailed();
                            }

                            // A failed forced update leaves nothing to continue with, so the app
                            // exits; a failed optional update only closes this prompt, after the
                            // callback has been told.
                            if (forceUpdate) {
                                ActivityStack.getInstance().exitApp(ACT_UpdateVersion.this);
                            } else {
                                finish();
                            }

                        }
                    });
                    // Hides the prompt and the cancel icon as soon as the download starts, so it
                    // cannot be tapped or dismissed again while the download runs.
                    contentLayout.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                }
            });
        }
        cancelView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // In force mode the toast is shown first and the exit is delayed by 2000 ms so the
                // message can be read before the app closes.
                if (forceUpdate) {
                    ToastHelper.getInstance().show(getString(R.string.update_focus));
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityStack.getInstance().exitApp(ACT_UpdateVersion.this);
                        }
                    }, 2000L);
                } else {
                    if (finishCallback != null) {
                        finishCallback.onFailed();
                    }
                    finish();
                }

            }
        });
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.black);
    }

    @Override
    public void onBackPressed() {
        // In force mode back exits the app, and super.onBackPressed still runs afterwards; in
        // optional mode back only finishes through super and does not call finishCallback.
        if (forceUpdate) {
            ActivityStack.getInstance().exitApp(this);
        }

        super.onBackPressed();
    }
}
