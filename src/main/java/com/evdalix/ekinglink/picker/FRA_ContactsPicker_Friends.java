/*
 * Shows the user's friends, sorted with PinyinComparator, in a list that a SideBar can scroll by
 * letter, and hands taps to the hosting activity when it implements PickerIntents.PickerSelection.
 * The friends list is one object shared with ContactAdapter, so loadFriends refills it in place
 * and then notifies the adapter. Views are found in initView, and the adapter and comparator are
 * built in initListeners. loadFriends runs on each resume and whenever the friends listener fires.
 * Both listeners are registered in onResume and removed in onPause, so updates arrive only between
 * those two calls.
 */
package com.evdalix.ekinglink.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ContactAdapter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.evdalix.ekinglink.widget.phonewidget.PinyinComparator;
import com.evdalix.ekinglink.widget.phonewidget.SideBar;
import com.im.dao.ContactManager;
import com.evtavia.javabean.ChatContact;
import com.im.listener.ListenerRegistry;
import com.im.listener.OnCompleteListener;
import com.im.listener.OnTextListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FRA_ContactsPicker_Friends extends FRA_Base implements AdapterView.OnItemClickListener {
    private ContactAdapter adapter;
    private ListView listView;
    private PinyinComparator comparator;
    /**
     * Stays null when the activity does not implement PickerSelection; onItemClick then ignores
     * taps, and the adapter is still given the null.
     */
    private PickerIntents.PickerSelection host;
    /**
     * This same list object is handed to ContactAdapter, so its contents must be replaced rather
     * than the reference, or the adapter would keep showing the old list.
     */
    private List<ChatContact> friends = new ArrayList<>();
    private SideBar sideBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof PickerIntents.PickerSelection) {
            host = (PickerIntents.PickerSelection) getActivity();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts_picker_friends;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        sideBar.setTextView((TextView) view.findViewById(R.id.dialog));
        listView = (ListView) view.findViewById(R.id.country_lvcountry);
    }

    @Override
    protected void initListeners() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Relies on the adapter created later in this method, before any touch can arrive;
                // a letter with no section gives -1 and leaves the scroll position unchanged.
                int position = adapter.findSectionPosition(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        // loadFriends sorts with this comparator and notifies this adapter, so both must be set
        // before it first runs.
        comparator = new PinyinComparator();
        adapter = new ContactAdapter(getContext(), friends, host);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {

    }

    private void loadFriends() {
        // Clearing first means a null result from ContactManager leaves an empty list instead of
        // stale entries; the fetched list is sorted before its entries are copied in.
        friends.clear();
        List<ChatContact> contacts = ContactManager.getAllFriends();
        if (contacts != null) {
            Collections.sort(contacts, comparator);
            friends.addAll(contacts);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // addFirst puts these listeners at the front of the registry lists; onPause removes these
        // same instances, so the fields must not be reassigned while registered.
        ListenerRegistry.getFriendsListeners().addFirst(friendListener);
        ListenerRegistry.getHeadChangeListeners().addFirst(imListener);
        getActivity().setTitle(getString(R.string.contact_myfriends));
        loadFriends();
    }

    @Override
    public void onPause() {
        super.onPause();
        ListenerRegistry.getFriendsListeners().remove(friendListener);
        ListenerRegistry.getHeadChangeListeners().remove(imListener);
    }

    private OnCompleteListener friendListener = new OnCompleteListener() {

        @Override
        public void onComplete() {
            loadFriends();
        }
    };

    private OnTextListener imListener = new OnTextListener() {

        @Override
        public void onText(String jid) {
            // Redraws only when the changed jid matches a shown friend's account; the loop stops
            // at the first match because one notify redraws every row.
            for (ChatContact contact : friends) {
                if (contact.getUserAccount().equals(jid)) {
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ChatContact selected = (ChatContact) adapterView.getItemAtPosition(position);
        CompositionAvatarView imageView = (CompositionAvatarView) view.findViewById(R.id.image_contact_head);
        // Taps are ignored without a host; the tapped row's avatar view is passed to the host
        // along with the item, and the list is redrawn only when toggleSelection returns true.
        if (selected != null && host != null) {
            // Records an analytics event before the host handles the tap.
            LifecycleTracker.reportEvent("\u901a\u8fc7\u6211\u7684\u8054\u7cfb\u4eba\u9009\u62e9", "");
            if (host.toggleSelection(new PickerIntents.ImUserItem(selected), imageView)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
