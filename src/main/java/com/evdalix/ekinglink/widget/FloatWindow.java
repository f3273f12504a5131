/*
 * Builds an overlay view from a layout resource and adds it to the window manager near the top
 * right. Each touch event rewrites the shared layoutParams, and updateLayout pushes them to the
 * window. Screen size, status bar height and a one-dip margin are read once in the constructor.
 * show or showWithLayout must run before any touch or removal, because they create the window
 * manager, the params and the view. The moved flag links the touch handler to the snap animation's
 * end callback. Overlay permission checks and a dialog that builds the settings intent sit beside
 * this.
 */
package com.evdalix.ekinglink.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.ToastHelper;

/**
 * Draggable overlay window that snaps to the nearer side edge on release. A tap with no real drag
 * ends in onFloatViewClick.
 */
public class FloatWindow {

    /**
     * These metrics are read only in the constructor and never re-read, so all later clamping uses
     * the screen size from construction time.
     */
    private int statusBarHeight = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Set to false on ACTION_DOWN and to true once a drag step passes 5 px. The snap animation's
     * end callback reads it to tell a tap from a drag, then resets it to false.
     */
    private boolean moved = true;

    /**
     * Null whenever no overlay is attached; removeFloatView checks this to decide whether there is
     * anything to remove.
     */
    protected CallStatusView floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Filled by the CallStatusView constructor from R.id.text_callstatus in the inflated layout,
     * and cleared together with the view.
     */
    protected TextView statusText;
    /**
     * Must be set before a CallStatusView is built, because its constructor inflates this
     * resource.
     */
    private int layoutRes;

    public static int requestCode = 1234;
    /**
     * Gap in px kept between the view and the left or right screen edge; it equals one dip.
     */
    private int edgeMargin = 0;

    public FloatWindow() {
        statusBarHeight = DensityUtil2.getStatusBarHeight(MainApplication.getInstance());
        screenWidth = DensityUtil2.getScreenWidth(MainApplication.getInstance());
        screenHeight = DensityUtil2.getScreenHeight(MainApplication.getInstance());

        edgeMargin = DensityUtil2.dip2px(MainApplication.getInstance(), 1);
    }

    /**
     * Places a 75×75 dip view 110 dip below the top and right-aligned. For example, with
     * screenWidth 1080, 75 dip = 225 px and edgeMargin 3, x = 1080 - 225 - 3 = 852.
     * FLAG_NOT_FOCUSABLE leaves key input with the window underneath.
     */
    private void initLayoutParams(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y plain offsets from the top-left corner, which the touch
        // math and the clamping assume.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        layoutParams.width = DensityUtil2.dip2px(context, 75);
        layoutParams.height = DensityUtil2.dip2px(context, 75);

        layoutParams.y = DensityUtil2.dip2px(context, 110);
        layoutParams.x = screenWidth - layoutParams.width - edgeMargin;
    }

