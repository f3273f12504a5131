package com.evdalix.ekinglink.pn.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * Holds an inflated list row and caches its child views to help bind data with less code.
 */
public class ViewHolder {
    private final Context context;
    private final SparseArray<View> views;
    private int position;
    private View convertView;

    /**
     * The constructor of the ViewHolder
     *
     * @param context    The current context.
     * @param parent     The parent view that represents the list view row
     * @param layoutId   The layout id to be inflated.
     * @param position   The position in the list.
     */
    protected ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<>();
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The holder is stored in the view tag so get() can recover it when the view is recycled.
        this.convertView.setTag(this);
    }

    /**
     * Either creates a new ViewHolder with a freshly inflated view, or
     * retrieves the holder from the view tag and updates its position.
     *
     * @param context     The current context.
     * @param convertView The view to update or null if new one has to be created.
     * @param layoutId    The layout id to be inflated.
     * @param position    The position in the list.
     * @return A ViewHolder instance.
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A recycled convertView must have been inflated by this class, otherwise the tag cast
        // fails.
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder existingHelper = (ViewHolder) convertView.getTag();
        // A recycled view may now show a different row, so its position is updated.
        existingHelper.position = position;
        return existingHelper;
    }

    /**
     * Will set the text of a TextView.
     *
     * @param viewId The view id.
     * @param text   The text to put in the text view.
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * Takes a CharSequence so styled text keeps its spans.
     */
    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * colorId is passed straight to setTextColor as a color value, not as a resource ID.
     */
    public ViewHolder setTextColor(int viewId, int colorId){
        TextView view = findView(viewId);
        view.setTextColor(colorId);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Takes any View visibility constant, including INVISIBLE, which setVisible never uses.
     */
    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = findView(viewId);
        view.setVisibility(visibility);
        return this;
    }
    /**
     * Sets the on click listener of the view.
     *
     * @param viewId   The view id.
     * @param listener The on click listener;
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Will check a Checkable
     */
    public ViewHolder setChecked(int viewId, boolean checked) {
        // The view must implement Checkable, otherwise the assignment throws ClassCastException.
        Checkable view = findView(viewId);
        view.setChecked(checked);
        return this;
    }

    /**
     * Retrieve the convertView
     */
    public View getConvertView() {
        return convertView;
    }

    /**
     * Retrieve the overall position of the data in the list.
     *
     * @return The position of the item in the list.
     */
    public int getPosition() {
        // -1 marks a holder built without a position. The constructor here always receives one
        // from its caller.
        if (position == -1) {
            throw new IllegalStateException("Use BaseAdapterHelper constructor "
                    + "with position if you need to retrieve the position.");
        }
        return position;
    }

    /**
     * Retrieve a view by its id.
     *
     * @param viewId The view id.
     * @return The view.
     */
    protected <T extends View> T findViewCached(int viewId) {
        // Views are cached per holder. An ID that is not found is stored as null and looked up
        // again each time.
        View v = views.get(viewId);
        if (v == null) {
            v = convertView.findViewById(viewId);
            views.put(viewId, v);
        }
        // Unchecked cast. A wrong T fails with ClassCastException at the caller's assignment.
        return (T) v;
    }

    public <T extends View> T findView(int viewId){
        return findViewCached(viewId);
    }

    public void setTag(Object obj){
        // This tag is separate from the View tag, which holds the holder itself. BaseListAdapter
        // sets it to the bound item.
        tag = obj;
    }
    Object tag;

}
