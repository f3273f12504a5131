/*
 * Lists the phone's contacts in a sorted order, with a letter side bar for jumping, a text and
 * voice search box, and a call started on tap. Contacts load only after READ_CONTACTS is granted,
 * and loadContacts fills allContacts and the adapter. Each text change cancels the running
 * SearchTask. An empty query then restores allContacts; any other query starts a new background
 * search whose result replaces the adapter data. Scrolling, side bar touches and item taps hide
 * the keyboard.
 */
package com.evdalix.ekinglink.activity;

import com.evdalix.ekinglink.util.KeyboardUtils;
import android.Manifest;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.util.ContactManager;
import com.evdalix.ekinglink.util.PermissionGroups;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.ekinglink.widget.phonewidget.ContactSortAdapter;
import com.evdalix.ekinglink.widget.phonewidget.PinyinComparator;
import com.evdalix.ekinglink.widget.phonewidget.SideBar;
import com.im.message.VoipCallManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ACT_PhoneList extends ACT_Base implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {
    private List<ContactItem> contactList = new ArrayList<>();
    private ContactSortAdapter adapter;
    private ListView listView;
    private TextView dialogText;
    private SideBar sideBar;

    /**
     * One sort order is used for the full list and for search results, so filtered rows keep the
     * same order.
     */
    private PinyinComparator sortComparator;

    /**
     * Places the call when a contact is tapped.
     */
    public CallHelper contactCaller = new CallHelper();

    private EditText searchEdit;
    private Button searchButton;
    private View voiceInputView;
    private View searchLayout;
    private TextView noDataText;

    @Override
    protected void onContentViewReady(View v) {
        setTitle(getString(R.string.contact_phone));

        sortComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        noDataText = (TextView) findViewById(R.id.textview_nodata);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                hideKeyboard();
                // The adapter maps the letter's first character to the first row of that section.
                // -1 means no contact falls under it, and the list then stays where it is.
                int position = adapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }

            }
        });

        listView = (ListView) findViewById(R.id.country_lvcountry);
        listView.setOnItemClickListener(this);

        adapter = new ContactSortAdapter(this, contactList);
        listView.setAdapter(adapter);

        searchLayout = findViewById(R.id.layout_sreach);

        searchEdit = (EditText) findViewById(R.id.searchEditText);
        searchButton = (Button) findViewById(R.id.btn_search);
        voiceInputView = findViewById(R.id.img_voiceinput);

        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.GONE);
        searchButton.setEnabled(true);

        searchEdit.setHint(R.string.contact_search);
        searchEdit.addTextChangedListener(this);
        new VoiceInputHelper(this).attach(voiceInputView, getBlurLayout(), new VoiceInputHelper.RecognitionListener() {
            @Override
            public void onRecognized(String word) {
                // The recognised word replaces the current selection, or is inserted at the cursor
                // when nothing is selected. A negative position, such as when the field has no
                // cursor, is clamped to 0. min and max order the bounds because a selection can
                // run backwards: start 5 and end 2 replace characters 2 to 5.
                int selectionStart = searchEdit.getSelectionStart();
                int selectionEnd = searchEdit.getSelectionEnd();
                if (selectionStart < 0) {
                    selectionStart = 0;
                }
                if (selectionEnd < 0) {
                    selectionEnd = 0;
                }
                searchEdit.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), word, 0, word.length());
            }

            @Override
            public void onError() {

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Only user-driven scrolling hides the keyboard; the idle state is ignored.
                if ((state == SCROLL_STATE_TOUCH_SCROLL) || (state == SCROLL_STATE_FLING)) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    /**
     * Hiding is best effort; any exception is printed and ignored.
     */
    public void hideKeyboard(){
        try {
            KeyboardUtils.setKeyboardHidden(this, searchEdit, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadData() {
        requestContactsPermission();
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_listview_sort_main;
    }

    /**
     * A grant loads contacts at once. A denial hides the loading dialog and shows the
     * no-permission text instead of the list.
     */
    void requestContactsPermission() {
        AndPermission.with(this).runtime().permission(
                Manifest.permission.READ_CONTACTS
        ).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> granted) {
                loadContacts();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                showNoPermissionView();
            }
        }).start();
    }

    void showNoPermissionView() {
        LoadingDialog.dismiss();
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setText(R.string.un_have_contacts_permissions);
    }

    /**
     * Runs on the calling thread. allContacts is replaced with a new list holding every contact,
     * sorted. With no contacts, the side bar is hidden and the adapter gets an empty list.
     */
    private void loadContacts() {
        LoadingDialog.show(this, getString(R.string.me_loading));
        noDataText.setVisibility(View.GONE);
        List<ContactItem> phonelist = ContactManager.getInstance().loadContacts();
        allContacts = new ArrayList<>();
        if (null != phonelist && phonelist.size() > 0) {
            allContacts.addAll(phonelist);
        }
        if (null != allContacts && allContacts.size() > 0) {
            sideBar.setVisibility(View.VISIBLE);
            Collections.sort(allContacts, sortComparator);
            adapter.setData(allContacts);
        } else {
            sideBar.setVisibility(View.GONE);
            adapter.setData(new ArrayList<ContactItem>());
        }
        LoadingDialog.dismiss();
    }

    /**
     * The full sorted contact list. Both an empty query and SearchTask read from it.
     */
    private List<ContactItem> allContacts = new ArrayList<>();
    /**
     * The most recent search, kept so the next keystroke can cancel it.
     */
    private SearchTask searchTask;

    /**
     * Does nothing without the contacts permission. Cancelling the previous task keeps an older,
     * slower search from overwriting newer results, since a cancelled AsyncTask does not run
     * onPostExecute. An empty query shows the full list directly on the main thread.
     */
    private void searchContacts(String text) {
        boolean canRead = AndPermission.hasPermissions(this, PermissionGroups.readContactsPermission);
        if (canRead) {
            if (null != searchTask && !searchTask.isCancelled()) {
                try {
                    searchTask.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(text)) {
                adapter.setData(allContacts);
            } else {
                searchTask = new SearchTask(this);
                searchTask.execute(text);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();
        // Starts a call for the contact at the tapped row.
        contactCaller.startDoudouCallToPhones(this, adapter.getContactItem(position));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke triggers a search.
        searchContacts(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * A raw AsyncTask: params[0] must be the query String, and the result is a List of
     * ContactItem. It holds the activity weakly, so a closed activity can be collected; each step
     * checks the reference and skips its work once it is gone.
     */
    static class SearchTask extends AsyncTask {
        private final WeakReference<ACT_PhoneList> activityRef;

        SearchTask(ACT_PhoneList activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String key = (String) params[0];
            List<ContactItem> searchResults = new ArrayList<>();
            // With the activity gone, an empty list is returned and onPostExecute finds nothing to
            // update.
            if (null != activityRef.get()) {

                if (TextUtils.isEmpty(key)) {
                    searchResults = activityRef.get().allContacts;
                } else {
                    searchResults.clear();
                    // The key is trimmed first, so " 138 " searches for "138". A contact matches
                    // when its name contains the key. Otherwise its numbers are tried one by one,
                    // each as stored and then in the form returned by
                    // VoipCallManager.normalizePhone. Each contact is added at most once: a name
                    // match skips the numbers, and the first matching number ends the loop.
                    // Matching is case-sensitive.
                    key = key.trim();
                    for (ContactItem contactItem : activityRef.get().allContacts) {
                        String name = contactItem.getUserName();
                        boolean nameMatched = false;
                        if (!TextUtils.isEmpty(name) && name.contains(key)) {
                            searchResults.add(contactItem);
                            nameMatched = true;
                        }
                        if (!nameMatched) {
                            List<String> numbers = contactItem.getUserNumberList();
                            if (null != numbers) {
                                for (String number : numbers) {
                                    if (!TextUtils.isEmpty(number)) {
                                        if (number.contains(key)) {
                                            searchResults.add(contactItem);
                                            break;
                                        }
                                        number = VoipCallManager.normalizePhone(number);
                                        if (number.contains(key)) {
                                            searchResults.add(contactItem);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Results are sorted with the activity's comparator while still on the background
                // thread.
                Collections.sort(searchResults, activityRef.get().sortComparator);
            }
            return searchResults;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (null != result) {
                // doInBackground only returns lists of ContactItem, so this cast holds.
                List<ContactItem> searchResults = (List<ContactItem>) result;
                if (null != activityRef.get()) {
                    activityRef.get().adapter.setData(searchResults);
                }
            }
        }
    }
}
