/*
 * Binds a list of bitmaps to a grid or list, one image view per cell. The list is held in a static
 * field, so every adapter instance reads the list given to the most recent constructor call.
 * getCount, getItem and getView all index that shared list by position.
 */
package com.evdalix.ekinglink.widget.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;

import java.util.ArrayList;

/**
 * 表情适配
 */
public class EmotionAdapter extends BaseAdapter {
    /**
     * Static, so each constructor call replaces the list for every existing adapter; a null list
     * makes getCount throw NullPointerException.
     */
    private static ArrayList<Bitmap> bitmaps;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getBitmap(position);
    }

    public EmotionAdapter(Context context, ArrayList<Bitmap> bitmaps) {
        inflater = LayoutInflater.from(context);
        EmotionAdapter.bitmaps = bitmaps;
    }

    /**
     * Reuses convertView and its tagged holder, so the image view is looked up only once.
     * Exceptions and out-of-memory errors while inflating or binding are logged and the current
     * convertView is returned, or an empty view if inflation failed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Read before the try block, so a position outside the list throws
        // IndexOutOfBoundsException out of getView instead of being caught below.
        Bitmap bitmap = getBitmap(position);
        try {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_emotion, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_emotion);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (convertView == null) {
            convertView = new View(parent.getContext());
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    public Bitmap getBitmap(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    static class ViewHolder {
        ImageView imageView;
    }

}
