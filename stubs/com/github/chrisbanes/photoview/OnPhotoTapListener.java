// Stand-in for PhotoView 2.x (com.github.chrisbanes:PhotoView, JitPack only, not served by the registry):
// called when the user taps on the photo; x and y are fractions (0..1) of the drawable's size.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
