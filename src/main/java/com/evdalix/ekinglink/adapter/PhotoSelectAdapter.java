/*
 * Shows one folder's images in grid cells and lets the user toggle each one's selection. Chosen
 * full folder-plus-name paths are kept in a static list shared by every instance, so picks made in
 * one folder remain when another folder's adapter is shown. The number of selections is capped at
 * ACT_Choose_PhotoMain.selectCount.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Choose_PhotoMain;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.widget.BaseListAdapter;
import com.evdalix.ekinglink.widget.ViewHolder;

import java.util.LinkedList;
import java.util.List;

public class PhotoSelectAdapter extends BaseListAdapter<String> {

    public static List<String> selectedPaths = new LinkedList<>();
    private String folder;

    public PhotoSelectAdapter(Context context, List<String> mImgs, int itemLayoutId, String folder) {
        super(context, mImgs, itemLayoutId);
        this.folder = folder;
    }

    @Override
    public void convert(ViewHolder helper, final String path) {
        // The placeholder, the unselected mark and the colour filter are reset first, since the
        // ViewHolder may come from a cell that showed a selected image.
        helper.setImageResource(R.id.id_item_image, R.drawable.choose_pictures_no);
        helper.setImageResource(R.id.id_item_select, R.drawable.choose_picture_unselected);
        helper.loadImage(R.id.id_item_image, folder + "/" + path);
        final ImageView imageView = (ImageView) helper.findView(R.id.id_item_image);
        final ImageView selectView = (ImageView) helper.findView(R.id.id_item_select);
        imageView.setColorFilter(null);

        // add listener
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPaths.contains(folder + "/" + path)) {
                    selectedPaths.remove(folder + "/" + path);
                    selectView.setImageResource(R.drawable.choose_picture_unselected);
                    imageView.setColorFilter(null);
                } else {
                    // Example: with selectCount 9 and nine paths already stored, tapping a tenth
                    // image only shows a toast and changes nothing.
                    if (selectedPaths.size() >= ACT_Choose_PhotoMain.selectCount) {
                        ToastHelper.getInstance().showToast("一次最多选择" + ACT_Choose_PhotoMain.selectCount + "张图片");
                        return;
                    }

                    selectedPaths.add(folder + "/" + path);
                    selectView.setImageResource(R.drawable.choose_pictures_selected);
                    // A semi-transparent black filter dims the selected image.
                    imageView.setColorFilter(Color.parseColor("#77000000"));
                }

            }
        });

        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (selectedPaths.contains(folder + "/" + path)) {
            // Paths that are already chosen get the selected mark and the dimming again each time
            // the cell is rebound.
            selectView.setImageResource(R.drawable.choose_pictures_selected);
            imageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }

}
