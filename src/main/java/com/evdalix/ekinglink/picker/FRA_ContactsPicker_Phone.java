/*
 * Shows the device's phone contacts as a letter-sorted list inside the contacts picker and turns
 * taps into selection changes on the host activity. initView binds the views, and initListeners
 * sets up the comparator, the adapter and the side-bar jump. Each resume either runs the
 * READ_CONTACTS request or, when requestPermissionOnResume is false, calls loadContacts directly;
 * loadContacts then refills the list. Selection state lives in the host's PickerSelection. This
 * fragment only forwards ContactItem values built from one contact and one number, then redraws.
 */
package com.evdalix.ekinglink.picker;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.util.ContactManager;
import com.evdalix.ekinglink.util.PermissionGroups;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.evdalix.ekinglink.widget.phonewidget.ContactSortAdapter;
import com.evdalix.ekinglink.widget.phonewidget.PinyinComparator;
import com.evdalix.ekinglink.widget.phonewidget.SideBar;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FRA_ContactsPicker_Phone extends FRA_Base implements AdapterView.OnItemClickListener {
    /**
     * Handed to contactAdapter at construction. loadContacts only clears and refills this list in
     * place, never reassigns it, and then notifies the adapter.
     */
    private List<ContactItem> contacts = new ArrayList<>();
    private PinyinComparator contactComparator;
    private ContactSortAdapter contactAdapter;

    /**
     * Set to the host activity only when it implements PickerSelection, otherwise null.
     * onItemClick does nothing while it is null, and the adapter is given the same value.
     */
    private PickerIntents.PickerSelection callback;

    private ListView contactListView;
    private SideBar sideBar;

    private TextView emptyView;

    /**
     * When true, onResume goes through the runtime permission request. When false it calls
     * loadContacts directly, which still checks the permission itself.
     */
    private boolean requestPermissionOnResume = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof PickerIntents.PickerSelection) {
            callback = (PickerIntents.PickerSelection) getActivity();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts_picker_friends;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        sideBar.setTextView((TextView) view.findViewById(R.id.dialog));
        contactListView = (ListView) view.findViewById(R.id.country_lvcountry);
        emptyView = (TextView) view.findViewById(R.id.textview_nodata);
    }

    @Override
    protected void initListeners() {
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                // -1 means no contact is filed under the touched letter, so the list stays where
                // it is.
                if (position != -1) {
                    contactListView.setSelection(position);
                }
            }
        });

        // loadContacts uses both the comparator and the adapter, so it must not run before these
        // are created here.
        contactComparator = new PinyinComparator();
        contactAdapter = new ContactSortAdapter(getContext(), contacts, callback);
        contactListView.setAdapter(contactAdapter);
        contactListView.setOnItemClickListener(this);
    }

    /**
     * Asks for READ_CONTACTS through AndPermission: a grant leads to loadContacts and a denial to
     * showNoPermissionState. Both outcomes arrive through these callbacks, so nothing right after
     * start() can assume the list is loaded.
     */
    void requestContactsPermission() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_CONTACTS)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        loadContacts();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        showNoPermissionState();
                    }
                })
                .start();
    }

    /**
     * Dismisses any loading dialog and shows the missing-permission text. The contact list itself
     * is left as it is.
     */
    void showNoPermissionState(){
        LoadingDialog.dismiss();
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.un_have_contacts_permissions);
    }

    private void loadContacts() {
        // Checked again here because onResume can call this method directly, skipping the request
        // flow.
        if (AndPermission.hasPermissions(MainApplication.getInstance(), PermissionGroups.readContactsPermission)) {
            contacts.clear();
            emptyView.setVisibility(View.GONE);
            List<ContactItem> cts = ContactManager.getInstance().loadContacts();
            // A null result counts as no contacts: the list stays empty after the clear, and the
            // adapter still redraws.
            if (cts != null) {
                contacts.addAll(cts);
                Collections.sort(contacts, contactComparator);
            }

            contactAdapter.notifyDataSetChanged();
        } else {
            // The list is emptied so that no previously loaded contacts stay visible without the
            // permission.
            contacts.clear();
            LoadingDialog.dismiss();
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.un_have_contacts_permissions);
            contactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each picker fragment sets the shared activity title in onResume, so this restores it
        // when this fragment comes back into view.
        getActivity().setTitle(getString(R.string.contact_phone));
        if (requestPermissionOnResume){
            requestContactsPermission();
        }else{
            loadContacts();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
        // Without a host that implements PickerSelection there is nowhere to record a selection,
        // so taps are ignored.
        if (callback == null) {
            return;
        }

        final CompositionAvatarView imageView = (CompositionAvatarView) view.findViewById(R.id.image_contact_head);
        final ContactItem contactItem = (ContactItem) adapterView.getItemAtPosition(position);

        LifecycleTracker.reportEvent("通过手机通讯录选择", "");


        // If any of the contact's numbers is already checked, only the first checked number is
        // sent to toggleSelection and no choice is offered.
        for (String num : contactItem.getUserNumberList()) {
            if (callback.isChecked(num)) {//选中
                PickerIntents.ContactItem item = new PickerIntents.ContactItem(contactItem, num);
                callback.toggleSelection(item, imageView);
                contactAdapter.notifyDataSetChanged();
                return;
            }
        }

        // Reached only when none of the numbers is checked. A contact with zero numbers matches
        // neither branch below, so the tap does nothing.
        int numSize = contactItem.getUserNumberList().size();

        if (numSize == 1) { //就1个手机号选中
            // With a single number, that number is toggled straight away and no dialog is shown.
            PickerIntents.ContactItem item = new PickerIntents.ContactItem(contactItem, contactItem.getFirstUserNumber());
            callback.toggleSelection(item, imageView);
            contactAdapter.notifyDataSetChanged();
            return;
        }

        if (numSize > 1) {
            final CommonDialog commonDialog = new CommonDialog(getContext());
            commonDialog.setButtonsVisible(false);
            // The dialog lists the numbers in list order, so the tapped position indexes the same
            // list below; for example, position 1 picks the second number.
            String[] mPhoneArray = contactItem.getUserNumberList().toArray(new String[numSize]);
            commonDialog.showItemList(getContext(), mPhoneArray, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String phoneNum = contactItem.getUserNumberList().get(position);
                    PickerIntents.ContactItem item = new PickerIntents.ContactItem(contactItem, phoneNum);

                    callback.toggleSelection(item, imageView);
                    commonDialog.dismiss();
                    contactAdapter.notifyDataSetChanged();
                }
            });

        }
    }
}
