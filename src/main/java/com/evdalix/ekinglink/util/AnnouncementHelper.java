/*
 * Holds one cached announcement and tells subscribers when to show it. showAnnouncement asks
 * KeyboardUtils whether to fetch; if so, fetchAnnouncement runs a SOAP request and reports through
 * AnnouncementCallback. Every path ends in postAnnouncement, which stores a non-null result and
 * posts a "ShowAnnouncement" event. Subscribers can then read getAnnouncement, show it in a
 * blurred overlay with showDetailDialog (which reuses the view from getAnnouncementView), and
 * record its id with saveAnnouncementId.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.AnnouncementApi;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.javabean.Announcement;
import com.evdalix.ekinglink.jiaobiao.Item;
import com.evdalix.ekinglink.request.AnnouncementRequest;
import com.evdalix.ekinglink.widget.blur.MyBlurLayout;

import org.simple.eventbus.EventBus;

public class AnnouncementHelper {

    /**
     * Receives the outcome of fetchAnnouncement; onSuccess may be given null when the reply held
     * nothing to show.
     */
    public interface AnnouncementCallback {
        void onSuccess(Announcement announcement);
        void onFailure();
    }

    private static AnnouncementHelper instance = null;

    public static AnnouncementHelper getInstance() {
        if (instance == null) {
            instance = new AnnouncementHelper();
        }
        return instance;
    }

    /**
     * Set only from a non-null argument in postAnnouncement and never cleared here, so a later
     * failed fetch keeps the older announcement.
     */
    private Announcement announcement = null;
    private TextView contentView;
    /**
     * Inflated once by getAnnouncementView and reused on later calls; contentView points into it.
     */
    public View announcementView;

    public void showAnnouncement(Context context) {
        // When this gate returns false no request is made, but the ShowAnnouncement event is still
        // posted through postAnnouncement(null).
        if (KeyboardUtils.shouldTriggerForced("GetAnnouncement", 300000L, false)) {
            fetchAnnouncement(context, new AnnouncementCallback() {
                @Override
                public void onSuccess(Announcement announcement) {
                    postAnnouncement(announcement);
                }

                @Override
                public void onFailure() {
                    postAnnouncement(null);
                }
            });
        } else {
            postAnnouncement(null);
        }
    }

    /**
     * Both branches post the same event with an empty Item; only a non-null announcement replaces
     * the stored one, so subscribers reading getAnnouncement see the last one received.
     */
    private void postAnnouncement(Announcement announcement) {
        if (announcement != null) {
            this.announcement = announcement;
            EventBus.getDefault().post(new Item(), "ShowAnnouncement");
        } else {
            EventBus.getDefault().post(new Item(), "ShowAnnouncement");
        }
    }

    public Announcement getAnnouncement() {
        return announcement;
    }

    /**
     * The listener is called from SoapRequestTask's listener, and nothing reaches it when the
     * finished request is not an AnnouncementRequest.
     */
    public static void fetchAnnouncement(Context context, final AnnouncementCallback listener) {
        SoapRequest soapRequest = AnnouncementApi.getPublicAnnouncement(context);
        SoapRequestTask requestTask = new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest request) {
                if (request instanceof AnnouncementRequest) {
                    Announcement announcement = ((AnnouncementRequest) request).current;
                    if (announcement != null) {
                        // A title that is non-empty and not the string "0" leads to
                        // onSuccess(null); an empty title or "0" passes the announcement itself
                        // on.
                        if (!TextUtils.isEmpty(announcement.getTitle()) && !announcement.getTitle().equals("0")) {
                            if (listener != null) {
                                listener.onSuccess(null);
                            }
                        } else {
                            if (listener != null) {
                                listener.onSuccess(announcement);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onSuccess(null);
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure();
                }
            }

            // Errors and failures both end in onFailure, so callers cannot tell them apart.
            @Override
            public void onError() {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
        requestTask.start(new AnnouncementRequest(soapRequest, context));
    }

    /**
     * The appear and disappear animators both target R.id.layout_announcement_detail inside the
     * view returned by getAnnouncementView, which is also set as the hover view.
     */
    public void showDetailDialog(Context context, MyBlurLayout blurLayout) {
        // 模糊半径
        blurLayout.setBlurRadius(16);
        // 渐变时长
        blurLayout.setBlurDuration(30L);
        View view = getAnnouncementView(context);
        blurLayout.setHoverView(view);
        // 打开内容详情, 模糊效果显示
        blurLayout.addAppearAnimator(view, R.id.layout_announcement_detail, Techniques.FadeIn, 100L, 0L);
        // 关闭内容详情, 模糊效果消失
        blurLayout.addDisappearAnimator(view, R.id.layout_announcement_detail, Techniques.FadeOut, 100L, 0L);
        blurLayout.showHover();
    }

    public View getAnnouncementView(Context context) {
        if (announcementView == null) {
            announcementView = LayoutInflater.from(context).inflate(R.layout.ui_announment_detail, null);
            contentView= (TextView) announcementView.findViewById(R.id.text_announcement_content);
        }
        // Text is replaced only when there is non-empty content, so otherwise the cached view
        // keeps whatever it showed before.
        if (announcement != null && !TextUtils.isEmpty(announcement.getContent())) {
            contentView.setText(announcement.getContent());
        }
        return announcementView;
    }

    public void saveAnnouncementId(Context context) {
        try {
            // Without a stored announcement nothing is saved and no refresh event is posted.
            if(null != announcement){
                //记录内容显示 id
                PreferenceUtil.putString(context, "ANNOUNCEMENT_ID_KEY", announcement.getId());
                EventBus.getDefault().post("refreshAnnouncement", "refreshAnnouncement");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
