/*
 * Caches child views per root view in a SparseArray kept as a tag on that root, so repeated
 * lookups of an id reuse the first result.
 */
package com.evdalix.ekinglink.util;

import android.util.SparseArray;
import android.view.View;

import com.evdalix.ekinglink.R;

public class ViewHolderUtils {
    // 以视图ID缓存子视图，避免重复 findViewById
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewCached(View rootView , int viewId) {
        SparseArray<View> viewHolder = (SparseArray<View>) rootView.getTag(R.id.viewholder_tag_id);
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            rootView.setTag(R.id.viewholder_tag_id, viewHolder);
        }
        View childView = viewHolder.get(viewId);
        // A null result is stored too, but get returns null for it, so an id that is not found is
        // searched again on every call.
        if (childView == null) {
            childView = rootView.findViewById(viewId);
            viewHolder.put(viewId, childView);
        }
        return (T) childView;
    }
}
