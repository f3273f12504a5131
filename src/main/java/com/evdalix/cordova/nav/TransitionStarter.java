package com.evdalix.cordova.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

/**
 * The type Transition activity starter.
 */
public class TransitionStarter {

    /***
     * Start activity with default slide right transition
     *
     * @param context  Context
     * @param intent   Intent
     */
    public static void start(final Context context, final Intent intent) {
        startWithTransition(context, intent, TransitionType.SILDE_RIGHT);
    }

    /**
     * Start activity for result with default slide right transition
     *
     * @param activity    Activity
     * @param intent      Intent
     * @param requestCode int
     */
    public static void startForResult(final Activity activity, final Intent intent, final int requestCode) {
        startForResultWithTransition(activity, intent, requestCode, TransitionType.SILDE_RIGHT);
    }

    /**
     * Start activity with the specific transition animation。
     *
     * @param context        Context
     * @param intent         Intent
     * @param transitionType the type of the animation
     */

    public static void startWithTransition(final Context context, final Intent intent, final TransitionType transitionType) {
        // From a background thread with an Activity and a real transition, the start is posted to
        // the UI thread and this method returns at once. In every other case it runs on the
        // calling thread.
        if (!isMainThread() && context != null && context instanceof Activity) {
            if (transitionType != TransitionType.NONE) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        intent.putExtra("ANIMATION_KEY", transitionType.getValue());
                        context.startActivity(intent);

                        // overridePendingTransition must follow startActivity, because it applies
                        // to the transition just requested.
                        applyEnterAnim(context, transitionType);
                    }
                });

                return;
            }
        }

        // context must be non-null here, since startActivity is called on it directly.
        intent.putExtra("ANIMATION_KEY", transitionType.getValue());
        context.startActivity(intent);
        applyEnterAnim(context, transitionType);

    }

    /**
     * Start activity for result with the specific transition animation.
     *
     * @param activity       Activity
     * @param intent         Intent
     * @param requestCode    int
     * @param transitionType the type of the animation
     */
    public static void startForResultWithTransition(final Activity activity, final Intent intent, final int requestCode, final TransitionType transitionType) {
        // For a non-null activity the instanceof test is always true, so this reduces to the
        // thread check and a null check.
        if (!isMainThread() && activity != null && activity instanceof Activity) {
            if (transitionType != TransitionType.NONE) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        intent.putExtra("ANIMATION_KEY", transitionType.getValue());
                        activity.startActivityForResult(intent, requestCode);
                        applyEnterAnim(activity, transitionType);
                    }
                });

                return;
            }
        }
        intent.putExtra("ANIMATION_KEY", transitionType.getValue());
        activity.startActivityForResult(intent, requestCode);
        applyEnterAnim(activity, transitionType);
    }

    /**
     * Apply the enter transition animation
     *
     * @param context        Context
     * @param transitionType the type of the animation
     */
    public static void applyEnterAnim(final Context context, final TransitionType transitionType) {
        // Non-Activity contexts get no custom animation. The 0 leaves the outgoing screen without
        // an exit animation.
        if (context instanceof Activity) {
            if (transitionType != TransitionType.NONE) {
                TransitionAnim anim = TransitionHelper.getAnim(transitionType);
                ((Activity) context).overridePendingTransition(anim.getOpenEnterAnim(), 0);
            }
        }
    }

    /**
     * Apply exit transition animation
     *
     * @param activity       Activity
     * @param transitionType the type of the animation
     */
    public static void applyExitAnim(final Activity activity, final TransitionType transitionType) {
        if (activity instanceof Activity) {
            if (transitionType != TransitionType.NONE) {
                TransitionAnim anim = TransitionHelper.getAnim(transitionType);
                // The 0 enter animation means only the leaving screen animates.
                activity.overridePendingTransition(0, anim.getCloseExitAnim());
            }
        }
    }

    /**
     * Whether is on the main thread
     *
     * @return true if the current thread is the main thread
     */
    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
