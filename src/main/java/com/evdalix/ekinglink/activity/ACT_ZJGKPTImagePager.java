/*
 * Full-screen, swipeable, zoomable viewer for the images attached to one chat message. loadData
 * looks up the message by the id in the intent, copies its attachment image list into images and
 * shows the message text as a caption. The open-attachment buttons appear only when the attachment
 * has an id. If any image file is missing locally, a batch download runs. When it finishes, the
 * new attachment data is stored on the message and saved, and images is refilled in place so the
 * adapter, which holds the same list, redraws every page. Tapping a photo fades the title bar and
 * caption out or back in.
 */
package com.evdalix.ekinglink.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.chat.ZipDownloadClickListener;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.zjpt.download.ZjptImageBatchDownloader;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.HackyViewPager;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.im.dao.MessageDao;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.AttachmentEntity;
import com.im.javabean.message.ChatAttachmentData;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏显示图片的Activity（图片缩放功能）
 *
 */
public class ACT_ZJGKPTImagePager extends ACT_Base implements View.OnClickListener {

    /**
     * The layout view is cast to HackyViewPager, but only ViewPager methods are used on it.
     */
    private ViewPager pager;

    /**
     * The same list object is held by ImagePagerAdapter; the download callback clears and refills
     * this list so the adapter sees new data without being recreated.
     */
    private ArrayList<ImageInfo> images;

    private TextView pageNumberView;
    private TextView captionText;
    private View titleLayout;
    private View textContainer;
    private ImageView backButton;
    private ImageView openButton;
    private View openTextButton;
    private ChatAttachmentData chatData;


    private ImMessage message;

