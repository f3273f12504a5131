// Stand-in for an addition of the modified Picasso that the app was built with (the fork is not
// served): the fork let the app read and fill Picasso's memory cache by key. The served Picasso
// keeps both members package-private; this class hands them on.
package com.squareup.picasso;

import android.graphics.Bitmap;

public final class PicassoMemory {
    private PicassoMemory() {
    }

    /** The bitmap cached under the key (Picasso's key form: "uri-or-stableKey\n[resize:WxH\n]"), or null. */
    public static Bitmap quickMemoryCacheCheck(Picasso picasso, String key) {
        return picasso.quickMemoryCacheCheck(key);
    }

    /** Picasso's memory cache. */
    public static Cache cache(Picasso picasso) {
        return picasso.cache;
    }
}
