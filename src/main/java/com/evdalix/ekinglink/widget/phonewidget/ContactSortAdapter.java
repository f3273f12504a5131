package com.evdalix.ekinglink.widget.phonewidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;

import java.util.List;

/**
 * Device contacts sorted by pinyin (rows of item_sort_listview): letter header on the first row of
 * each letter, avatar, name and first number. With a picker selection the row shows a check box,
 * checked when any of the contact's numbers is picked.
 */
public class ContactSortAdapter extends BaseAdapter {

    private final Context context;
    private List<ContactItem> list;
    private final PickerIntents.PickerSelection selection;

    public ContactSortAdapter(Context context, List<ContactItem> list) {
        this(context, list, null);
    }

    public ContactSortAdapter(Context context, List<ContactItem> list, PickerIntents.PickerSelection selection) {
        this.context = context;
        this.list = list;
        this.selection = selection;
    }

    public void setData(List<ContactItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public ContactItem getContactItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** First row whose letter is the given one, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getFirstLetterNotNull().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_sort_listview, parent, false);
        }
        ContactItem item = list.get(position);
        CheckBox check = ViewHolderUtils.findViewCached(view, R.id.selected_check);
        TextView catalog = ViewHolderUtils.findViewCached(view, R.id.text_catalog);
        ImageView head = ViewHolderUtils.findViewCached(view, R.id.image_contact_head);
        TextView name = ViewHolderUtils.findViewCached(view, R.id.text_contact_name);
        TextView number = ViewHolderUtils.findViewCached(view, R.id.text_contact_dis);
        TextView positionView = ViewHolderUtils.findViewCached(view, R.id.text_contact_position);
        View line = ViewHolderUtils.findViewCached(view, R.id.layout_line);
        View lineEx = ViewHolderUtils.findViewCached(view, R.id.layout_line_ex);

        String letter = item.getFirstLetterNotNull();
        boolean showSection = position == getPositionForSection(letter.toUpperCase().charAt(0));
        catalog.setVisibility(showSection ? View.VISIBLE : View.GONE);
        catalog.setText(letter);
        line.setVisibility(showSection || position == 0 ? View.GONE : View.VISIBLE);
        lineEx.setVisibility(View.GONE);
        positionView.setVisibility(View.GONE);

        if (selection != null) {
            check.setVisibility(View.VISIBLE);
            boolean checked = false;
            for (String num : item.getUserNumberList()) {
                if (selection.isChecked(num)) {
                    checked = true;
                    break;
                }
            }
            check.setChecked(checked);
            check.setEnabled(true);
        } else {
            check.setVisibility(View.GONE);
            check.setChecked(false);
        }

        name.setText(item.getUserName());
        number.setText(item.getFirstUserNumber());
        ImageFillUtils.fillUserAvatar(context, head, item);
        return view;
    }
}
