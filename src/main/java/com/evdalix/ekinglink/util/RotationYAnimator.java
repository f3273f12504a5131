package com.evdalix.ekinglink.util;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Turns a view about its Y axis through the given angles (degrees) over the set duration.
 */
public class RotationYAnimator {

    private Interpolator interpolator;
    private Animator.AnimatorListener listener;
    private long duration = 300;
    private float[] rotationAngles = new float[]{0f, 360f};
    private ObjectAnimator animator;

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        this.listener = listener;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRotationAngles(float[] angles) {
        this.rotationAngles = angles;
    }

    /**
     * Starts the turn on the view, cancelling a turn still running.
     */
    public void animate(View view) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(view, "rotationY", rotationAngles);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
