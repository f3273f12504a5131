// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the local camera preview: a TextureView that keeps which camera is selected (no camera runs here).
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class ECCaptureTextureView extends TextureView {
    private int cameraIndex = 1;
    private boolean resumed;

    public ECCaptureTextureView(Context context) {
        super(context);
    }

    public ECCaptureTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() { resumed = true; }

    /** Switches between the front (1) and the back (0) camera. */
    public void switchCamera() { cameraIndex = 1 - cameraIndex; }
}
