/*
 * Feeds ViewPager pages from an array of drawable ids. Every ImageView is created once in the
 * constructor and reused as pages scroll in and out.
 */
package com.evdalix.ekinglink.guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 视图集合
     */
    private ArrayList<View> views;

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param images  视图资源
     */
    public ViewPagerAdapter(Context context, int[] images) {
        this.context = context;
        views = new ArrayList<View>();
        for (int i = 0; i < images.length; i++) {
            views.add(createImageView(context, images[i]));
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough
        // to match a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(views.get(position));

        return views.get(position);
    }

    /**
     * Only detaches the view from the pager. It stays in the list and is added again when the page
     * comes back.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    /**
     * 创建图片
     *
     * @param mContext 上下文
     * @param resID    图片ID
     * @return 图片视图
     */
    public View createImageView(Context mContext, int resID) {
        ImageView mImageView = new ImageView(mContext);
        // FIT_XY stretches each image to fill the view without keeping its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setImageResource(resID);

        return mImageView;
    }
}
