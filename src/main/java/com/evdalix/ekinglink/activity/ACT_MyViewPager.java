/*
 * Shows a swipeable pager of full-size images passed in by intent extras, with a page counter, an
 * optional caption per page, and one button that either saves the current image to storage or
 * deletes it from the list. onContentViewReady reads the lists, builds PhotoPagerAdapter over the
 * big-image list and picks the button's role, and the page listener keeps currentPosition and the
 * labels in step. The adapter holds the same list objects as the activity, so a delete edits what
 * the adapter counts. The remaining list goes back to the caller by an optional broadcast after
 * each delete and as the result set whenever the screen pauses.
 */
package com.evdalix.ekinglink.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.StorageUtil;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.HackyViewPager;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 查看大图界面
 */
public class ACT_MyViewPager extends ACT_Base implements View.OnClickListener {

    /**
     * Held per instance of this screen. It is written on open, on each page change and after a
     * delete, and saveImage reads it as the index into bigImageUrls.
     */
    private int currentPosition = 0;

    private ViewPager viewPager;
    private TextView pageNumText;
    private Button saveButton;
    private TextView contentText;

    /**
     * Rebuilt after each delete, each time over bigImageUrls, which is not reassigned after
     * onContentViewReady.
     */
    private PhotoPagerAdapter pagerAdapter;

    /**
     * Parallel lists indexed by page: bigImageUrls sets the page count, while thumbnails and
     * captions may be null or shorter, and pages past their end simply get no thumbnail or
     * caption.
     */
    private ArrayList<String> thumbnailUrls = null;
    private ArrayList<String> bigImageUrls = null;
    private ArrayList<String> contentTexts = null;

    /**
     * 0 makes the button save the current image and 1 makes it delete it; any other value leaves
     * the layout's button text and makes clicks do nothing.
     */
    private int actionType = 0;
    /**
     * Broadcast action sent after each delete; null or empty means no broadcast is sent.
     */
    private String actionIntent = null;

    /**
     * Prefix for saved file names, read once when the view is ready.
     */
    private String saveDir;

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_image_activity;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        titleRoot.setVisibility(View.GONE);
        saveDir = ImageUtils.getImageSaveDir();
        saveButton = (Button) findViewById(R.id.btn_save);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        pageNumText = (TextView) findViewById(R.id.textview_pagenum);
        contentText = (TextView) findViewById(R.id.page_content);
        Intent intent = getIntent();
        // Everything below needs the big-image list extra; without it the pager stays empty,
        // actionType stays 0 and a click reaches saveImage, which then does nothing.
        if (intent.hasExtra("extra_look_bigger_pic")) {
            thumbnailUrls = intent.getStringArrayListExtra("extra_look_per_bigger_pic");
            bigImageUrls  = intent.getStringArrayListExtra("extra_look_bigger_pic");
            contentTexts = intent.getStringArrayListExtra("extra_look_bigger_pic_content");
            int currentPicIndex = intent.getIntExtra("extra_look_current_pic", 0);
            if (bigImageUrls != null) {
                pagerAdapter = new PhotoPagerAdapter(this, thumbnailUrls, bigImageUrls);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(currentPicIndex);
                // The index is read back from the pager rather than taken from the extra, so
                // currentPosition matches the page the pager actually shows.
                currentPosition = viewPager.getCurrentItem();
                viewPager.setOnPageChangeListener(new PageChangeListener());

                // The listener is attached after the initial page is set, so it is not called for
                // that page and the counter and caption are filled here instead.
                updatePageInfo(currentPosition);

                if (intent.hasExtra("extra_look_action_pic")) {
                    actionType = intent.getIntExtra("extra_look_action_pic", 0);
                    switch (actionType) {
                    case 0: {
                        saveButton.setText(getString(R.string.common_save));
                    }
                        break;
                    case 1: {
                        saveButton.setText(getString(R.string.common_delete));
                    }
                        break;
                    }
                } else {
                    actionType = 0;
                }

                if (intent.hasExtra("extra_look_action_intent")) {
                    actionIntent = intent.getStringExtra("extra_look_action_intent");
                } else {
                    actionIntent = null;
                }
            }
        }
        saveButton.setOnClickListener(this);

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void bindListeners() {

    }

	/**
	 * Saves the image of the current page: an empty URL or unmounted external storage ends in a
	 * failure toast, otherwise the image is loaded into saveCallback, which writes the file and
	 * reports the outcome. Nothing happens when no list was passed.
	 */
	private void saveImage() {
        if (bigImageUrls != null) {
            String imageUrl = bigImageUrls.get(currentPosition);
            if (TextUtils.isEmpty(imageUrl) == true) {
                ToastHelper.getInstance().show(
                        getString(R.string.common_saveimage_fail));
            } else {
                if (StorageUtil.isExternalStorageMounted() == false) {
                    ToastHelper.getInstance().show(
                            getString(R.string.common_saveimage_nosdcard));
                } else {
                    // saveCallback is a field, so the activity keeps a reference to it for the
                    // life of the screen while the load is under way.
                    new ImageFillUtils(ACT_MyViewPager.this).setUrl(imageUrl)
                            .intoTarget(saveCallback);
                }
            }

        }
    }

