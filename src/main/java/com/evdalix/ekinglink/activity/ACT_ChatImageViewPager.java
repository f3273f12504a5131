/*
 * Shows chat pictures full screen in a swipeable pager, with an optional watermark tiled over
 * them. loadData reads the picture lists and the start index from the intent and hands them to
 * ADA_ImageViewPager. setupWatermark then either fetches a watermark image path through
 * GroupManager and tiles it, or hides the watermark view. loadData and loadWatermark rely on the
 * views found in onContentViewReady.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ADA_ImageViewPager;
import com.evdalix.ekinglink.base.BitmapUtils;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.widget.HackyViewPager;
import com.im.dao.GroupManager;

import java.util.ArrayList;

public class ACT_ChatImageViewPager extends ACT_Base {

    private ViewPager viewPager;

    private ArrayList<String> pictureList = null;
    private TextView pageContentView;
    private ImageView watermarkView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_chat_image_viewpager;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        titleRoot.setVisibility(View.GONE);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        pageContentView = findViewById(R.id.page_content);
        watermarkView = (ImageView) findViewById(R.id.iv_watermark);
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        // The pager is filled only when the full-size list is present and non-null. Thumbnails and
        // ids may be null and are passed as they are. currentPic defaults to 0, the first picture.
        if (intent.hasExtra("extra_look_bigger_pic")) {
            ArrayList<String> thumbnails = intent.getStringArrayListExtra("extra_look_per_bigger_pic");
            ArrayList<String> pictures = intent.getStringArrayListExtra("extra_look_bigger_pic");
            ArrayList<String> ids=intent.getStringArrayListExtra("extra_look_bigger_pic_id");
            int currentPic = intent.getIntExtra("extra_look_current_pic", 0);
            if(pictures!=null){
                ADA_ImageViewPager adapter = new ADA_ImageViewPager(this, thumbnails, pictures,ids);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(currentPic);
                viewPager.setOnPageChangeListener(new PageChangeListener());
            }
        }
        // The flag defaults to false, which hides the watermark.
        boolean show = intent.getBooleanExtra("extra_show_watermark", false);
        setupWatermark(show);
    }

    private void setupWatermark(boolean show) {
        if (show) {
            // The path arrives through a callback. On failure nothing changes, so the watermark
            // view keeps whatever visibility it had.
            GroupManager.fetchWatermark(ACT_ChatImageViewPager.this, new GroupManager.WatermarkCallback() {
                @Override
                public void onSuccess(String path) {
                    loadWatermark(path);
                }

                @Override
                public void onFailure() {
                }
            });
        } else {
            // An empty path is the signal for loadWatermark to hide the view.
            loadWatermark("");
        }
    }

    /**
     * 加载水印
     *
     * @param path 水印路径
     */
    protected void loadWatermark(String path) {
        if (TextUtils.isEmpty(path)) {
            watermarkView.setVisibility(View.GONE);
        } else {
            watermarkView.setVisibility(View.VISIBLE);

            Bitmap bitmap = BitmapFactory.decodeFile(path);
            Resources resources = getResources();
            // The tile must be at least a third of the screen width. A narrower image is enlarged
            // by a whole-number factor: on a 1080 px wide screen minWidth is 360, and a 100 px
            // image gives 3.6, rounded up to 4, so it becomes 400 px wide with its height scaled
            // alike. An image already 360 px or wider is used as is.
            double minWidth = DensityUtil2.getScreenWidth(ACT_ChatImageViewPager.this) * 1.0f / 3.0f;
            double scale;
            if (minWidth > bitmap.getWidth()) {
                // 如果水印图片的宽度不够，需要放大
                scale = Math.ceil(minWidth / bitmap.getWidth());
                bitmap = BitmapUtils.scaleBitmapWithOptions(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale, true, true);
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            // 设置TileModeX或TileModeY 就两者都起作用
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawable.setDither(true);

            // As a repeating background, the tiles fill the whole view at any size.
            watermarkView.setBackground(drawable);
        }
    }

    /**
     * Page changes need no handling here, and all three callbacks are empty.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageSelected(int position) {
        }
    }

}
