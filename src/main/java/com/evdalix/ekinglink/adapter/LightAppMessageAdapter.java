/*
 * Shows light-app messages as rows with sender name, logo, content, relative send time and an
 * unread dot. getView reuses the row layout, finds children through ViewHolderUtils.findViewCached
 * and sets every child on each bind, so nothing carries over from the message a recycled row
 * showed before. A null list yields zero rows, a null view and an item id of -1.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.im.cache.MessageStatus;
import com.evtavia.javabean.LightAppMessage;

import java.util.List;

public class LightAppMessageAdapter extends BaseAdapter {
    private Context context;
    private List<LightAppMessage> messages;

    public LightAppMessageAdapter(Context context, List<LightAppMessage> messages) {
        this.context = context;
        this.messages = messages;
    }
    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    public LightAppMessage getMessage(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return messages == null ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(messages == null) {
            return null;
        }
        // The layout is inflated on first use only; later binds reuse the passed view.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lightappmsg, null);
        }

        TextView text_des=ViewHolderUtils.findViewCached(convertView, R.id.text_des);
        TextView text_time=ViewHolderUtils.findViewCached(convertView, R.id.text_time);
        TextView text_count=ViewHolderUtils.findViewCached(convertView, R.id.text_count);
        View layout_line=ViewHolderUtils.findViewCached(convertView, R.id.layout_line);
        View red_point=ViewHolderUtils.findViewCached(convertView, R.id.image_msg_red_point);
        // A divider line shows above every row except the first, so the list starts without a
        // line.
        if(position > 0) {
            layout_line.setVisibility(View.VISIBLE);
        } else {
            layout_line.setVisibility(View.GONE);
        }
        LightAppMessage bean = messages.get(position);
        // The unread dot shows only when the status equals the RECEIVEUNREAD code. INVISIBLE
        // rather than GONE keeps its space reserved, so read and unread rows line up alike.
        if(bean.getStatus()== MessageStatus.RECEIVEUNREAD.getCode()){
            red_point.setVisibility(View.VISIBLE);
        }else{
            red_point.setVisibility(View.INVISIBLE);
        }
        text_des.setText(bean.getMsgContent());
        text_time.setText(DateUtils.formatChineseRelativeTime(bean.getSendTime()));
        // The count badge is hidden on every row; nothing in this adapter shows it.
        text_count.setVisibility(View.INVISIBLE);

        ImageView image_head = ViewHolderUtils.findViewCached(convertView, R.id.image_head);
        TextView text_name = ViewHolderUtils.findViewCached(convertView, R.id.text_name);
        text_name.setText(bean.getName());
        // A null or empty logo URL falls back to the icon_todo drawable. Otherwise a new
        // ImageFillUtils loads the URL into the head image.
        if(TextUtils.isEmpty(bean.getLogoUrl())){
            image_head.setImageResource(R.drawable.icon_todo);
        }else {
            ImageFillUtils imageFillUtils = new ImageFillUtils(context);
            imageFillUtils.setUrl(bean.getLogoUrl())
                    .into(image_head);
        }
        return convertView;
    }
}
