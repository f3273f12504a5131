/*
 * Lists everything currently picked, both force-included and included items taken from the host
 * PickerSelection, grouped by kind with one header per group. Unlocked items can be removed.
 * onActivityCreated builds the list once, sorting by getPickerItemType and then by index letter,
 * so each kind forms one contiguous block. bindItem relies on that block order when it places
 * headers and divider lines. A removal goes through the host's toggleSelection first and drops the
 * row from the adapter only when that succeeds.
 */
package com.evdalix.ekinglink.picker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.pn.adapter.SimpleListAdapter;
import com.evdalix.ekinglink.pn.adapter.ViewHolder;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.util.PinyinIndexUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FRA_ContactsPicker_Result extends ListFragment {
    private ResultAdapter adapter;
    /**
     * Host activity when it implements PickerSelection. onActivityCreated and bindItem call it
     * directly, so this fragment expects such a host.
     */
    private PickerIntents.PickerSelection callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof PickerIntents.PickerSelection) {
            callback = (PickerIntents.PickerSelection) getActivity();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setDivider(null);
        adapter = new ResultAdapter(getContext());
        setListAdapter(adapter);
        setEmptyText(getString(R.string.no_selection));

        // This snapshot is taken once when the view is set up; onResume later only redraws these
        // rows.
        List<PickerIntents.PickerItem> data = new ArrayList<>();
        data.addAll(callback.getForceIncludedItems());
        data.addAll(callback.getIncludedItems());
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareItems((PickerIntents.PickerItem) lhs, (PickerIntents.PickerItem) rhs);
            }

            public int compareItems(PickerIntents.PickerItem l, PickerIntents.PickerItem r) {
                // Kinds are ordered by getPickerItemType's numbers. A phone contact (1) against a
                // group (3) gives 1 - 3 = -2, so the contact sorts first. The full order is phone
                // contacts, profile items, groups, then everything else.
                int typeCompare = getPickerItemType(l) - getPickerItemType(r);
                if (typeCompare == 0) {
                    // Only the index letters are compared. Collections.sort is stable, so items
                    // with the same letter keep their insertion order, force-included items before
                    // selected ones.
                    return PinyinIndexUtil.getIndexLetter(l.getName()).compareTo(PinyinIndexUtil.getIndexLetter(r.getName()));
                } else {
                    return typeCompare;
                }
            }
        });
        adapter.replaceAll(data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each bind re-reads isLocked from the host, so this redraw picks up lock changes for the
        // rows already listed.
        getActivity().setTitle(getString(R.string.picker_result));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @param pickerItem
     * @return 1 : 手机联系人
     * 2 : 部门
     * 3 : 群
     * 4 : 个人
     */
    private int getPickerItemType(PickerIntents.PickerItem pickerItem) {
        // Checks run in this order, so an item accepted by several predicates gets the first
        // matching number. 4 is the fallback for any item none of them accepts.
        if (PickerIntents.isSimpleItem(pickerItem)) {
            return 1;
        } else if (PickerIntents.isGroupItem(pickerItem)) {
            return 3;
        } else if (PickerIntents.isProfileItem(pickerItem)) {
            return 2;
        }

        return 4;
    }

    /**
     * Rows are bound with the previous and next items in view. Headers and dividers therefore
     * depend on the list staying sorted by kind.
     */
    private class ResultAdapter extends SimpleListAdapter<PickerIntents.PickerItem> {
        public ResultAdapter(Context ctx) {
            super(ctx, R.layout.item_picker_list);
        }

        private void updateTitle(ViewHolder h, PickerIntents.PickerItem preItem, PickerIntents.PickerItem curItem, PickerIntents.PickerItem nextItem) {
            // A header appears on the first row and wherever the kind differs from the previous
            // row. Because the list is sorted by kind, each kind gets exactly one header, titled
            // from the same type number.
            if (preItem == null || getPickerItemType(preItem) != getPickerItemType(curItem)) {
                h.setVisible(R.id.text_title, true);
                switch (getPickerItemType(curItem)) {
                    case 1:
                        h.setText(R.id.text_title, getString(R.string.picker_phone));
                        break;
                    case 2:
                        h.setText(R.id.text_title, getString(R.string.picker_dept));
                        break;
                    case 3:
                        h.setText(R.id.text_title, getString(R.string.picker_group));
                        break;
                    case 4:
                        h.setText(R.id.text_title, getString(R.string.picker_person));
                        break;
                }
            } else {
                h.setVisible(R.id.text_title, false);
            }
        }

        private void updateDividerLine(ViewHolder h, PickerIntents.PickerItem preItem, PickerIntents.PickerItem curItem, PickerIntents.PickerItem nextItem) {
            // The line is hidden under the very last row and under the last row of each kind,
            // where the next row starts a new header.
            if (nextItem == null || getPickerItemType(curItem) != getPickerItemType(nextItem)) {
                h.setVisible(R.id.view_line, false);
            } else {
                h.setVisible(R.id.view_line, true);
            }
        }

        @Override
        protected void bindItem(ViewHolder helper, final PickerIntents.PickerItem item) {
            // Neighbours are looked up by the row's adapter position. A null at either end gives
            // the first row a header and hides the last row's divider.
            PickerIntents.PickerItem preItem = helper.getPosition() - 1 >= 0 ? getItem(helper.getPosition() - 1) : null;
            PickerIntents.PickerItem nextItem = helper.getPosition() + 1 < getCount() ? getItem(helper.getPosition() + 1) : null;
            updateTitle(helper, preItem, item, nextItem);
            updateDividerLine(helper, preItem, item, nextItem);

            helper.setText(R.id.text_name, item.getName());

            // Profile items show only a name. Groups get an avatar without a hint. Every other
            // kind gets an avatar with its description as the hint.
            if (PickerIntents.isProfileItem(item)) {
                helper.setVisible(R.id.image_head, false);
                helper.setVisible(R.id.text_hint, false);
                helper.setVisible(R.id.image_group_head, false);
            } else if (PickerIntents.isGroupItem(item)) {
                item.bindAvatar(helper.findView(R.id.image_head));
                helper.setVisible(R.id.image_group_head, false);
                helper.setVisible(R.id.image_head, true);
                helper.setVisible(R.id.text_hint, false);
            } else {
                item.bindAvatar((ImageView) helper.findView(R.id.image_head));
                helper.setVisible(R.id.image_group_head, false);
                helper.setVisible(R.id.image_head, true);
                helper.setVisible(R.id.text_hint, true);
                helper.setText(R.id.text_hint, item.getDescription());
            }

            // Locked items get no delete button. Both branches set the button's visibility and
            // listener explicitly, so the button state depends only on the current item.
            if (!callback.isLocked(item.getId())) {
                helper.setVisible(R.id.image_delete, true);
                helper.setOnClickListener(R.id.image_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item leaves this list only when toggleSelection reports success.
                        if (callback.toggleSelection(item)) {
                            LifecycleTracker.reportEvent("删除选择项", "");
                            adapter.remove(item);
                        }
                    }
                });
            } else {
                helper.setVisible(R.id.image_delete, false);
                helper.setOnClickListener(R.id.image_delete, null);
            }
        }
    }
}
