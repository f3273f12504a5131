/*
 * Shows a QR code popup that closes on any touch. With a user detail in the intent, it renders
 * that user's vCard as a 450 by 450 QR bitmap and fills the avatar view from the user's face URL
 * and name. Without one, it shows a fixed image on white and hides the avatar view.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_BaseRecord;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.util.QrCodeUtil;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.anim.TransitionType;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;

public class ACT_PopupQRCode extends ACT_BaseRecord {

    private ImageView qrCodeImage;
    private CompositionAvatarView logoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_qrcode_popup);
        try {
            initViews();
            // Errors while building the views are printed, and the popup stays open.
            setGestureEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        qrCodeImage = (ImageView) findViewById(R.id.image_qrcode);
        logoView = (CompositionAvatarView) findViewById(R.id.image_qrcode_logo);
        Intent intent = getIntent();
        if (intent.hasExtra("EXTRA_MODE_INFO")) {
            EvdalixUserDetail userDetail = (EvdalixUserDetail) intent.getSerializableExtra("EXTRA_MODE_INFO");
            showQrCode(QrCodeUtil.toVCard(userDetail), userDetail.getFaceUrl(), userDetail.getUserName());
        } else {
            qrCodeImage.setBackgroundColor(getResources().getColor(R.color.white));
            qrCodeImage.setImageResource(R.drawable.img_aboutus_downloadpath);
            logoView.setVisibility(View.GONE);
        }
    }

    /**
     * The QR bitmap is requested at a fixed 450 by 450 size whatever the screen size.
     */
    public void showQrCode(String qrContent, String faceUrl, String userName) {
        int MAX_WIDTH = 450;
        int MAX_HEIGHT = 450;

        Bitmap bitmap = QrCodeUtil.createQrBitmap(qrContent, MAX_WIDTH, MAX_HEIGHT);
        ImageFillUtils.fillUrlWithName(this, logoView, faceUrl, userName);
        qrCodeImage.setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity, not taken by a child view, closes it with no
        // transition and is reported as consumed.
        ActivityNavigator.finishWithAnim(this, TransitionType.NONE);
        return true;
    }
}
