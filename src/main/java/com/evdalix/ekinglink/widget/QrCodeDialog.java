/*
 * Dialog that shows a user card: the name with a sex icon, the phone number, an avatar and a QR
 * code of the user's vCard text. The theme constructor sets the layout and finds the views. The
 * user-detail constructor calls it first and then binds the data, so the views exist before they
 * are filled.
 */
package com.evdalix.ekinglink.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.util.QrCodeUtil;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;

import org.xutils.common.util.DensityUtil;

/**
 *
 * 类说明：生成二维码的dialog
 */
public class QrCodeDialog extends Dialog {

    private ImageView qrImage;
    private TextView cardName;
    private ImageView userImage;
    private TextView userPhone;

    private Context context;

    public QrCodeDialog(Context context, EvdalixUserDetail userDetail) {
        this(context, R.style.QRDialog);
        this.context = context;
        bindUserDetail(userDetail);
    }

    public QrCodeDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(R.layout.common_qr_dialog);
        this.context = context;
        qrImage = (ImageView) findViewById(R.id.qr_img);
        cardName = (TextView) findViewById(R.id.card_name);
        userImage = (ImageView) findViewById(R.id.user_image);
        userPhone = (TextView) findViewById(R.id.user_phone);
    }

    /**
     * With a null detail the views stay as inflated. An empty phone hides the phone view. A
     * trailing space is appended to the name shown.
     */
    private void bindUserDetail(EvdalixUserDetail userDetail) {
        if (userDetail != null) {
            if (TextUtils.isEmpty(userDetail.getPhone())) {
                userPhone.setVisibility(View.GONE);
            } else {
                userPhone.setText(userDetail.getPhone());
            }
            cardName.setText(userDetail.getUserName() + " ");
            ImageFillUtils.fillUserDetail(context, userImage, userDetail);
            // Sex "0" puts the female icon to the right of the name and "1" the male icon, each
            // with 8 dip padding; any other value, including null, clears all compound drawables.
            if (TextUtils.equals(userDetail.getSex(), "0")) {
                Drawable female = context.getResources().getDrawable(R.drawable.ic_female);
                // setCompoundDrawables draws nothing without bounds, so each icon is sized to its
                // own minimum width and height.
                female.setBounds(0, 0, female.getMinimumWidth(), female.getMinimumHeight());
                cardName.setCompoundDrawables(null, null, female, null);
                cardName.setCompoundDrawablePadding(DensityUtil.dip2px(8));
            } else if (TextUtils.equals(userDetail.getSex(), "1")) {
                Drawable male = context.getResources().getDrawable(R.drawable.ic_male);
                male.setBounds(0, 0, male.getMinimumWidth(), male.getMinimumHeight());
                cardName.setCompoundDrawables(null, null, male, null);
                cardName.setCompoundDrawablePadding(DensityUtil.dip2px(8));
            } else {
                cardName.setCompoundDrawables(null, null, null, null);
            }
            String vcardString = QrCodeUtil.toVCard(userDetail);
            // When the reported width is 0 or less, a 240 dip size is used instead. The same value
            // is passed as width and height, so the bitmap is always square.
            int size = DensityUtil2.getViewWidth(qrImage);
            if (size <= 0)
                size = DensityUtil.dip2px(240);
            Bitmap bitmap = QrCodeUtil.createQrBitmap(vcardString, size, size);
            qrImage.setImageBitmap(bitmap);
        }
    }
}
