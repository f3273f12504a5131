/*
 * Click listener that opens an image viewer at a chosen position. The constructor copies the given
 * URL lists into its own lists and treats null as empty, so later changes to the caller's lists
 * have no effect here.
 */
package com.evdalix.ekinglink.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片点击类
 */
public class PictureClickListener implements View.OnClickListener {

    private Activity activity;
    private Context context;
    private ArrayList<String> picUrls = new ArrayList<>();
    private ArrayList<String> biggerPicUrls = new ArrayList<>();
    private ArrayList<String> picIds = new ArrayList<>();
    private int currentIndex = 0;
    private boolean fromActivity = false;
    private int requestCode = 0;

    public PictureClickListener(Context context, List<String> picUrls, List<String> biggerPicUrls, int currentIndex) {
        this.context = context;
        if(picUrls != null) {
            this.picUrls.addAll(picUrls);
        }
        if(biggerPicUrls != null) {
            this.biggerPicUrls.addAll(biggerPicUrls);
        }
        this.currentIndex = currentIndex;
    }

    @Override
    public void onClick(View v) {
        // When fromActivity is set, the chat viewer is used, which starts for a result and also
        // passes picIds; otherwise the general viewer opens at currentIndex.
        if(fromActivity){
            ActivityNavigator.openChatImageViewer(activity, picUrls,biggerPicUrls,picIds, currentIndex,requestCode);
        }else {
            ActivityNavigator.openImageViewer(context, picUrls,biggerPicUrls, currentIndex);
        }
    }
}
