/*
 * Supplies a generic ListView adapter over a private list of items plus an optional trailing
 * footer row with a progress spinner. getView sends data positions through createViewHolder,
 * bindItem and bindPosition, and sends the position past the items to the footer. Each mutator
 * changes the list and then calls notifyDataSetChanged so the list redraws.
 */
package com.evdalix.ekinglink.pn.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, H extends ViewHolder> extends BaseAdapter {
    protected static final String TAG = "b";
    protected final Context context;
    protected final List<T> items;
    protected final int layoutResId;

    protected boolean showFooter = false;

    public BaseListAdapter(final Context context, final int layoutResId, final List<T> mItems) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter;
        // null starts an empty list.
        this.items = mItems == null ? new ArrayList<T>() : new ArrayList<>(mItems);
        this.context = context;
        this.layoutResId = layoutResId;
    }

    public BaseListAdapter(final Context context, final int layoutResId) {
        this(context, layoutResId, null);
    }


    @Override
    public int getViewTypeCount() {
        // Two types keep ListView from handing a data row's view to the footer or the reverse when
        // recycling.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a data row, type 1 the footer at the first index past the items.
        return position >= items.size() ? 1 : 0;
    }

    @Override
    public int getCount() {
        int count = showFooter ? 1 : 0;
        // With showFooter true, e.g. 5 items give 6 rows, the last being the spinner.
        return items.size() + count;
    }

    @Override
    public T getItem(final int position) {
        if (position >= items.size()) {
            // The footer row has no item, so null is returned there.
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // IDs are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            H helper = createViewHolder(position, convertView, parent);
            T item = getItem(position);
            bindItem(helper, item);
            bindPosition(helper, position);
            // Stores the bound item on the holder after binding.
            helper.setTag(item);
            return helper.getConvertView();
        } else {
            return createFooterView(convertView, parent);
        }
    }

    private View createFooterView(View convertView, ViewGroup parent) {
        View view;
        // A recycled convertView here is always an earlier footer because of the view types, so it
        // is reused as is.
        if (convertView == null) {
            FrameLayout fl = new FrameLayout(context);
            fl.setForegroundGravity(Gravity.CENTER);
            fl.addView(new ProgressBar(context));
            view = fl;
        } else {
            view = convertView;
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disables the footer so it cannot be clicked or selected.
        return position < items.size();
    }

    /**
     * Add an object to the list.
     *
     * @param object
     */
    public void add(final T object) {
        items.add(object);
        notifyDataSetChanged();
    }

    /**
     * Add an object to the given position of the list.
     *
     * @param position
     * @param object
     */
    public void add(final int position, final T object) {
        // Follows ArrayList rules: a position outside 0..size throws.
        items.add(position, object);
        notifyDataSetChanged();
    }

    /**
     * Adds the specified object at the end of the array.
     *
     * @param items The objects to add at the end of the array.
     */
    public void addAll(final List<T> items) {
        // A null list makes ArrayList.addAll throw.
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }


    /**
     * Remove an object from the list.
     *
     * @param object
     */
    public void remove(final T object) {
        // Removes the first element equal to the object; no change if none is found.
        this.items.remove(object);
        this.notifyDataSetChanged();
    }

    /**
     * 使用给定的列表批量替换所有内容
     *
     * @param list
     */
    public void replaceAll(final List<T> list) {
        // Clears before adding, so a null list throws after the old items are already gone.
        this.items.clear();
        this.items.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Subclasses return a holder for convertView, reusing it when possible; called only for data
     * rows.
     */
    protected abstract H createViewHolder(final int position, View convertView, ViewGroup parent);

    /**
     * 数据绑定完成后调用的方法,子类在需要需要标记position的情况下可覆盖该方法
     * @param helper
     * @param position
     */
    public void bindPosition(H helper, int position) {}

    /**
     * ListAdapter发现现在需要显示到屏幕上,或自动调用,或通过Adapter的notifyDataSetChanged强制数据有改变时调用
     * @param helper
     * @param item
     */
    protected abstract void bindItem(H helper, T item);

}
