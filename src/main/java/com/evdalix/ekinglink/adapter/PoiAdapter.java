/*
 * Lists map search results (Baidu PoiInfo), showing each place's name and address and reusing rows
 * through a holder kept in the view tag. A sign image marks one row: once setSelectedPosition has
 * chosen a position, only that row shows it.
 */
package com.evdalix.ekinglink.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evdalix.ekinglink.R;

import java.util.List;

public class PoiAdapter extends BaseAdapter {

    private List<PoiInfo> pois;
    private LayoutInflater inflater;
    // 高亮文本
    private String highlightText;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    /**
     * Does not refresh the list; the mark moves only when rows are rebound, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public PoiAdapter(LayoutInflater inflater, List<PoiInfo> pois) {
        this.pois = pois;

        this.inflater = inflater;
    }

    public int getCount() {
        return pois.size();
    }

    public Object getItem(int position) {
        return pois.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PoiViewHolder holder;
        if (convertView == null) {
            holder = new PoiViewHolder();

            // Inflating against the parent without attaching applies the row layout's own layout
            // parameters.
            convertView = inflater.inflate(R.layout.light_view_location_info, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.text_location_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.text_location_address);
            holder.signImage = (ImageView) convertView.findViewById(R.id.image_location_sign);
            convertView.setTag(holder);
        } else {
            holder = (PoiViewHolder) convertView.getTag();
        }

        holder.nameView.setText(pois.get(position).name);
        holder.addressView.setText(pois.get(position).address);


        // A chosen position wins over any text match. With selectedPosition 2, row 2 shows the
        // sign and every other row hides it, whatever highlightText holds.
        if (this.selectedPosition != -1) {
            if (position == this.selectedPosition) {
                holder.signImage.setVisibility(View.VISIBLE);
            } else {
                holder.signImage.setVisibility(View.INVISIBLE);
            }
        } else if(!TextUtils.isEmpty(highlightText)) {
            // Needs an exact match on the whole name or address, not a substring.
            if (pois.get(position).name.equals(this.highlightText) || pois.get(position).address.equals(highlightText)) {
                holder.signImage.setVisibility(View.VISIBLE);
            }
        }else{
            // With no selection and no highlight text, no row shows the sign.
            holder.signImage.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class PoiViewHolder {

        TextView nameView;
        TextView addressView;
        ImageView signImage;

    }
}
