/*
 * Turns a press on a Button into record start, end and cancel events reported through
 * ButtonClickListener. Its own OnTouchListener sees each raw event first: down reports a press, up
 * or cancel reports the end and whether recording was active, and a move more than 5 px above the
 * top edge cancels. Every event then goes to a GestureDetector, whose show-press and long-press
 * callbacks start recording. The recording and finished flags are shared by both paths and stop
 * recording from starting twice or being cancelled twice. A confirmed single tap reports a
 * too-short recording.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 按住开始录音，释放停止录音，滑动取消录音
 */
public class RecordButton extends Button {

    //手势监听监听器
    protected TouchGestureListener gestureListener;
    //是否正在录音
    protected boolean recording = false;

    //是否录音完成
    protected boolean finished = false;
    //标签—用来打印日志信息
    private final String tag = "Test";
    //按钮动作监听器
    protected ButtonClickListener callback;

    Context context;

    public RecordButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        gestureListener = new TouchGestureListener(context);
        attachTouchListener();
    }


    public void attachTouchListener() {
        this.setOnTouchListener(gestureListener);
    }


    /**
     * Detaches touch handling, marks recording finished, then reports the end; because
     * setRecording(false) runs first, onRecordEnd receives false on this path.
     */
    public void release() {
        setOnTouchListener(null);
        setRecording(false);
        notifyReleased();
    }

    //通知按钮被按下
    private void notifyPressed() {
        if (null != callback)
            callback.onPressStart();
    }

    //通知按钮被释放
    private void notifyReleased() {
        Log.d(tag, "手指抬起");
        cleanup();
        if (null != callback) {
            // Reports whether recording had started before this point, then clears both flags so
            // the next press starts clean.
            callback.onRecordEnd(recording);
        }
        recording = false;
        finished = false;
    }

    //开始录音手势
    private void startRecordingGesture() {
        prepare();
    }

    //开始录音
    private void beginRecording() {
        // Show-press and long-press both call this within one gesture, so the flag turns the
        // second call into a no-op and onRecordStart fires once.
        if (recording)
            return;
        startRecordingGesture();

        if (null != callback)
            callback.onRecordStart();
        setRecording(true);
    }


    //设置录音状态
    private void setRecording(boolean active) {
        // Once set, finished is the opposite of recording, but both start false: before any
        // recording, cancelRecording is not blocked and a move does not restart recording.
        if (active) {
            recording = true;
            finished = false;
        } else {
            recording = false;
            finished = true;
        }
    }

    //取消录音
    private void cancelRecording() {
        // A cancel sets finished, so further moves above the edge do not report onCancel again
        // until recording restarts.
        if (finished) {
            return;
        }
        cleanup();
        setRecording(false);

        if (null != callback) {
            callback.onCancel();
        }
    }

    //准备数据
    private void prepare() {

    }

    //清理工作
    private void cleanup() {

    }

    //设置按钮动作监听器
    public void setButtonClickListener(ButtonClickListener callback) {
        this.callback = callback;
    }

    //手势事件监听类
    class TouchGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        private GestureDetector gestureDetector;

        public TouchGestureListener(Context context) {
            if (null == gestureDetector) {
                // The detector is built with this listener, so its callbacks are the overrides in
                // this class; it receives events only through onTouch.
                gestureDetector = new GestureDetector(this);
            }
        }


        @Override
        public void onShowPress(MotionEvent e) {//按下动作，整个事件过程中回调一次
            Log.d(tag, "onShowPress " + e.getAction());
            beginRecording();
        }

        @Override
        public void onLongPress(MotionEvent e) {//长按事件，如果在按下0.5秒后不抬起，就会回调
            Log.d(tag, "onLongPress " + e.getAction());
            beginRecording();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d(tag, "onSingleTapUp" + e.getAction());
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d(tag, "onSingleTapConfirmed" + e.getAction());
            // Half a second later, posted so the UI thread does not wait for it.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != callback)
                        callback.onTooShort(true);
                }
            }, 500);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true keeps the detector tracking the gesture, so show-press, long-press
            // and tap callbacks can follow.
            startRecordingGesture();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {//滑动事件。ACTION_MOVE
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            notifyReleased();
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                notifyReleased();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                notifyPressed();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                notifyReleased();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Y is relative to the button, so a value below -5 means the finger has slid more
                // than 5 px above its top edge. Sliding back down after a cancel starts recording
                // again.
                if (event.getY() < -5) {
                    cancelRecording();
                } else if (finished) {
                    beginRecording();
                }
            }
            // Every event, including those handled above, also goes to the detector, and its
            // return value decides whether the button keeps receiving the gesture.
            return gestureDetector.onTouchEvent(event);
        }

    }

    //按钮回调函数,供外部使用
    public interface ButtonClickListener {
        /**
         * 按钮被点击时
         */
        public void onPressStart();

        /**
         * 开始录音的时候
         */
        public void onRecordStart();

        /**
         * 结束录音的时候
         *
         * @param wasRecording 结束前是否正在录音
         */
        public void onRecordEnd(boolean wasRecording);

        /**
         * A single tap, without a press long enough to record: the recording is too short.
         *
         * @param tapped always true
         */
        public void onTooShort(boolean tapped);

        /**
         * 取消录音
         */
        public void onCancel();
    }
}
