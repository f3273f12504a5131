package com.im.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 语音消息的播放图标:播放时为选中状态。setTimer may be called from the player thread; with a
 * timer the view leaves the playing state by itself when the voice's duration has passed,
 * otherwise stop() ends it.
 */
public class AudioPlayView extends AppCompatImageView {
    private final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            setSelected(false);
        }
    };

    public AudioPlayView(Context context) {
        super(context);
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param secs       语音时长(秒)
     * @param startTimer 是否到时自动停止
     */
    public void setTimer(final int secs, final boolean startTimer) {
        post(new Runnable() {
            @Override
            public void run() {
                removeCallbacks(stopTask);
                setSelected(true);
                if (startTimer) {
                    postDelayed(stopTask, Math.max(secs, 1) * 1000L);
                }
            }
        });
    }

    public void stop() {
        post(new Runnable() {
            @Override
            public void run() {
                removeCallbacks(stopTask);
                setSelected(false);
            }
        });
    }
}
