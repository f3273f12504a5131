package com.evdalix.ekinglink.widget.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Root layout that can lay a hover view over its content on a blurred copy of that content
 * (announcement detail, voice input). A tap on the blurred area dismisses the hover unless the
 * layout is locked.
 */
public class MyBlurLayout extends FrameLayout {

    public enum HoverStatus {
        APPEARING, APPEARED, DISAPPEARING, DISAPPEARED
    }

    private static class ChildAnimation {
        final View parent;
        final int childId;
        final Techniques technique;
        final long duration;
        final long delay;

        ChildAnimation(View parent, int childId, Techniques technique, long duration, long delay) {
            this.parent = parent;
            this.childId = childId;
            this.technique = technique;
            this.duration = duration;
            this.delay = delay;
        }
    }

    private HoverStatus hoverStatus = HoverStatus.DISAPPEARED;
    private int blurRadius = 10;
    private long blurDuration = 100L;
    private boolean lock;
    private View hoverView;
    private ImageView blurImage;
    private Animator hoverAppearAnimator;
    private Animator hoverDisappearAnimator;
    private Runnable pendingRemoval;
    private final List<ChildAnimation> appearAnimations = new ArrayList<>();
    private final List<ChildAnimation> disappearAnimations = new ArrayList<>();

    public MyBlurLayout(Context context) {
        super(context);
    }

    public MyBlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyBlurLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlurRadius(int radius) {
        this.blurRadius = Math.max(1, radius);
    }

    public void setBlurDuration(long duration) {
        this.blurDuration = duration;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public HoverStatus getHoverStatus() {
        return hoverStatus;
    }

    /** A new hover view drops the animators set for the previous one. */
    public void setHoverView(View view) {
        if (hoverView != view) {
            removeHoverViews();
            appearAnimations.clear();
            disappearAnimations.clear();
            hoverAppearAnimator = null;
            hoverDisappearAnimator = null;
        }
        hoverView = view;
    }

    public void addAppearAnimator(View parent, int childId, Techniques technique, long duration, long delay) {
        appearAnimations.add(new ChildAnimation(parent, childId, technique, duration, delay));
    }

    public void addDisappearAnimator(View parent, int childId, Techniques technique, long duration, long delay) {
        disappearAnimations.add(new ChildAnimation(parent, childId, technique, duration, delay));
    }

    public void setHoverAppearAnimator(Animator animator) {
        hoverAppearAnimator = animator;
    }

    public void setHoverDisappearAnimator(Animator animator) {
        hoverDisappearAnimator = animator;
    }

    /** Makes the layout ready for a fresh hover: leftovers of an earlier one are removed. */
    public void initHover() {
        removeHoverViews();
        hoverStatus = HoverStatus.DISAPPEARED;
    }

    public void showHover() {
        if (hoverView == null || hoverStatus == HoverStatus.APPEARED || hoverStatus == HoverStatus.APPEARING) {
            return;
        }
        removeCallbacks(pendingRemoval);
        removeHoverViews();
        hoverStatus = HoverStatus.APPEARING;

        blurImage = new ImageView(getContext());
        blurImage.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap blurred = makeBlurredSnapshot();
        if (blurred != null) {
            blurImage.setImageBitmap(blurred);
        } else {
            blurImage.setBackgroundColor(0x99000000);
        }
        blurImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lock) {
                    dismissHover();
                }
            }
        });
        addView(blurImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(hoverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hoverView.setClickable(true);

        ObjectAnimator fade = ObjectAnimator.ofFloat(blurImage, "alpha", 0f, 1f);
        fade.setDuration(blurDuration);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hoverStatus = HoverStatus.APPEARED;
            }
        });
        fade.start();
        if (hoverAppearAnimator != null) {
            hoverAppearAnimator.start();
        }
        playChildAnimations(appearAnimations);
    }

    public void dismissHover() {
        if (hoverStatus == HoverStatus.DISAPPEARED || hoverStatus == HoverStatus.DISAPPEARING) {
            return;
        }
        hoverStatus = HoverStatus.DISAPPEARING;
        long longest = blurDuration;
        for (ChildAnimation a : disappearAnimations) {
            longest = Math.max(longest, a.duration + a.delay);
        }
        if (hoverDisappearAnimator != null) {
            hoverDisappearAnimator.start();
            longest = Math.max(longest, hoverDisappearAnimator.getDuration());
        }
        playChildAnimations(disappearAnimations);
        postDelayed(pendingRemoval = new Runnable() {
            @Override
            public void run() {
                removeHoverViews();
                hoverStatus = HoverStatus.DISAPPEARED;
            }
        }, longest);
    }

    private void playChildAnimations(List<ChildAnimation> animations) {
        for (ChildAnimation a : animations) {
            View target = a.parent.findViewById(a.childId);
            if (target != null) {
                YoYo.with(a.technique).duration(a.duration).delay(a.delay).playOn(target);
            }
        }
    }

    private void removeHoverViews() {
        if (hoverView != null && hoverView.getParent() == this) {
            removeView(hoverView);
        }
        if (blurImage != null) {
            removeView(blurImage);
            blurImage = null;
        }
    }

    /** Draws the content scaled down by the blur radius and smooths it with a box blur. */
    private Bitmap makeBlurredSnapshot() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        float scale = 1f / Math.max(2, blurRadius / 2);
        int sw = Math.max(1, (int) (w * scale));
        int sh = Math.max(1, (int) (h * scale));
        Bitmap bitmap = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                canvas.save();
                canvas.translate(child.getLeft(), child.getTop());
                child.draw(canvas);
                canvas.restore();
            }
        }
        boxBlur(bitmap, 2);
        return bitmap;
    }

    private static void boxBlur(Bitmap bitmap, int r) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = new int[w * h];
        int[] dst = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                for (int dy = -r; dy <= r; dy++) {
                    int yy = y + dy;
                    if (yy < 0 || yy >= h) continue;
                    for (int dx = -r; dx <= r; dx++) {
                        int xx = x + dx;
                        if (xx < 0 || xx >= w) continue;
                        int c = src[yy * w + xx];
                        a += c >>> 24;
                        rr += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                dst[y * w + x] = ((a / n) << 24) | ((rr / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        bitmap.setPixels(dst, 0, w, 0, 0, w, h);
    }
}
