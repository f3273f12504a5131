/*
 * Feeds a RecyclerView a mixed list of section headers, app items, "more" entries and anything
 * else, and maps each object to one of four view types. The framework's create and bind calls go
 * to createHolder, bindItem and bindPayload, and all three read the shared items list by position.
 * updateDownloadStatus finds an item by bean id and posts a "downloadstatus" payload. bindPayload
 * then refreshes only that item's progress bar through MainServiceItemBinder rather than rebinding
 * the whole cell.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.listdatabinding.MainServiceItemBinder;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.javabean.MoudleSectionBean;
import com.evdalix.ekinglink.util.ItemViewHolder;
import com.evdalix.ekinglink.util.ViewHolderUtils;

import java.util.List;

public class AppGridAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Object> items;
    private MainServiceItemBinder binder;
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((ItemViewHolder) holder, i);
    }

    /**
     * The parms list holds the payloads passed to notifyItemChanged, such as the marker posted by
     * updateDownloadStatus.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List parms) {
        bindPayload((ItemViewHolder) holder, position, parms);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }


    public AppGridAdapter(Context context, List<Object> items) {
        this.items = items;
        this.context = context;
        this.binder = new MainServiceItemBinder();
    }

    /**
     * Returns null only when the list itself is null, while an out-of-range pos still throws from
     * List.get.
     */
    public Object getItemAt(int pos) {
        if (this.items == null) {
            return null;
        }
        return this.items.get(pos);
    }

    /**
     * Type codes are 1 for a section bean, 2 for an ordinary LightAppItem, 4 for a LightAppItem
     * flagged as the more entry, and 3 for anything else, including null entries. createHolder
     * must pick layouts by these same codes.
     */
    public int getItemViewType(int position) {
        Object data = getItemAt(position);
        if (data != null && (data instanceof MoudleSectionBean)) {
            return 1;
        }
        if (data == null || !(data instanceof LightAppItem)) {
            return 3;
        }
        if (((LightAppItem) data).isMoreItem()) {
            return 4;
        }
        return 2;
    }

    /**
     * Any type other than 1, 2 or 3 falls to the final branch, so code 4 gets the more layout only
     * through that else.
     */
    public ItemViewHolder createHolder(ViewGroup viewGroup, int type) {
        View convertView;
        if (type == 1) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_app_title, viewGroup, false);
        } else if (type == 3) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_app_empty, viewGroup, false);
        } else if (type == 2) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_app_grid, viewGroup, false);
        } else {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_app_more, viewGroup, false);
        }
        return new ItemViewHolder(convertView);
    }

    public void bindPayload(ItemViewHolder holder, int position, List parms) {

        // Reads items without checking the list for null. Binding happens only for positions below
        // getItemCount, which is 0 when the list is null.
        Object data = this.items.get(position);
        if (data == null || !(data instanceof LightAppItem)) {
            super.onBindViewHolder(holder, position, parms);
            return;
        }

        LightAppItem websiteItem = (LightAppItem) data;
        // Only a first payload equal to "downloadstatus" takes the partial path. An empty or null
        // payload list, or any other marker, goes to the superclass, which forwards to the
        // two-argument bind and so to bindItem.
        if (parms == null || parms.isEmpty() || !parms.get(0).equals("downloadstatus")) {
            super.onBindViewHolder(holder, position, parms);
        } else {
            this.binder.updateServiceProgressBar(holder.getContentView(), websiteItem);
        }
    }

    public void bindItem(ItemViewHolder holder, int position) {
        Object data = this.items.get(position);
        if (data == null || !(data instanceof LightAppItem)) {
            TextView tvtitle;
            View viewline;
            if (data == null || !(data instanceof MoudleSectionBean)) {
                return;
            }
            tvtitle = (TextView) ViewHolderUtils.findViewCached(holder.getContentView(), R.id.text_app_king_title);
            viewline = ViewHolderUtils.findViewCached(holder.getContentView(), R.id.view_space);
            // The divider above a header is hidden only on row 0, so the list starts without a
            // leading line.
            if (position == 0) {
                viewline.setVisibility(View.GONE);
            } else {
                viewline.setVisibility(View.VISIBLE);
            }
            MoudleSectionBean bean = (MoudleSectionBean) data;
            // An unselected section keeps its row and divider but hides the title text.
            if (bean.isSelected()) {
                tvtitle.setVisibility(View.VISIBLE);
                tvtitle.setText(bean.getName());
                return;
            } else {
                tvtitle.setVisibility(View.GONE);
                return;
            }
        }
        LightAppItem item = (LightAppItem) data;
        // The more entry only forces its label visible and gets no item data.
        if (!item.isMoreItem()) {
            this.binder.bindServiceItem(this.context, holder.getContentView(), item, true);
        } else {
            ((TextView) ViewHolderUtils.findViewCached(holder.getContentView(), R.id.text_app_kind_more)).setVisibility(View.VISIBLE);
        }
    }

    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public void updateDownloadStatus(String id) {
        try {
            // The loop stops at the first match, so with duplicate ids only the earliest position
            // is refreshed. Any exception, such as from a null list or a bean with a null id, is
            // caught and printed, and no refresh is posted.
            for (int pos = 0; pos < this.items.size(); pos++) {


                Object data = this.items.get(pos);
                if (data != null && (data instanceof LightAppItem)) {
                    if (((LightAppItem) data).getItemBean().getId().equals(id)) {
                        notifyItemChanged(pos, "downloadstatus");
                        return;
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids are the positions themselves, so an item's id changes when it moves.
     */
    public long getItemId(int position) {
        return position;
    }
}
