/*
 * Feeds an AdapterView with rows built from a list of Baidu PoiInfo results, each row showing a
 * place's name and address plus a sign image. getView reuses recycled rows through a ViewHolder
 * stored in the view's tag. setSelectedIndex only stores which row shows the sign, and rows pick
 * that up the next time getView runs for them.
 */
package com.evdalix.cordova.location;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

import org.apache.cordova.R;

public class LocationAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up in getCount
     * and getView.
     */
    private List<PoiInfo> pois;
    private String filterText;


    public LocationAdapter(LayoutInflater inflater, List<PoiInfo> pois) {
        this.pois = pois;
        this.inflater = inflater;
    }

    /**
     * Caches the three child views found in one inflated row, so a recycled row skips the
     * findViewById lookups.
     */
    private class ViewHolder {
        TextView nameView;
        TextView addressView;
        ImageView signView;
    }


    /**
     * -1 means no row is selected; any other value is the position whose sign image is shown.
     */
    private int selectedIndex = -1;

    public  void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
    }



    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder =null;
        // A null convertView means there is no recycled row, so one is inflated and its holder is
        // stored as the tag; otherwise the tag set here is read back.
        if(convertView== null ){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.light_view_location_info,parent,false);
            holder.nameView = (TextView) convertView.findViewById(R.id.text_location_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.text_location_address);
            holder.signView = (ImageView) convertView.findViewById(R.id.image_location_sign);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(pois.get(position).name);
        holder.addressView.setText(pois.get(position).address);

        // With a selection, every row sets the sign's visibility explicitly, visible only at
        // selectedIndex, so a recycled row does not carry over the previous row's state.
        if(selectedIndex != -1 ){
            if(position == selectedIndex){
                holder.signView.setVisibility(View.VISIBLE);
            }else {
                holder.signView.setVisibility(View.INVISIBLE);
            }
        }else{
            if(!TextUtils.isEmpty(filterText)){
                if(pois.get(position).name.equals(filterText) || pois.get(position).address.equals(filterText)){
                    holder.signView.setVisibility(View.VISIBLE);
                }
            }else{
                holder.signView.setVisibility(View.INVISIBLE);
            }
        }

       return convertView;
    }
}
