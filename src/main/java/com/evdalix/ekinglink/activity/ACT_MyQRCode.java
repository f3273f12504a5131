/*
 * Shows a user's card (avatar, name with a sex icon, company line) and a QR code that encodes the
 * user as a vCard, all taken from a user detail passed in the launching intent. The QR bitmap is
 * sized to the image view's width, falling back to 450 px. Tapping the avatar opens the face image
 * in the image viewer.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.BitmapUtils;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.util.QrCodeUtil;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.ImageUtils;

import java.util.ArrayList;

/**
 * @描述:显示二维码
 */
public class ACT_MyQRCode extends ACT_Base implements View.OnClickListener {

    private View qrCodeLayout;

    private ImageView headImage;

    private ImageView qrCodeImage;

    private TextView nameText;

    private TextView desText;

    private EvdalixUserDetail userDetail;

    private String companyFullName;

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_myqrcode;
    }

    @Override
    protected void onContentViewReady(View view) {
        titleText.setText(getString(R.string.lab_myqrcode));
        headImage = (ImageView) view.findViewById(R.id.image_head);
        qrCodeImage = (ImageView) view.findViewById(R.id.image_qrcode);
        nameText = (TextView) view.findViewById(R.id.text_name);
        desText = (TextView) view.findViewById(R.id.text_des);
        qrCodeLayout = view.findViewById(R.id.layout_qrcode);
        // Replaces the XML layout params: the QR block is fixed at 340 dp tall and placed below
        // layout_qrcode_top.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil2.dip2px(this, 340.0F));
        layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_qrcode_top);
        qrCodeLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        // Without EXTRA_MODE_INFO both fields stay null, and showUserCard leaves every view
        // untouched.
        if (intent.hasExtra("EXTRA_MODE_INFO")) {
            userDetail = (EvdalixUserDetail) intent.getSerializableExtra("EXTRA_MODE_INFO");
            companyFullName = intent.getStringExtra("COMPANYFULLNAME_KEY");
        }
        showUserCard();
    }

    private void showUserCard() {
        if (null != userDetail) {
            nameText.setText(userDetail.getUserName() + " ");
            ImageFillUtils.fillUserDetail(this, headImage, userDetail);
            // Sex "0" gets the female icon; any other value, null included, gets the male icon.
            if ("0".equals(userDetail.getSex())) {
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, BitmapUtils.getDrawableSafe(this, R.drawable.ic_female), null);
            } else {
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, BitmapUtils.getDrawableSafe(this, R.drawable.ic_male), null);
            }
            String displayComppany = userDetail.getDisplayComppany(companyFullName);
            if (TextUtils.isEmpty(displayComppany)) {
                desText.setText("");
            } else {
                desText.setText(displayComppany);
            }
            String qrCodeContents = QrCodeUtil.toVCard(userDetail);
            // The view's width can be 0 before layout, so the fallback of 450 is used; the bitmap
            // is always square.
            int maxWidth = DensityUtil2.getViewWidth(qrCodeImage);
            if (maxWidth <= 0) {
                maxWidth = 450;
            }
            final Bitmap bitmap = QrCodeUtil.createQrBitmap(qrCodeContents, maxWidth, maxWidth);
            qrCodeImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        } else if (v == headImage) {
            // Opens the viewer at index 0 with one-entry lists: the big-size URL as the thumbnail
            // and the original-size URL as the photo.
            if (userDetail != null&&!TextUtils.isEmpty(userDetail.getFaceUrl())) {
                ArrayList<String> photos = new ArrayList<>();
                photos.add(ImageUtils.toOriginalUrl(userDetail.getFaceUrl()));
                ArrayList<String> thumbnailImage = new ArrayList<>();
                thumbnailImage.add(ImageUtils.toBigUrl(userDetail.getFaceUrl()));
                ActivityNavigator.openImageViewer(this, thumbnailImage, photos, 0);

            }
        }
    }
}