    private void initFloatView(Context context) {
        floatView = new CallStatusView(context);

        floatView.setOnTouchListener(new View.OnTouchListener() {

            // Finger offset inside the view at ACTION_DOWN. Subtracting it keeps the grabbed point
            // under the finger, so the view does not jump to the touch point.
            float downX;
            float downY;

            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Raw coordinates are relative to the screen; the status bar height is
                        // taken off y as well. For example, rawX 500 with downX 40 gives x 460.
                        int x = (int) (motionEvent.getRawX() - downX);
                        int y = (int) (motionEvent.getRawY() - statusBarHeight - downY);

                        // Keeps the whole view on screen: x stays between edgeMargin and
                        // screenWidth - edgeMargin - width, and y between statusBarHeight and
                        // screenHeight - height.
                        x = Math.min(Math.max(x, edgeMargin), screenWidth - edgeMargin - layoutParams.width);
                        y = Math.min(Math.max(y, statusBarHeight), screenHeight - layoutParams.height);

                        // Each step is compared with the previous position, not with the down
                        // point. Only a single step over 5 px on either axis marks the gesture as
                        // a drag; after that it stays a drag until the gesture ends.
                        if (!moved) {
                            if (Math.abs(layoutParams.x - x) > 5 || Math.abs(layoutParams.y - y) > 5) {
                                moved = true;
                            }
                        }

                        layoutParams.x = x;
                        layoutParams.y = y;

                        updateLayout(view);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The release point is computed and clamped the same way as a move, so the
                        // final finger position is applied before the snap starts.
                        x = (int) (motionEvent.getRawX() - downX);
                        y = (int) (motionEvent.getRawY() - statusBarHeight - downY);

                        x = Math.min(Math.max(x, edgeMargin), screenWidth - edgeMargin - layoutParams.width);
                        y = Math.min(Math.max(y, statusBarHeight), screenHeight - layoutParams.height);

                        layoutParams.x = x;
                        layoutParams.y = y;

                        // snap to the nearer screen edge
                        if (layoutParams.x < screenWidth / 2) {

                            // Slides x from the release position to the left margin over 300 ms,
                            // writing and pushing layoutParams.x on each frame. For example, with
                            // width 1080, a release at x 400 is below 540, so the view goes left.
                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(layoutParams.x, edgeMargin);
                            valueAnimator.setDuration(300).start();
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    float currentValue = (Float) valueAnimator.getAnimatedValue();
                                    layoutParams.x = (int) currentValue;
                                    updateLayout(view);
                                }
                            });
                            valueAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // The tap callback waits for the snap to end, so
                                    // onFloatViewClick fires about 300 ms after release. Clearing
                                    // moved afterwards readies it for the next gesture.
                                    if (!moved) {
                                        onFloatViewClick();
                                    }
                                    moved = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });

                        } else {
                            // The right-hand target matches the starting x from initLayoutParams,
                            // so the view rests the same distance from the edge as when first
                            // shown.
                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(layoutParams.x, screenWidth - edgeMargin - layoutParams.width);
                            valueAnimator.setDuration(300).start();
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    float currentValue = (Float) valueAnimator.getAnimatedValue();
                                    layoutParams.x = (int) currentValue;
                                    updateLayout(view);
                                }
                            });
                            valueAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    if (!moved) {
                                        onFloatViewClick();
                                    }
                                    moved = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });

                        }

                        // Pushes the clamped release position right away; later animation frames
                        // then take over x.
                        updateLayout(view);

                        downX = 0;
                        downY = 0;
                        break;
                }
                // Returning true for every event keeps the whole gesture, including moves and the
                // up event, coming to this listener.
                return true;
            }
        });
    }


    /**
     * Any exception from updateViewLayout is swallowed. This includes the well-known
     * IllegalArgumentException for a view no longer attached, so animation frames that arrive
     * after removal have no effect.
     */
    protected void updateLayout(View view) {
        try {
            windowManager.updateViewLayout(view, layoutParams);
        } catch (Exception exc) {

        }
    }

    public boolean show(Context context) {
        // Uses the default desktop layout resource.
        return showWithLayout(context, R.layout.ui_desktoplayout);
    }

    /**
     * Removes any earlier overlay first, so repeated calls leave only one. The order matters:
     * layoutRes must be set before initFloatView inflates it, and initLayoutParams creates the
     * windowManager that addView needs. The method returns true whenever addView does not throw.
     */
    public boolean showWithLayout(Context context, int layout) {
        removeFloatView();

        moved = true;
        setLayoutRes(layout);
        initLayoutParams(context);
        initFloatView(context);

        windowManager.addView(floatView, layoutParams);
        return true;
    }

    public void removeFloatView() {
        // When nothing is shown this does nothing. Otherwise it uses the windowManager from the
        // last show call.
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
            statusText = null;
        }
    }

    /**
     * Public and not final, so a subclass can replace this default toast to react to taps.
     */
    public void onFloatViewClick() {
        ToastHelper.getInstance().show("单击事件");
    }

    public void setLayoutRes(int res) {
        layoutRes = res;
    }

    public boolean canDrawOverlays(Context context) {
        // 6.0android 才有权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Before API 23 the method returns true without asking the system.
            return Settings.canDrawOverlays(context);
        }
        return true;
    }


    /**
     * The confirm button builds an intent for this package's overlay-permission settings screen.
     * If a listener was given, the intent goes to it so the caller decides how to start it; if
     * not, it is started directly from context. No negative button is set.
     */
    public void requestOverlayPermission(final Context context, final OnPermissionResultListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(context.getString(R.string.common_notice_title))
                .setMessage(context.getString(R.string.label_permission_desk))
                .setPositiveButton(context.getString(R.string.common_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                        if (listener != null) {
                            listener.onResult(intent);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                })
                .create();
        builder.show();
    }

    public interface OnPermissionResultListener {
        void onResult(Intent intent);
    }

    /**
     * An inner, non-static class, so it can read layoutRes and assign statusText on the enclosing
     * FloatWindow. Inflating with a null parent drops the root layout params from the XML.
     */
    public class CallStatusView extends LinearLayout {
        public CallStatusView(Context context) {
            super(context);
            this.setOrientation(VERTICAL);
            this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            View floatView = LayoutInflater.from(context).inflate(layoutRes, null);

            statusText = floatView.findViewById(R.id.text_callstatus);
            addView(floatView);
        }

    }
}
