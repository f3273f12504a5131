/*
 * Popup list of folders. Each row shows the folder name, an image loaded from the folder's first
 * image path, and its image count with 张 appended. Tapping a row hands that folder's FileInfo to
 * the registered listener. The base class supplies context, items and findView. initView must run
 * before initListener, because initListener attaches to the ListView that initView finds. The
 * listener is read only at tap time, so it can be set after construction.
 */
package com.evdalix.ekinglink.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdalix.ekinglink.R;

import java.util.List;

public class DirectoryPopup extends BasePopupWindow<FileInfo> {
    private OnDirSelectListener dirListener;
    private ListView listView;

    public DirectoryPopup(int width, int height, List<FileInfo> list, View v) {
        super(v,width, height, true, list);


    }

    @Override
    public void initView() {
        listView=(ListView) findView(R.id.id_list_dir);
        // The adapter and the click handler both index the same items list, so a tapped position
        // maps straight to the row's FileInfo.
        listView.setAdapter(new BaseListAdapter<FileInfo>(context, items, R.layout.choose_list_dir_item) {
            @Override
            public void convert(ViewHolder holder, FileInfo file) {
                holder.setText(R.id.id_dir_item_name, file.getFileName());
                // The image path passed to the loader is the value of getFirstImagePath().
                holder.loadImage(R.id.id_dir_item_image, file.getFirstImagePath());
                holder.setText(R.id.id_dir_item_count, file.getImageCount()+"张");
            }
        });

    }

    @Override
    protected void setParams(Object... params) {

    }

    public void setOnDirSelectListener(OnDirSelectListener listener) {
        dirListener = listener;
    }

    @Override
    public void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, taps do nothing and raise no error.
                if (dirListener != null) {
                    dirListener.onDirSelected(items.get(position));
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    public interface OnDirSelectListener {
        void onDirSelected(FileInfo fileInfo);
    }
}
