/*
 * Reads an animation name from the activity's launching intent and later applies the matching exit
 * transition through ActivityNavigator. Exceptions in either step are printed, not thrown.
 */
package com.evdalix.ekinglink.common.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.anim.TransitionType;

public class ActivityAnimator {

    public Activity activity;
    protected String animationKey = "";

    public ActivityAnimator(Activity activity) {
        this.activity = activity;
    }

    public void readExtras() {
        try {
            if (activity.getIntent() != null) {
                // getStringExtra yields null when the extra is absent, which playAnimation's
                // isEmpty check treats as no animation.
                animationKey = activity.getIntent()
                        .getStringExtra("ANIMATION_KEY");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void playAnimation() {
        try {
            if (!TextUtils.isEmpty(animationKey)) {
                ActivityNavigator.overrideExitAnim(activity,
                        TransitionType.fromName(animationKey));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
