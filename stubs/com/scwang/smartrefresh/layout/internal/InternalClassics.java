// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served by the registry):
// the classic header's and footer's common part: one line of text that tells the state of the refresh or load.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public abstract class InternalClassics extends LinearLayout {
    protected final TextView titleText;
    private final String working, finished, failed;

    protected InternalClassics(Context context, int paddingDp, String idle, String working, String finished, String failed) {
        super(context);
        this.working = working;
        this.finished = finished;
        this.failed = failed;
        setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);
        titleText = new TextView(context);
        titleText.setText(idle);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public View getView() {
        return this;
    }

    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        titleText.setText(working);
    }

    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        titleText.setText(success ? finished : failed);
        return 500;
    }
}
