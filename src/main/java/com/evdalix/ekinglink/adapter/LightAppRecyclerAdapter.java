/*
 * Backs a RecyclerView that mixes section headers with app cells, choosing a layout per view type.
 * App cells are filled by a shared MainServiceItemBinder, which also holds the edit-mode flag.
 * Full binds go through bindItem. refreshDownloadStatus finds an app by id and posts a
 * "downloadstatus" payload, which bindPayload turns into a progress-bar-only update instead of a
 * full rebind. Delete icons on app cells carry their LightAppItem as a tag, and onClick forwards
 * that item to the registered OnAppClickListener.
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

/**
 * Mixed list of section headers (MoudleSectionBean) and apps (LightAppItem). View types are: 1
 * header, 2 app, 4 app flagged isShowMoreCell, and 3 for anything else, including null.
 */
public class LightAppRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private List<Object> items;
    /**
     * One binder serves every cell, so edit mode set here applies to all app cells on their next
     * bind.
     */
    private MainServiceItemBinder itemBinder;
    private OnAppClickListener listener;

    public LightAppRecyclerAdapter(Context context, List<Object> items) {
        this.items = items;
        this.context = context;

        this.itemBinder = new MainServiceItemBinder();
    }

    public Object getItemAt(int position) {
        if(items == null) {
            return null;
        }
        return items.get(position);
    }

    public void setListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public boolean isEditing() {
        return itemBinder.isEditMode();
    }

    /**
     * Only the binder flag changes here; cells already on screen change only when the host rebinds
     * them.
     */
    public void setEditing(boolean on) {
        itemBinder.setEditMode(on);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItemAt(position);
        if(item != null && item instanceof MoudleSectionBean) {
            return 1;
        } else if(item != null && item instanceof LightAppItem) {
            LightAppItem lightAppItem = (LightAppItem)item;
            // The "more" flag is checked before the plain app type, so a flagged LightAppItem gets
            // type 4 rather than 2.
            if(lightAppItem.isShowMoreCell()) {
                return 4;
            }
            return 2;
        }
        return 3;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newItemViewHolder(parent, viewType);
    }

    public ItemViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = null;
        // Type 1 gets the header layout, 3 the empty placeholder and 2 the app cell. The final
        // branch takes type 4 and any other value and gives the "more" layout.
        if(viewType == 1) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_title, parent, false);
        } else if(viewType == 3) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_empty, parent, false);
        } else if(viewType == 2) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_moudle, parent, false);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_more, parent, false);
        }
        return new ItemViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder creates only ItemViewHolder instances.
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindPayload((ItemViewHolder) holder, position, payloads);
    }

    public void bindPayload(ItemViewHolder holder, int position, List<Object> payloads) {
        Object item = items.get(position);
        if(item != null && item instanceof LightAppItem) {
            LightAppItem appItem = (LightAppItem)item;
            // Only the first payload is inspected. A batch whose first entry is "downloadstatus"
            // updates just the progress bar and skips the full bind.
            if(payloads != null && !payloads.isEmpty() && payloads.get(0).equals("downloadstatus")) {
                itemBinder.updateServiceProgressBar(holder.getContentView(), appItem);
                return;
            }
        }
        // For any other payload or item, RecyclerView's base implementation calls the two-argument
        // onBindViewHolder, so the cell is fully rebound through bindItem.
        super.onBindViewHolder(holder, position, payloads);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        Object item = items.get(position);
        if(item != null && item instanceof LightAppItem) {
            final LightAppItem appItem = (LightAppItem)item;
            if(!appItem.isShowMoreCell()) {
                itemBinder.bindEditableServiceItem(context, holder.getContentView(), appItem, true);
                // The delete icon is tagged with this item and routed to this adapter's onClick on
                // every bind, so a recycled cell reports the app it now shows.
                View image_item_delete = ViewHolderUtils.findViewCached(holder.getContentView(), R.id.image_item_delete);
                image_item_delete.setTag(appItem);
                image_item_delete.setOnClickListener(this);
            } else {
                // Items with isShowMoreCell set show the "more" text instead of an app cell.
                TextView IDC_more = ViewHolderUtils.findViewCached(holder.getContentView(), R.id.text_app_kind_more);
                IDC_more.setVisibility(View.VISIBLE);
            }
        } else if(item != null && item instanceof MoudleSectionBean) {
            TextView IDC_title_des = ViewHolderUtils.findViewCached(holder.getContentView(), R.id.text_app_king_title);
            View view_spaceview = ViewHolderUtils.findViewCached(holder.getContentView(), R.id.view_space);
            // The header at position 0 hides its spacer so the list does not open with a gap;
            // later headers show it to separate sections.
            if(position == 0) {
                view_spaceview.setVisibility(View.GONE);
            } else {
                view_spaceview.setVisibility(View.VISIBLE);
            }
            MoudleSectionBean moudle = (MoudleSectionBean)item;
            // An unselected section keeps its header row but hides the title text.
            if(moudle.isSelected()) {
                IDC_title_des.setVisibility(View.VISIBLE);
                IDC_title_des.setText(moudle.getName());
            } else {
                IDC_title_des.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        if(items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * 刷新下载进度
     * @param appId
     */
    public void refreshDownloadStatus(String appId) {
        // Scans linearly and notifies only the first LightAppItem with a matching id, using the
        // payload that bindPayload recognises. Exceptions, such as from a null list or an item
        // without an id, are printed and ignored.
        try {
            Object item  = null;
            for(int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if(item != null && item instanceof LightAppItem) {
                    LightAppItem app = (LightAppItem)item;
                    if(app.getItemBean().getId().equals(appId)) {
                        notifyItemChanged(i, "downloadstatus");
                        break;
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        // Views without a LightAppItem tag, and clicks while no listener is set, are ignored.
        if(object != null && object instanceof LightAppItem && listener != null) {
            listener.onAppClick(((LightAppItem)object));
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted or moved.
        return position;
    }

    public interface OnAppClickListener {
        void onAppClick(LightAppItem app);
    }
}
