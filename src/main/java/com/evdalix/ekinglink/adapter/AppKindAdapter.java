/*
 * Feeds a list or grid with one cell per MoudleKindBean, showing the kind's logo loaded from its
 * URL and its name. getView fetches the bean by position and hands it to bindView. bindView
 * inflates a cell only when no recycled view is passed in, and finds children through
 * ViewHolderUtils.findViewCached. Any exception while binding is printed, and the given or partly
 * bound view is returned.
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
import com.evdalix.ekinglink.lightapp.javabean.MoudleKindBean;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFill;

import java.util.List;

public class AppKindAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MoudleKindBean> kinds;
	private Context context;

	public AppKindAdapter(Context context, List<MoudleKindBean> kinds) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.kinds = kinds;
        this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the host view shows no rows.
		if (kinds == null) {
			return 0;
		}
		return kinds.size();
	}

	@Override
	public Object getItem(int position) {
		return getKind(position);
	}

	public MoudleKindBean getKind(int position) {
		// getKind returns null only when the list itself is null. Otherwise the position goes
		// straight to List.get.
		if (kinds == null) {
			return null;
		}
		return kinds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			MoudleKindBean kind = getKind(position);
			if (kind instanceof MoudleKindBean) {
				return bindView(convertView, kind);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return convertView;
	}

	private View bindView(View convertView,
			MoudleKindBean kind) {
		try {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.ui_item_kinditem, null);
			}

		ImageView img_headicon=ViewHolderUtils.findViewCached(convertView, R.id.imageview_headicon);
		TextView text_appname=ViewHolderUtils.findViewCached(convertView, R.id.textview_appname);

        // The image request is rebuilt on every bind, so a recycled cell gets this kind's logo
        // URL, with default_appkind passed as the placeholder.
        ImageFill imageFill = new ImageFill(context)
			.setUrl(kind.KindLogoURL)
			.setPlaceholders(R.drawable.default_appkind);
			imageFill.into(img_headicon);

		// An empty or null KindName hides the label with GONE so it takes no space, and also
		// clears its text. The other branch sets VISIBLE again because a recycled cell may still
		// be GONE from an earlier kind.
		if(!TextUtils.isEmpty(kind.KindName)) {
			text_appname.setVisibility(View.VISIBLE);
			text_appname.setText(kind.KindName);
		} else {
			text_appname.setText("");
			text_appname.setVisibility(View.GONE);
		}
		}catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

}
