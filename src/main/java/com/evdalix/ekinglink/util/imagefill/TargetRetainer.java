/*
 * Keeps wrapped Picasso targets strongly reachable in a static list until their load succeeds or
 * fails, since Picasso holds a Target only weakly.
 */
package com.evdalix.ekinglink.util.imagefill;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存target引用，避免target在加载完成前被回收
 */
public class TargetRetainer {
	
	/**
	 * Entries are removed only by the wrapper's own success or failure callback.
	 */
	@SuppressWarnings("deprecation")
	private static List<Target> targets = new ArrayList<Target>();

    @SuppressWarnings("deprecation")
	public static Target wrapTarget(final Target target) {
        Target wrapper =  new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				target.onBitmapLoaded(bitmap, from);
				// Removal follows delivery, so the wrapper stays reachable until the callback
				// returns; onPrepareLoad leaves it listed.
				targets.remove(this);
			}

			@Override
			public void onPrepareLoad(Drawable drawable) {
				target.onPrepareLoad(drawable);
			}

			@Override
			public void onBitmapFailed(Exception e, Drawable drawable) {
				target.onBitmapFailed(e, drawable);
				targets.remove(this);
			}
        };
        targets.add(wrapper);
        return wrapper;
    }

}
