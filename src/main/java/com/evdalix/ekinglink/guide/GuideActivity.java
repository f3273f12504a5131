/*
 * Shows a swipeable intro of four full-screen images. A ViewPager holds the pages, a DotView
 * mirrors the selected page, and an overlay layout appears only on the last page. Tapping the
 * overlay opens the welcome screen and closes the intro.
 */
package com.evdalix.ekinglink.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Welcome;
import com.evdalix.ekinglink.common.activity.ACT_BaseRecord;

/**
 * Description : 引导界面
 */

public class GuideActivity extends ACT_BaseRecord implements View.OnClickListener {
    ViewPager pager;
    RelativeLayout guideLayout;
    DotView dotView;

    /**
     * The order here is the page order. The length sets both the dot count and which index counts
     * as the last page.
     */
    int[] guideImages = new int[]{R.drawable.guid1, R.drawable.guid2, R.drawable.guid3, R.drawable.guid4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        pager = (ViewPager) findViewById(R.id.pager);
        guideLayout = (RelativeLayout) findViewById(R.id.tv_guide);
        dotView = (DotView) findViewById(R.id.dv_show);


        initViews();
    }

    private void initViews() {
        // The dot count comes from the same array as the adapter, so each page gets one bar.
        // DotView's default index of 0 marks the first page before any swipe.
        dotView.setDotNum(guideImages.length);

        pager.setAdapter(new ViewPagerAdapter(this, guideImages));
        guideLayout.setOnClickListener(this);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                dotView.setCurrentId(position);
                // Reaching the last index slides the overlay in, and leaving it slides the overlay
                // out. The visibility check stops moves between earlier pages from replaying the
                // exit animation.
                if (position == guideImages.length - 1) {
                    guideLayout.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(GuideActivity.this.getBaseContext(), R.anim.push_bottom_in);
                    guideLayout.startAnimation(animation);
                } else if (guideLayout.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(GuideActivity.this, R.anim.push_bottom_out);
                    guideLayout.startAnimation(animation);
                    guideLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == guideLayout) {
            Intent intent = new Intent(GuideActivity.this, ACT_Welcome.class);
            // With CLEAR_TOP plus SINGLE_TOP, an existing welcome instance in the task receives
            // the intent instead of being recreated. finish then drops the intro so Back does not
            // return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