    /**
     * Removes the current page's entry from each list at the same index. Thumbnails and captions
     * are removed only when that list is long enough. Any exception is printed and the screen is
     * left as it was.
     */
    private void deleteImage() {
        try {
            // The pager still reports the removed index here, because the adapter is not replaced
            // until below, so the same index is then used to trim the captions and thumbnails.
            bigImageUrls.remove(viewPager.getCurrentItem());
            if (contentTexts != null && contentTexts.size() > viewPager.getCurrentItem()) {
                contentTexts.remove(viewPager.getCurrentItem());
            }
            if (thumbnailUrls != null && thumbnailUrls.size() > viewPager.getCurrentItem()) {
                thumbnailUrls.remove(viewPager.getCurrentItem());
            }
            // A fresh adapter makes the pager rebuild its pages from the shortened list, since the
            // adapter does not override getItemPosition. The view returns to the first page, e.g.
            // deleting page 3 of 3 leaves the counter at 1/2.
            if (bigImageUrls.size() > 0) {
                pagerAdapter = new PhotoPagerAdapter(this, thumbnailUrls, bigImageUrls);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(0);
                currentPosition = 0;
                viewPager.setCurrentItem(currentPosition);
                viewPager.setOnPageChangeListener(new PageChangeListener());
                updatePageInfo(0);
                sendActionBroadcast();
            } else if (bigImageUrls.size() == 0){
                sendActionBroadcast();
                finish();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the remaining big-image list under the same extra key the screen was opened with, and
     * only when an action string was supplied.
     */
    private void sendActionBroadcast() {
        if (TextUtils.isEmpty(actionIntent) == false) {
            Intent intent = new Intent();
            intent.setAction(actionIntent);
            intent.putExtra("extra_look_bigger_pic", bigImageUrls);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            switch (actionType) {
            case 0: {
                saveImage();
            }
                break;
            case 1: {
                deleteImage();
            }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Creates one PhotoView per page on demand; instantiateItem returns the view itself as the
     * page key, which is why isViewFromObject compares by identity.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        /**
         * Holds the lists passed in, not copies, so getCount sees removals made through
         * bigImageUrls.
         */
        private ArrayList<String> images = null;
        private ArrayList<String> thumbnails = null;
        private Context context;

        public PhotoPagerAdapter(Context context, ArrayList<String> thumbnails,
                ArrayList<String> images) {
            this.context = context;
            this.thumbnails = thumbnails;
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View createPageView(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // A tap on the image closes the viewer the same way the back key does.
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    onBackPressed();
                }
            });
            final String imageUrl = images.get(position);
            String thumbImageUrl = "";
            // A null thumbnail list or one too short for this page leaves thumbImageUrl empty,
            // which takes the first branch.
            if (thumbnails != null && thumbnails.size() > position) {
                thumbImageUrl = thumbnails.get(position);
            }
            if (TextUtils.isEmpty(thumbImageUrl)) {
                new ImageFill(context)
                        .setUrl(imageUrl)
                        .setPlaceholders(R.drawable.default_weibo_image)
                        .into(photoView);
            } else if (ImageFillUtils.isImageCached(context, thumbImageUrl)) {
                // Cached thumbnail: it is requested first behind the placeholder, then the big
                // image is requested into the same view to replace it.
                new ImageFill(context)
                        .setUrl(thumbImageUrl)
                        .setPlaceholders(R.drawable.default_weibo_image)
                        .into(photoView);
                new ImageFill(context)
                        .setUrl(imageUrl)
                        .into(photoView);
            } else if (thumbImageUrl.startsWith("/")) {
                // A thumbnail starting with a slash is taken as a local file path and set directly
                // when the file exists, then the big image is requested without a placeholder.
                File file = new File(thumbImageUrl);
                if (file != null && file.exists()) {
                    photoView.setImageURI(Uri.fromFile(file));
                }
                new ImageFill(context)
                .setUrl(imageUrl)
                .into(photoView);

            } else {
                // Remote thumbnail not in the cache: it is not fetched, and only the big image is
                // loaded behind the placeholder.
                new ImageFill(context)
                        .setUrl(imageUrl)
                        .setPlaceholders(R.drawable.default_weibo_image)
                        .into(photoView);
            }
            // PagerAdapter expects instantiateItem to add its own view to the container, here
            // filling it in both directions.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }
    }

    /**
     * Keeps currentPosition, which saveImage uses as its index, and the counter and caption in
     * step with swipes.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            updatePageInfo(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The result holds the big-image list under the input extra key, so the caller receives it
        // with any deletions applied.
        Intent intent = new Intent();
        intent.putExtra("extra_look_bigger_pic", bigImageUrls);
        // Every time the screen pauses, the current big-image list is set as its result and the
        // screen finishes.
        ActivityNavigator.setResultAndFinish(this, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Writes a one-based counter, e.g. pos 1 with 4 images gives 2/4, and the caption at pos; when
     * the caption list is too short for pos the previous caption stays on screen.
     */
    public void updatePageInfo(int pos) {
        try {
            pageNumText.setText((pos + 1) + "/" + bigImageUrls.size());
            if (contentTexts != null && contentTexts.size() > 0) {
                if (contentTexts.size() > pos) {
                    contentText.setText(contentTexts.get(pos));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the save download: onPrepareLoad shows a loading dialog, and both the loaded and the
     * failed paths dismiss it after their toast.
     */
    private Target saveCallback = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                // The name joins saveDir and a timestamp with no separator added here; an
                // IOException from writing shows the failure toast, and success shows a message
                // formatted with saveDir.
                String name = saveDir + ImageUtils.getTimeStamp() + ".jpg";
                FileUtil2.saveBitmap(ACT_MyViewPager.this, bitmap, name);
                ToastHelper.getInstance().show(getString(R.string.common_saveimage_success, saveDir));
            } catch (IOException e) {
                e.printStackTrace();
                ToastHelper.getInstance().show(getString(R.string.common_saveimage_fail));
            }
            LoadingDialog.dismiss();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            ToastHelper.getInstance().show(getString(R.string.common_saveimage_fail));
            LoadingDialog.dismiss();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            LoadingDialog.show(ACT_MyViewPager.this, getString(R.string.common_saveimage_saveing));
        }
    };

}
