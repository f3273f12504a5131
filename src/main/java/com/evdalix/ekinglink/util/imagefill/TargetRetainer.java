package com.evdalix.ekinglink.util.imagefill;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.ab;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存target引用，避免target在加载完成前被回收
 */
public class TargetRetainer {
	
	/**
	 * Wrappers stay here from wrapTarget until the Bitmap or Exception overload forwards; the
	 * Drawable overload leaves them in.
	 */
	@SuppressWarnings("deprecation")
	private static List<ab> targets = new ArrayList<ab>();

    @SuppressWarnings("deprecation")
	public static ab wrapTarget(final ab target) {
        ab wrapper =  new ab() {
			@Override
			public void a(Bitmap bitmap, Picasso.c_2 from) {
				target.a(bitmap, from);
				// Removes this wrapper, which is what the list holds, not target.
				targets.remove(this);
			}

			@Override
			public void a(Drawable drawable) {
				target.a(drawable);
			}

			@Override
			public void a(Exception e, Drawable drawable) {
				target.a(e, drawable);
				targets.remove(this);
			}
        };
        targets.add(wrapper);
        return wrapper;
    }

}
