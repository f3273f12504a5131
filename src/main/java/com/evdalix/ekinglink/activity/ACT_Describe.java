/*
 * Shows a fixed explanation of the two call kinds: free network voice calls and ordinary phone
 * calls billed by the carrier. The text sits a quarter of the way down the screen. Tapping
 * anywhere around it, or the back control in the title bar, closes the screen.
 */
package com.evdalix.ekinglink.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.common.activity.ACT_Base;

public class ACT_Describe extends ACT_Base implements View.OnClickListener {

    private RelativeLayout tipsLayout;
    private TextView closeView;
    private TextView tipsView;
    private int textWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onContentViewReady(View view) {
        setTitle("通话说明");
        tipsLayout = (RelativeLayout) findViewById(R.id.layout_call_tips2);
        closeView = (TextView) findViewById(R.id.text_connection_close);
        // The close text is hidden, so tapping the surrounding layout or going back are the
        // visible ways out.
        closeView.setVisibility(View.GONE);
        // Falls back to WRAP_CONTENT when the caller supplies no "text_width".
        textWidth = getIntent().getIntExtra("text_width", ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsView = (TextView) findViewById(R.id.text_connection_tips);
        loadData();
        bindListeners();
    }

    @Override
    protected void loadData() {

        DensityUtil2.getScreenWidth(this);
        int height = DensityUtil2.getScreenHeight(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pushes the text down by a quarter of the screen height, so a 2000 px tall screen gives a
        // 500 px margin.
        params.topMargin = (int) (height * 0.25);
        tipsView.setLayoutParams(params);
        // Html.fromHtml renders the big headings and line breaks inside one TextView.
        tipsView.setText(Html
                .fromHtml("<big>语音电话</big>"
                        + "<br>"
                        + "通过网络进行免费电话"
                        + "<br><br><big>普通电话</big><br>通过普通电话方式自费拨打，由运营商扣费"
                        + "<br><br>"));
        tipsView.setTextColor(getResources().getColor(R.color.cp_grey_100));
    }

    @Override
    protected void bindListeners() {
        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ACT_Describe.this.finish();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ACT_Describe.this.finish();
            }
        });
        // Returning true consumes every touch on the text, so tapping the text does not reach
        // tipsLayout's click listener and does not close the screen.
        tipsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        titleLeftLayout.setOnClickListener(this);

    }
    @Override
    public void onClick(View v){
        if (v == titleLeftLayout) {
            this.onBackPressed();
        }
    }
    @Override
    protected int getContentLayoutId() {
        return R.layout.view_connection_describe;
    }
}
