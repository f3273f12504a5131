// Stand-in for PhotoView 2.x (com.github.chrisbanes:PhotoView, JitPack only, not served by the registry):
// called when the user taps anywhere on the view; x and y are view coordinates in pixels.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
