// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry):
// the map view: an empty view (the map draws nothing) that owns a BaiduMap and hands it its
// touches and taps.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final GestureDetector gestureDetector;
    private boolean zoomControlsShown = true;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                map.dispatchClick(new Point((int) e.getX(), (int) e.getY()));
                return true;
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onDestroy() {
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.dispatchTouch(event);
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
