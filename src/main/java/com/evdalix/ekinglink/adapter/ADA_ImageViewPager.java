/*
 * Displays a pager of full-screen, zoomable images, one PhotoView per position. Each page shows
 * its thumbnail first and then swaps in the full image. Tapping a page triggers a back press. A
 * long press opens a menu to save the image, forward it, jump to its chat message, or extract a QR
 * code. QR decoding is done once per image URL through QrDecodeTask objects kept in qrTasks, so
 * later long presses reuse the result. The forward and chat-position choices hand the message id
 * back as the activity result.
 */
package com.evdalix.ekinglink.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.StorageUtil;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.QrCodeUtil.QrCodeDecoder;
import com.evdalix.ekinglink.util.QrCodeUtil.QrScanHandler;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ADA_ImageViewPager extends PagerAdapter {

    /**
     * Index-aligned lists: messageIds.get(i) is the message that imageUrls.get(i) belongs to, and
     * getCount follows imageUrls. thumbnailUrls may be null or shorter than imageUrls.
     */
    Activity activity;
    private String saveDir;
    ArrayList<String> imageUrls;
    ArrayList<String> messageIds;
    private ArrayList<String> thumbnailUrls;
    /**
     * Keyed by full image URL and shared by every page, so two pages with the same URL share one
     * decode.
     */
    Map<String, QrDecodeTask> qrTasks = new HashMap<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The returned PhotoView is itself the page key, which isViewFromObject compares by
        // identity and destroyItem removes.
        return createPage(container, position);
    }

    public ADA_ImageViewPager(Activity activity, ArrayList<String> thumbnailUrls, ArrayList<String> imageUrls, ArrayList<String> messageIds) {
        this.activity = activity;
        this.thumbnailUrls = thumbnailUrls;
        this.imageUrls = imageUrls;
        this.messageIds = messageIds;
        // Resolved once here and reused by every later save.
        saveDir = ImageUtils.getImageSaveDir();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    public View createPage(ViewGroup container, int p) {
        PhotoView item = new PhotoView(container.getContext());
        item.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                activity.onBackPressed();
            }
        });
        setLongClickListener(item, p);
        final String imageUrl = imageUrls.get(p);
        final String thumbnailUrl;
        // A missing or short thumbnail list falls back to an empty string, which selects the
        // direct full-image load below.
        if (thumbnailUrls != null && thumbnailUrls.size() > p) {
            thumbnailUrl = thumbnailUrls.get(p);
        } else {
            thumbnailUrl = "";
        }
        if (TextUtils.isEmpty(thumbnailUrl)) {
            new ImageFill(activity).setUrl(imageUrl).setPlaceholders(R.drawable.default_weibo_image).into(item);
        } else {
            // show the thumbnail first, then load the full image
            ImageLoadCallback callback = new ImageLoadCallback(item, imageUrl);
            // The callback loads the full image into the same view whether the thumbnail loads or
            // fails, so the full image is always requested.
            new ImageFill(activity).setUrl(thumbnailUrl).setError(R.drawable.default_weibo_image).setCallback(callback).into(item);
        }

        // The page must be attached to the container before it is returned to the pager.
        container.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return item;
    }

    private void setLongClickListener(PhotoView image, final int imageIndex) {
        image.setOnLongClickListener(new View.OnLongClickListener() {

            // Labels are resolved once per page listener; onItemClick tells actions apart by
            // comparing the tapped text with these strings, so item order does not matter.
            private final String saveText = activity.getString(R.string.common_save);
            private final String forwardText = activity.getString(R.string.common_forward);
            private final String gotoChatText = activity.getString(R.string.goto_chat_position);
            private final String extractQrText = activity.getString(R.string.extract_qrcode_from_image);

            @Override
            public boolean onLongClick(View view) {
                final String imageUrl = imageUrls.get(imageIndex);
                final CommonDialog dialog = new CommonDialog(activity);
                dialog.setButtonsVisible(false);
                AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter's items are the label strings passed to showItemList.
                        String action = (String) parent.getItemAtPosition(position);
                        if (saveText.equals(action)) {
                            String url = imageUrls.get(imageIndex);
                            saveImage(url);
                            LifecycleTracker.reportEvent("保存", "");
                        } else if (forwardText.equals(action) || gotoChatText.equals(action)) {
                            if (forwardText.equals(action)) {
                                LifecycleTracker.reportEvent("转发", "");
                            } else {
                                LifecycleTracker.reportEvent("定位到聊天位置", "");
                            }

                            String messageId = messageIds.get(imageIndex);
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_CHAT_MSG_ID", messageId);
                            // The flag carries the label text itself, so whoever reads the result
                            // tells forward from chat-position by comparing strings.
                            intent.putExtra("EXTRA_CHAT_MSG_FLAG", action);
                            ActivityNavigator.setResultAndFinish(activity, intent);
                        } else if (extractQrText.equals(action)) {
                            QrDecodeTask task = qrTasks.get(imageUrl);
                            if (task != null) {
                                // Passing null does not restart work on an existing task; it only
                                // returns the code decoded so far, which may still be null.
                                final String qrCode = task.decodeQrCode(null);
                                if (!TextUtils.isEmpty(qrCode)) {
                                    QrScanHandler.handleScanResult(activity, qrCode, null);
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                };
                // The menu order is save, forward, optionally extract-QR, then chat position.
                final ArrayList<String> list = new ArrayList<String>();

                list.add(saveText);
                list.add(forwardText);

                // On the first long press for a URL, a task is created and decoding starts. Later
                // presses only read the cached result.
                QrDecodeTask task = qrTasks.get(imageUrl);
                if (task == null) {
                    task = new QrDecodeTask(imageUrl);
                    qrTasks.put(imageUrl, task);
                    // adds the QR entry to the open dialog once decoding has finished
                    String qrCode = task.decodeQrCode(new Runnable() {
                        // Fixed when the Runnable is created, when the list holds only save and
                        // forward, so it is 2. The QR entry therefore lands before the
                        // chat-position entry even though that entry is appended afterwards.
                        private final int insertIndex = list.size();

                        @Override
                        public void run() {
                            // Moves the list and dialog changes onto the UI thread, whatever
                            // thread the decoder callback arrives on.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the menu was closed before decoding finished, nothing is
                                    // added; the next long press picks the result up through the
                                    // else branch.
                                    if (dialog.isShowing()) {
                                        list.add(insertIndex, extractQrText);
                                        dialog.updateItems(list.toArray(new String[list.size()]));
                                    }
                                }
                            });
                        }
                    });
                    // Covers a result that is already set when decodeQrCode returns; otherwise the
                    // entry is added only by the Runnable.
                    if (qrCode != null) {
                        list.add(extractQrText);
                    }
                } else {
                    String qrCode = task.decodeQrCode(null);
                    if (qrCode != null) {
                        list.add(extractQrText);
                    }
                }

                list.add(gotoChatText);
                dialog.showItemList(activity, list.toArray(new String[list.size()]), itemListener);
                return true;
            }
        });
    }

    /**
     * Rejects an empty URL or missing external storage with a toast, then fetches the bitmap into
     * saveCallback, which writes the file.
     */
    final void saveImage(String url) {
        if (TextUtils.isEmpty(url)) {
            ToastHelper.getInstance().show(activity.getString(R.string.common_saveimage_fail));
            return;
        }
        if (!StorageUtil.isExternalStorageMounted()) {
            ToastHelper.getInstance().show(activity.getString(R.string.common_saveimage_nosdcard));
            return;
        }

        ImageFill imagefill = new ImageFillUtils(activity).setUrl(url);
        imagefill.intoTarget(saveCallback);
    }

    /**
     * Kept as a field so the same target stays reachable after saveImage returns.
     */
    private Target saveCallback = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                // Built by plain concatenation, so saveDir has to end with its own separator. The
                // timestamp keeps repeated saves from sharing a name.
                String filePath = saveDir + ImageUtils.getTimeStamp() + ".jpg";
                FileUtil2.saveBitmap(activity, bitmap, filePath);
                ToastHelper.getInstance().show(activity.getString(R.string.common_saveimage_success, saveDir));
            } catch (IOException e) {
                e.printStackTrace();
                ToastHelper.getInstance().show(activity.getString(R.string.common_saveimage_fail));
            }
            // Closes the dialog opened in onPrepareLoad, on both the success and the failure path.
            LoadingDialog.dismiss();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            ToastHelper.getInstance().show(activity.getString(R.string.common_saveimage_fail));
            LoadingDialog.dismiss();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            LoadingDialog.show(activity, activity.getString(R.string.common_saveimage_saveing));
        }
    };


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Thumbnail completion hook: success and error both start the same full-image load into the
     * page's view, and any exception is printed and swallowed.
     */
    public class ImageLoadCallback implements Callback {

        private PhotoView photoView;
        private String imageUrl;

        public ImageLoadCallback(PhotoView photoView, String imageUrl) {
            this.photoView = photoView;
            this.imageUrl = imageUrl;
        }

        @Override
        public void onSuccess() {
            try {
                new ImageFill(activity).setUrl(imageUrl).into(photoView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Exception e) {
            try {
                new ImageFill(activity).setUrl(imageUrl).into(photoView);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Loads one URL's bitmap and decodes a QR code from it once; qrCode stays null until a code is
     * found and stays null if none is.
     */
    class QrDecodeTask {

        private final String url;
        // 1 = not started, 2 = loading/decoding, 3 = finished
        private int state;
        /**
         * Stays null while loading or decoding, and also when no code is found or the load fails.
         */
        private String qrCode;
        // Held in a field because Picasso keeps only a weak reference to targets.
        private Target loadCallback;

        QrDecodeTask(String url) {
            this.url = url;
            state = 1;
            qrCode = null;
        }

        /**
         * Only the first call, while state is 1, starts the load, and only that call's onComplete
         * is kept. Every call returns the current qrCode without waiting.
         */
        String decodeQrCode(final Runnable onComplete) {
            if (state == 1) {
                state = 2;
                loadCallback = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (bitmap != null) {
                            QrCodeDecoder.DecodeCallback decodeCallback = new QrCodeDecoder.DecodeCallback() {
                                @Override
                                public void onDecoded(String result) {
                                    // Set before onComplete runs, so the Runnable already sees the
                                    // decoded value. onComplete is not called on the not-found
                                    // path.
                                    qrCode = result;
                                    if (onComplete != null) {
                                        onComplete.run();
                                    }
                                    state = 3;
                                }

                                @Override
                                public void onNotFound() {
                                    state = 3;
                                }
                            };
                            // The bitmap is handed to the ZXing engine; the result comes back
                            // through decodeCallback.
                            QrCodeDecoder.decodeAsync(QrCodeDecoder.DecodeEngine.ZXING, bitmap, decodeCallback);
                        } else {
                            state = 3;
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        state = 3;
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                ImageFill imagefill = new ImageFillUtils(activity).setUrl(url);
                imagefill.intoTarget(loadCallback);
            }
            return qrCode;
        }
    }

}
