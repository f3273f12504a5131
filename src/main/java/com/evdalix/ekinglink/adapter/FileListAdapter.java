/*
 * Shows a list of files, one ListView row each, with the file name and an icon picked from the
 * name's extension through FileUtil2 and FileOpenUtil. A null file list behaves as empty: getCount
 * returns 0, getFileAt and getItem return null, and getItemId returns -1.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.util.FileOpenUtil;
import com.evdalix.ekinglink.util.ViewHolderUtils;

import java.io.File;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
    private Context context;
    private List<File> files;

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than the files.
        return this.files == null ? -1 : (long) position;
    }

    public Object getItem(int position) {
        return getFileAt(position);
    }

    public FileListAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    public int getCount() {
        return this.files == null ? 0 : this.files.size();
    }

    public File getFileAt(int position) {
        return this.files == null ? null : this.files.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.files == null) {
            return null;
        }
        View root;
        // A recycled row is reused, and a new one is inflated with no parent.
        if (convertView == null) {
            root = LayoutInflater.from(this.context).inflate(R.layout.item_file, null);
        } else {
            root = convertView;
        }
        ImageView fileimage = ViewHolderUtils.findViewCached(root, R.id.image_file);
        TextView name = ViewHolderUtils.findViewCached(root, R.id.text_name);
        View line = ViewHolderUtils.findViewCached(root, R.id.layout_line);
        // The separator line shows on every row but the first. For example, position 0 hides it
        // and position 3 shows it. Both branches set it, so a recycled row never keeps the wrong
        // state.
        if (position > 0) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
        File file = this.files.get(position);
        name.setText(file.getName());
        // The icon depends only on the extension of the name, so files with the same extension
        // share an icon.
        fileimage.setImageResource(FileOpenUtil.getFileIconRes(FileUtil2.getFileExtension(file.getName())));
        return root;
    }
}
