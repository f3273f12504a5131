package com.evdalix.ekinglink.widget.dialkeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 动态添加布局
 * 
 */
public class XSWDynamicAddLayout extends RelativeLayout {

	public XSWDynamicAddLayout(Context context) {
		super(context);
	}

	/**
	 * inflatedView is the inflated layout itself, added to root when root is non-null, so later
	 * lookups and visibility changes act on it and leave root's other children alone.
	 */
	public XSWDynamicAddLayout(Context context, int layoutId, ViewGroup root) {
		this(context);
		this.inflatedView = LayoutInflater.from(context).inflate(layoutId, root, false);
		if (root != null) {
			root.addView(inflatedView);
		}
	}

	public View getInflatedView() {
		return inflatedView;
	}

	@Override
	public void setVisibility(int visibility) {
		// When inflatedView exists, visibility and isShown act on it instead of on this layout.
		if (inflatedView == null) {
			super.setVisibility(visibility);
		} else {
			inflatedView.setVisibility(visibility);
		}
	}

	@Override
	@ViewDebug.ExportedProperty(mapping = { @ViewDebug.IntToString(from = VISIBLE, to = "VISIBLE"),
			@ViewDebug.IntToString(from = INVISIBLE, to = "INVISIBLE"), @ViewDebug.IntToString(from = GONE, to = "GONE") })
	public int getVisibility() {
		if (inflatedView == null) {
			return super.getVisibility();
		}
		return inflatedView.getVisibility();
	}

	@Override
	public boolean isShown() {
		if (inflatedView == null) {
			return super.isShown();
		}
		return inflatedView.isShown();
	}

	protected View inflatedView;

}
