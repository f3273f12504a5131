package com.evdalix.ekinglink.adapter.listdatabinding;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.widget.circularProgressButton.RoundProgressBar;

/**
 * Binds a light-app grid cell (item_main_moudle): icon, name, badge (unread count or red point),
 * download progress and, in edit mode, the delete icon of a deletable app.
 */
public class MainServiceItemBinder {

    private boolean editMode = false;

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void bindServiceItem(Context context, View view, LightAppItem item, boolean showBadge) {
        ImageView icon = ViewHolderUtils.findViewCached(view, R.id.image_main_service_icon);
        TextView name = ViewHolderUtils.findViewCached(view, R.id.text_main_service_name);
        TextView more = ViewHolderUtils.findViewCached(view, R.id.text_app_kind_more);
        ImageView redPoint = ViewHolderUtils.findViewCached(view, R.id.image_main_service_red_point);
        TextView unread = ViewHolderUtils.findViewCached(view, R.id.text_main_service_unread_count);
        View delete = ViewHolderUtils.findViewCached(view, R.id.image_item_delete);

        if (more != null) {
            more.setVisibility(View.GONE);
        }
        if (delete != null) {
            delete.setVisibility(View.GONE);
        }
        new ImageFill(context)
                .setUrl(item.getItemBean().getIconUrl())
                .setPlaceholders(R.drawable.icon_default_item)
                .into(icon);
        String appName = item.getItemBean().getName();
        name.setText(appName == null ? "" : appName);

        int count = showBadge ? item.getCount(context) : 0;
        if (count > 0) {
            unread.setVisibility(View.VISIBLE);
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
            redPoint.setVisibility(View.GONE);
        } else {
            unread.setVisibility(View.GONE);
            redPoint.setVisibility(showBadge && item.hasNew(context) ? View.VISIBLE : View.GONE);
        }
        updateServiceProgressBar(view, item);
    }

    public void bindEditableServiceItem(Context context, View view, LightAppItem item, boolean showBadge) {
        bindServiceItem(context, view, item, showBadge && !editMode);
        View delete = ViewHolderUtils.findViewCached(view, R.id.image_item_delete);
        if (delete != null) {
            delete.setVisibility(editMode && item.isDeletable() ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the download progress while the app has a download task. */
    public void updateServiceProgressBar(View view, LightAppItem item) {
        View layout = ViewHolderUtils.findViewCached(view, R.id.layout_progress);
        RoundProgressBar bar = ViewHolderUtils.findViewCached(view, R.id.numbercircleprogress_bar);
        boolean downloading = item.hasDownloadTask();
        if (layout != null) {
            layout.setVisibility(downloading ? View.VISIBLE : View.GONE);
        }
        if (bar != null) {
            bar.setVisibility(downloading ? View.VISIBLE : View.GONE);
            if (downloading) {
                bar.setProgress(item.getDownloadTask().getProgress());
            }
        }
    }
}
