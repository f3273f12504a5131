// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the renderer of a remote video: a SurfaceView that keeps its aspect and render settings (no media runs here).
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class ECOpenGlView extends SurfaceView {
    public enum AspectMode { CROP, FIT }

    public enum RenderType { RENDER_REMOTE, RENDER_PREVIEW }

    private AspectMode aspectMode = AspectMode.FIT;
    private RenderType glType = RenderType.RENDER_REMOTE;

    public ECOpenGlView(Context context) {
        super(context);
    }

    public ECOpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectMode(AspectMode mode) { aspectMode = mode; }

    public void setGlType(RenderType type) { glType = type; }
}
