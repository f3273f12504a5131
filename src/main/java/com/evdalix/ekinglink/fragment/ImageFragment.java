/*
 * Shows one drawable as a centered image at nine tenths of the screen width, and reports touches
 * on the root view through TouchListener. newInstance sets the image and the listener on the new
 * fragment, and onCreateView applies them.
 */
package com.evdalix.ekinglink.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;

public class ImageFragment extends Fragment {

    private int drawableID;
    private ImageView imageView;
    private View rootView;


    /**
     * Told of touch events that reach the root view.
     */
    interface TouchListener{
        void onTouched();
    }

    private TouchListener touchListener;

    /**
     * 实例化ImageFragment
     */
    public static final ImageFragment newInstance(DialogFragment hostDialog, int drawableId, TouchListener touchListener) {
        ImageFragment fragment = new ImageFragment();
        fragment.drawableID = drawableId;
        fragment.touchListener = touchListener;
        return fragment;
    }

    /**
     * 创建ImageFragment实例返回视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_phone_hint_item, container, false);

        rootView = view.findViewById(R.id.layout_dialog_root);
        imageView = (ImageView) view.findViewById(R.id.img_item);
        //读取当前需要显示图片的ID
        imageView.setImageResource(drawableID);
        // The width is 0.9 of the screen width, e.g. 972 pixels on a 1080-pixel screen; the height
        // wraps the image, which stays centered.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (DensityUtil2.getScreenWidth(getActivity())*0.9), RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(lp);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    touchListener.onTouched();
                }
                // Returning false does not consume the touch, so it still reaches the root's own
                // touch handling.
                return false;
            }
        });

        // A click listener makes the image clickable, so it consumes touches on itself rather than
        // leaving them to its parents.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return view;
    }
}
