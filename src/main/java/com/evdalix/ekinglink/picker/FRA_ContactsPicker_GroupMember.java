/*
 * Reuses the group-member list of FRA_GroupMembers as a multi-select picker whose rows mirror the
 * hosting PickerSelection activity. Member taps and a select-all header both go through
 * host.toggleSelection, and each row is then set from the host's answer, so the host remains the
 * record of what is picked. onFilterDone, also run on every resume, resyncs each row's checked and
 * locked state from the host and then recomputes the header checkbox, which is checked only when
 * every row is selected.
 */
package com.evdalix.ekinglink.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.fragment.FRA_GroupMembers;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.evtavia.javabean.GroupMemberItem;

public class FRA_ContactsPicker_GroupMember extends FRA_GroupMembers implements View.OnClickListener, FRA_GroupMembers.MemberActionListener {
    private PickerIntents.PickerSelection host;
    private CheckBox selectAllCheck;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The parent sets up listView and adapter first; the header is added as a list header so
        // it scrolls with the rows. Clicks on the header outside layout_select_all also reach
        // onClick, where the id check ignores them.
        super.initView(view, savedInstanceState);
        setOnMemberActionListener(this);
        adapter.setSelectable(true);
        showAllMembers = true;
        View headerView = LayoutInflater.from(context).inflate(R.layout.view_contacts_picker_header_checkall, null);
        listView.addHeaderView(headerView);
        headerView.setOnClickListener(this);
        headerView.findViewById(R.id.layout_select_all).setOnClickListener(this);
        selectAllCheck=(CheckBox)headerView.findViewById(R.id.selected_check);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof PickerIntents.PickerSelection) {
            host = (PickerIntents.PickerSelection) getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onFilterDone();
    }

    @Override
    public void onMemberClick(GroupMemberItem item, View convertView) {
        CompositionAvatarView imageView = (CompositionAvatarView) convertView.findViewById(R.id.me_imageview_headicon);
        PickerIntents.PickerItem selectItem = toContactItem(item);
        // Row state is read back from the host instead of flipped, since toggleSelection can
        // refuse; the header is recomputed even when nothing changed.
        if (host.toggleSelection(selectItem, imageView)) {
            item.setSelected(host.isChecked(selectItem.getId()));
            adapter.notifyDataSetChanged();
        }
        updateSelectAllState();
    }

    @Override
    public boolean onMemberLongClick(GroupMemberItem item) {
        return false;
    }

    @Override
    public void onAllMembersClick() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_select_all) {
            CheckBox checkBox = selectAllCheck;
            // The header's new value sets the direction for every row: true selects and false
            // clears.
            boolean given = !checkBox.isChecked();
            checkBox.setChecked(given);
            // Each row whose state differs is handed to the host, and the row follows the host's
            // answer.
            for (GroupMemberItem item : adapter.getItems()) {
                PickerIntents.PickerItem contact = toContactItem(item);
                // Locked ids stay checked whichever way the header moves, and they are never sent
                // to the host.
                if (host.isLocked(contact.getId())) {
                    item.setSelected(true);
                } else if (given) {
                    item.setSelected(true);
                    // On select-all, a row stays checked if the host already holds it or takes it
                    // now.
                    if (!host.isChecked(contact.getId()) && !host.toggleSelection(contact)) {
                        item.setSelected(false);
                    }
                } else {
                    item.setSelected(false);
                    // On clear-all, a row stays checked if the host holds its id and keeps it.
                    if (host.isChecked(contact.getId()) && !host.toggleSelection(contact)) {
                        item.setSelected(true);
                    }
                }
            }
            // A single redraw after all rows are updated, rather than one per row.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFilterDone() {
        String account;
        GroupMemberItem item;
        // Walks the rows the adapter currently holds; an excluded account is shown locked in the
        // same way as a locked one.
        int dataSize = adapter.getCount();
        for (int i = 0; i < dataSize; ++i) {
            item = adapter.getItemAt(i);
            account = item.getMember().getEkUserAccount();
            item.setSelected(host.isChecked(account));
            item.setLocked(host.isLocked(account) || host.isExcluded(account));
        }
        adapter.notifyDataSetChanged();
        updateSelectAllState();
    }

    private void updateSelectAllState() {
        // An empty list leaves totallyChecked true, so the header shows as checked when there are
        // no rows.
        boolean totallyChecked = true;
        for (GroupMemberItem member : adapter.getItems()) {
            if (!member.getSelected()) {
                totallyChecked = false;
                break;
            }
        }
        selectAllCheck.setChecked(totallyChecked);
    }

    private PickerIntents.PickerItem toContactItem(GroupMemberItem member) {
        // Uses the full contact when the member has one; otherwise only the account string is
        // wrapped, so members without a contact can still be picked.
        if(member.getContact() != null) {
            return new PickerIntents.ImUserItem(member.getContact());
        } else {
            return new PickerIntents.ImPersonItem(member.getMember().getEkUserAccount());
        }
    }
}
