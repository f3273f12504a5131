/*
 * Starts and finishes activities with transition animations chosen by TransitionType, defaulting
 * to a right slide. Each start stores the transition name in the intent under "ANIMATION_KEY".
 * overridePendingTransition is then called right after startActivity or finish, because Android
 * applies that override only when it directly follows the call. The direct path runs on the main
 * thread, for a non-Activity context, or for NONE; otherwise the work is posted through
 * runOnUiThread. TransitionAnims supplies the resource ids.
 */
package com.evdalix.ekinglink.util.anim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

public class ActivityNavigator {

  public static void startActivity(Context src, Intent destIntent) {
    startActivityWithAnim(src, destIntent, TransitionType.SILDE_RIGHT);
  }
   
  public static void startActivityForResult(Activity src, Intent destIntent, int requestCode) {
	startActivityForResultWithAnim(src, destIntent, requestCode, TransitionType.SILDE_RIGHT);
  }

  public static void finishActivity(Activity src) {
    finishWithAnim(src, TransitionType.SILDE_RIGHT);
  }
  
  public static void setResultAndFinish(Activity src, Intent destIntent) {
	setResultAndFinish(src, destIntent, TransitionType.SILDE_RIGHT);
  }

  /**
   * The extra is written before the start so the launched activity receives the name; for example,
   * SILDE_RIGHT puts "right".
   */
  public static void startActivityWithAnim(final Context src, final Intent destIntent,
      final TransitionType type) {
	if (isMainThread() || src == null || !(src instanceof Activity) || type == TransitionType.NONE) {
		destIntent.putExtra("ANIMATION_KEY", type.getAnimName());
		src.startActivity(destIntent);
		overrideEnterAnim(src, type);
	} else {
		((Activity)src).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				destIntent.putExtra("ANIMATION_KEY", type.getAnimName());
				src.startActivity(destIntent);
				overrideEnterAnim(src, type);
			}
		});
	}
  }
  
  public static void startActivityForResultWithAnim(final Activity src, final Intent destIntent, final int requestCode,
	      final TransitionType type) {
		if (isMainThread() || src == null || !(src instanceof Activity) || type == TransitionType.NONE) {
			destIntent.putExtra("ANIMATION_KEY", type.getAnimName());
			src.startActivityForResult(destIntent, requestCode);
			overrideEnterAnim(src, type);
		} else {
			src.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					destIntent.putExtra("ANIMATION_KEY", type.getAnimName());
					src.startActivityForResult(destIntent, requestCode);
					overrideEnterAnim(src, type);
				}
			});
		}
  }

  /**
   * Finishing uses only the exit half of the config, and the screen being revealed gets animation
   * 0.
   */
  public static void finishWithAnim(final Activity src, final TransitionType type) {
	if (isMainThread() || src == null || !(src instanceof Activity) || type == TransitionType.NONE) {
		src.finish();
		overrideExitAnim(src, type);
	} else {
		src.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				src.finish();
				overrideExitAnim(src, type);
			}
		});
	}
  }
  
  /**
   * Always reports RESULT_OK with the given intent as data. It is set before finish so the
   * caller's onActivityResult receives it.
   */
  public static void setResultAndFinish(final Activity src, final Intent destIntent, final TransitionType type) {
		if (isMainThread() || src == null || !(src instanceof Activity) || type == TransitionType.NONE) {
			src.setResult(Activity.RESULT_OK, destIntent);
			src.finish();
			overrideExitAnim(src, type);
		} else {
			src.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					src.setResult(Activity.RESULT_OK, destIntent);
					src.finish();
					overrideExitAnim(src, type);
				}
			});
		}
  }


  /**
   * The config's enter animation goes to the new screen, and 0 goes to the one being covered. NONE
   * and non-Activity contexts keep the system default. For example, SILDE_RIGHT applies
   * util_intent_slide_right_in.
   */
  public static void overrideEnterAnim(Context ctx, TransitionType type) {
    if (ctx instanceof Activity && type != TransitionType.NONE) {
      AnimConfig config = TransitionAnims.getAnimConfig(type);
      ((Activity) ctx).overridePendingTransition(config.getEnterAnim(), 0);
    }
  }

  /**
   * Mirrors overrideEnterAnim: the returning screen gets 0 and the finishing one gets the config's
   * exit animation.
   */
  public static void overrideExitAnim(Activity activity, TransitionType type) {
    if (activity instanceof Activity && type != TransitionType.NONE) {
      AnimConfig config = TransitionAnims.getAnimConfig(type);
      activity.overridePendingTransition(0, config.getExitAnim());
    }
  }
  
  /**
   * Compares the current thread with the main Looper's thread; the result decides whether the
   * methods above run directly or through runOnUiThread.
   */
  public static boolean isMainThread() {
	  return  Thread.currentThread() == Looper.getMainLooper().getThread();
  }

}
