/*
 * Shows a user's card in a popup: a serialized user detail and a company name come from the
 * launching intent, and the screen fills in the name, avatar, gender icon and company line, then
 * draws a vCard QR code for that user. onCreate sets the layout and calls initViews, which finds
 * the views, reads the extras and calls showUserInfo. An exception anywhere in that chain is
 * printed, not rethrown, so the popup stays open with whatever was filled. Any touch delivered to
 * the activity closes it with no transition.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.BitmapUtils;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.common.activity.ACT_BaseRecord;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.util.QrCodeUtil;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.anim.TransitionType;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;

public class ACT_UserPopupQRCode extends ACT_BaseRecord {

    private ImageView headImageView;
    private ImageView qrCodeImageView;
    private TextView nameTextView;
    private TextView descTextView;

    /**
     * Stays null when the intent has no EXTRA_MODE_INFO extra, and then showUserInfo leaves every
     * view as the layout defines it.
     */
    private EvdalixUserDetail userDetail;
    private String companyFullName;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_userqrcode);

        // A failed cast of the extra or a failure while drawing the QR code is only logged, and
        // the popup stays open partly filled.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        headImageView = findViewById(R.id.image_head);
        qrCodeImageView = findViewById(R.id.image_qrcode);
        nameTextView = findViewById(R.id.text_name);
        descTextView = findViewById(R.id.text_des);

        Intent intent = getIntent();
        // The company name is read only alongside the user detail, so it stays null whenever that
        // extra is missing.
        if (intent.hasExtra("EXTRA_MODE_INFO")) {
            userDetail = (EvdalixUserDetail)intent.getSerializableExtra("EXTRA_MODE_INFO");
            companyFullName = intent.getStringExtra("COMPANYFULLNAME_KEY");
        }

        showUserInfo();
    }

    private void showUserInfo() {
        if (userDetail != null) {
            // A space is appended after the name, ahead of the gender drawable set on the right
            // just below.
            nameTextView.setText(userDetail.getUserName() + " ");
            ImageFillUtils.fillUserDetail(this, headImageView, userDetail);

            // A sex value of "0" picks the female icon. Any other value, including null, picks the
            // male icon.
            if ("0".equals(userDetail.getSex())) {
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    BitmapUtils.getDrawableSafe(this, R.drawable.ic_female), null);
            } else {
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    BitmapUtils.getDrawableSafe(this, R.drawable.ic_male), null);
            }

            String company = userDetail.getDisplayComppany(companyFullName);
            // A null or empty company string clears the description line.
            if (TextUtils.isEmpty(company)) {
                descTextView.setText("");
            } else {
                descTextView.setText(company);
            }

            String vcardText = QrCodeUtil.toVCard(userDetail);

            // When the helper reports zero or a negative width, a fixed 450 px size is used
            // instead.
            int width = DensityUtil2.getViewWidth(qrCodeImageView);
            if (width <= 0) {
                width = 450;
            }
            // The same value is passed as width and height, so the QR bitmap is always square, for
            // example 450x450 with the fallback size.
            Bitmap bitmap = QrCodeUtil.createQrBitmap(vcardText, width, width);

            qrCodeImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Every touch event that reaches the activity, including down, move and up, finishes it.
     * Returning true consumes the event.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        ActivityNavigator.finishWithAnim(this, TransitionType.NONE);
        return true;
    }
}
