/*
 * Runs as a popup-style activity that offers taking a photo or picking one from the album, or, in
 * alert mode, deleting instead. The choice goes back to the caller as an integer under
 * actionFlagKey in a RESULT_OK intent. Cancel and taps outside the popup close it without setting
 * a result.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_BaseRecord;

public class ACT_SelectPicPopupWindow extends ACT_BaseRecord implements View.OnClickListener {
    /**
     * Result extra key. Its values are 2 for take photo, 1 for pick from album, and 3 for delete
     * in alert mode.
     */
    public static String actionFlagKey = "ACTION_FLAG";

    private Button takePhotoButton, pickPhotoButton, cancelButton;
    private Intent intent;
    private LinearLayout popLayout;
    /**
     * Read from EXTRA_ISALERT. When true, only the delete (reused pick) button and cancel are
     * shown.
     */
    private boolean isAlert = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_picpop_alert_dialog);
        intent = getIntent();
        isAlert = intent.getBooleanExtra("EXTRA_ISALERT", false);
        takePhotoButton = (Button) this.findViewById(R.id.btn_take_photo);
        pickPhotoButton = (Button) this.findViewById(R.id.btn_pick_photo);
        cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        popLayout = (LinearLayout) findViewById(R.id.pop_layout);
        // setAlpha works on a 0–255 scale, so 150 makes the popup background partly transparent.
        popLayout.getBackground().setAlpha(150);
        // A view with a click listener consumes its touches, so taps on the popup never reach
        // onTouchEvent, which would close it.
        popLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        cancelButton.setOnClickListener(this);
        pickPhotoButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);

        if (isAlert) {
            takePhotoButton.setVisibility(View.GONE);
            pickPhotoButton.setText("删除");
        } else {
            takePhotoButton.setVisibility(View.VISIBLE);
            pickPhotoButton.setText("从相册选择");
        }
        setGestureEnabled(false);
    }

    //触摸弹窗以外区域时关闭
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No setResult is called here, so the caller gets Android's default RESULT_CANCELED.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_take_photo) {
            // The result reuses the launching intent, so any extras the caller sent also come back
            // with the flag.
            intent.putExtra(actionFlagKey, 2);
            setResult(RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.btn_pick_photo) {
            // In alert mode the same button means delete, so it returns 3 instead of 1.
            if (isAlert) {
                intent.putExtra(actionFlagKey, 3);
            } else {
                intent.putExtra(actionFlagKey, 1);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.btn_cancel) {
            finish();
        }
    }
}