    /**
     * Whether the title bar and caption are showing; toggleChrome flips it as soon as the
     * animations start, not when they end.
     */
    private boolean titleVisible = true;


    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_zjgkpt_image_page;
    }

    @Override
    protected void onContentViewReady(View view) {
        // The base title bar is hidden because this screen has its own title layout with a back
        // button.
        titleRoot.setVisibility(View.GONE);

        openButton = (ImageView) findViewById(R.id.image_open);
        backButton = (ImageView) findViewById(R.id.iamge_zjpt_back);
        pager = (HackyViewPager) findViewById(R.id.view_pager);
        pageNumberView = (TextView) findViewById(R.id.textview_pagenum);
        captionText = (TextView) findViewById(R.id.page_content);
        titleLayout = findViewById(R.id.layout_zjpt_title);
        textContainer = findViewById(R.id.layout_text_content);
        openTextButton = findViewById(R.id.text_open);
    }

    @Override
    protected void bindListeners() {
        openButton.setOnClickListener(this);
        openTextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();

        // Page to open at, taken from "extra_look_current_pic" and 0 if the extra is missing.
        int currentIndex = intent.getIntExtra(
                "extra_look_current_pic", 0);

        images = new ArrayList<>();

        // Without the message-id extra, images stays empty and the pager has no pages.
        if (intent.hasExtra("ETR_STR_MSG_ID")) {
            message = MessageDao.getMessageById(intent.getStringExtra("ETR_STR_MSG_ID"));

            // An id with no stored message closes the screen and returns before the pager is set
            // up.
            if (message == null) {
                onBackPressed();
                return;
            }

            ChatUserData userData = message.getChatUserData();
            if (userData != null && userData instanceof ChatAttachmentData) {
                chatData = ((ChatAttachmentData) userData);
                images.addAll(((ChatAttachmentData) userData).getImages());
                // Button visibility depends only on whether the attachment id is empty; if the
                // user data is not attachment data, the buttons keep the visibility the layout
                // gives them.
                if (TextUtils.isEmpty(chatData.getAttachmentId())) {
                    openButton.setVisibility(View.GONE);
                    openTextButton.setVisibility(View.GONE);
                } else {
                    openButton.setVisibility(View.VISIBLE);
                    openTextButton.setVisibility(View.VISIBLE);
                }
            }

            ChatAddInfo addInfo = message.getChatAddInfo();
            if (addInfo != null && addInfo instanceof TextMessageBody) {
                String content = ((TextMessageBody) addInfo).getText();
                captionText.setText(content);
            }
        }

        // A start index past the end is clamped to the last page; for example, index 5 with 3
        // images opens index 2, shown as 3/3.
        if (currentIndex >= images.size())
            currentIndex = images.size() - 1;

        // 显示消息图片
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, images);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);
        pager.setOnPageChangeListener(new PageChangeListener());
        // The page listener is attached after setCurrentItem, so the counter for the first page is
        // set here directly.
        updatePageNumber(currentIndex);

        loadAttachments();
    }


    /**
     * Starts a download only if at least one image's local file is missing, and the scan stops at
     * the first missing file. Nothing happens when the message or attachment data is absent or the
     * image list is null or empty.
     */
    private void loadAttachments() {
        if (message != null && chatData != null) {
            List<ImageInfo> images = chatData.getImages();
            if (images != null && images.size() > 0) {
                boolean needDownload = false;

                for (ImageInfo info : images) {
                    if (!FileUtil2.exists(info.getLocalFilePath())) {
                        needDownload = true;
                        break;
                    }
                }

                if (needDownload) {
                    // The downloader gets the attachment data and message id; only onFinished acts
                    // on the outcome, and progress and failure callbacks do nothing.
                    ZjptImageBatchDownloader downloader = new ZjptImageBatchDownloader(this, chatData, message.getMsgId());
                    downloader.setListener(new ZjptImageBatchDownloader.ProgressListener() {
                        @Override
                        public void onProgress(int status, int current, int total) {

                        }

                        @Override
                        public void onFinished(int status, int current, int total, AttachmentEntity attachment) {
                            try {
                                // On completion the message's user data is replaced with the
                                // downloaded attachment and saved with notification, then the
                                // shown list is rebuilt. Any exception in this block is swallowed,
                                // so the pages already shown stay as they were.
                                message.setChatUserData(attachment.toChatAttachmentUserData());
                                MessageDao.saveMessageAndNotify(message, true);
                                ACT_ZJGKPTImagePager.this.images.clear();
                                ACT_ZJGKPTImagePager.this.images.addAll(chatData.getImages());
                                // Every page is rebuilt, not only the visible one, because
                                // getItemPosition returns POSITION_NONE.
                                pager.getAdapter().notifyDataSetChanged();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(int status, int current, int total) {

                        }
                    });
                    downloader.start();
                }
            }
        }
    }

    private void toggleChrome() {
        // Hiding fades both views over 500 ms and sets each to GONE only when its fade ends.
        // Showing sets each to VISIBLE when its fade starts, so the fade-in can be seen, and no
        // duration is set, so the library default applies.
        if (titleVisible) {
            YoYo.with(Techniques.FadeOut).duration(500).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    textContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }
            }).playOn(textContainer);

            YoYo.with(Techniques.FadeOut).duration(500).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    titleLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }
            }).playOn(titleLayout);
        } else {
            YoYo.with(Techniques.FadeIn).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    textContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }
            }).playOn(textContainer);

            YoYo.with(Techniques.FadeIn).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    titleLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }
            }).playOn(titleLayout);
        }

        titleVisible = !titleVisible;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iamge_zjpt_back) {
            onBackPressed();

        } else if (viewId == R.id.image_open || viewId == R.id.text_open) {

            // The open icon and the open text both go through ZipDownloadClickListener with this
            // message's attachment data and id, passing false as its last argument.
            new ZipDownloadClickListener(this, chatData, message.getMsgId(), false).onClick(v);
            LifecycleTracker.reportEvent("打开附件", "");

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void updatePageNumber(int index){
        try {
            // Shows a 1-based counter; index 0 with 3 images reads "1/3". Any exception here is
            // printed and the text is left unchanged.
            pageNumberView.setText((index + 1) + "/" + images.size());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updatePageNumber(position);
        }
    }

    /**
     * Builds a page on demand for each position; each page is a PhotoView added to the container
     * at full size, and tapping it toggles the title bar and caption.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<ImageInfo> imageList;

        public ImagePagerAdapter(Context context, ArrayList<ImageInfo> list) {
            this.context = context;
            this.imageList = list;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        public View createPage(ViewGroup container, int position){
            final PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    toggleChrome();
                }
            });

            // Pages load from the image's local path: an empty path shows only the default
            // drawable, and otherwise the file is loaded with that same drawable as placeholder.
            String url = imageList.get(position).getLocalFilePath();
            if(!TextUtils.isEmpty(url)) {
                new ImageFill(context)
                        .setUrl(url)
                        .setPlaceholders(R.drawable.default_weibo_image)
                        .into(photoView);
            }else{
                new ImageFillUtils(context).setResId(R.drawable.default_weibo_image).into(photoView);
            }

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // which is how downloaded images replace the placeholders.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so a page matches its object only by
            // identity.
            return view == object;
        }

    }
}
