/*
 * Lists LightAppItem apps with icon, name and a round download-progress bar, and lets callers
 * refresh one app's progress without rebuilding the list. Each bind records in viewsById which row
 * view currently shows which app id. refreshProgressById finds the app by id in the list and, when
 * a view is recorded for it, reruns updateProgress on that view only. Refreshes therefore reach
 * only rows that getView has bound. Binding errors are printed and swallowed.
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
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.widget.circularProgressButton.RoundProgressBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifeAppListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<LightAppItem> apps;
	private Context context;
    private boolean loaded = false;
    /**
     * Maps an app id to the row view last bound to it. putView keeps each id and each view in at
     * most one entry, because the list recycles row views between apps.
     */
    private HashMap<String, View> viewsById = new HashMap<String, View>();

    public LifeAppListAdapter(Context context, List<LightAppItem> apps) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.apps = apps;
        this.context = context;
	}

	@Override
	public int getCount() {
		if (apps == null) {
			return 0;
		}
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return getApp(position);
	}

	public LightAppItem getApp(int position) {
		if (apps == null) {
			return null;
		}
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			return bindView(convertView, getApp(position), position);
		}catch (Exception e){
			e.printStackTrace();
			return convertView;
		}
	}

	private View bindView(View convertView,
			LightAppItem app, int position) {
		try {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.ui_item_life_applist, null);
			}

            // Registering the view on each bind means a later refresh for this id reaches the row
            // now showing this app, even when the view was recycled.
            putView(app.getItemBean().getId(), convertView);

        ImageView img_appItem_icon=ViewHolderUtils.findViewCached(convertView, R.id.image_appitem_icon);
		TextView text_appItem_name=ViewHolderUtils.findViewCached(convertView, R.id.text_appitem_name);

        ImageFill imageFill = new ImageFill(context)
			.setUrl(app.getItemBean().getIconUrl())
			.setPlaceholders(R.drawable.icon_default_item);
			imageFill.into(img_appItem_icon);

		if(!TextUtils.isEmpty(app.getItemBean().getName())) {
			text_appItem_name.setText(app.getItemBean().getName());
		} else {
			text_appItem_name.setText("");
		}
			// Progress is set on every bind, so a recycled row shows or hides the bar for the app
			// it now holds.
			updateProgress(convertView, app);
		}catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

    /**
     * 显示进度
     * @param convertView
     * @param app
     */
    private void updateProgress(View convertView, LightAppItem app) {
        // The bar is visible only while the app has a download task, and then shows that task's
        // progress; otherwise it is GONE.
        RoundProgressBar progressBar=ViewHolderUtils.findViewCached(convertView, R.id.progress_appitem);
        if(app.hasDownloadTask()) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(app.getDownloadTask().getProgress());
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void putView(String appId, View convertView) {
		try {
			// Drops the old view for this id, then drops any other id still pointing at this view.
			// After a recycle, the earlier app's id no longer refreshes a row showing a different
			// app. Example: view V bound to "a" and then reused for "b" loses the entry a→V and
			// gains b→V.
			this.viewsById.remove(appId);
			for(Map.Entry<String, View> entry : this.viewsById.entrySet()) {
				if(entry.getValue().equals(convertView)) {
					this.viewsById.remove(entry.getKey());
					// Stopping right after the removal avoids further iteration over a map just
					// modified, which would throw ConcurrentModificationException. The invariant
					// above means at most one other entry can hold this view.
					break;
				}
			}
			this.viewsById.put(appId, convertView);
		}catch (Exception e){
			e.printStackTrace();
		}
    }

	/**
	 * 刷新下载进度
	 * @param appId
	 */
    public void refreshProgressById(String appId) {
		try {
			// Only the first app with a matching id is handled. An id with no recorded view is
			// skipped without error.
			for(int i = 0; i < apps.size(); i++) {
				LightAppItem app = apps.get(i);
				if(app.getItemBean().getId().equals(appId)) {
					if(this.viewsById.containsKey(appId)) {
						View convertView = this.viewsById.get(appId);
						updateProgress(convertView, app);
					}
					break;
				}
			}
		}catch (Exception e){e.printStackTrace();}
    }
}
