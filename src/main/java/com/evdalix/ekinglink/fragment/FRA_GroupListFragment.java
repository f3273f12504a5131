/*
 * Shows the user's normal chat groups in a list that can be narrowed by typed or spoken search
 * text. reloadGroups pulls the groups from GroupRepository into allGroups, sorts them, switches
 * between the list and the empty message, and reapplies the current search through filterGroups.
 * filterGroups points the adapter at either allGroups or filteredGroups. A group-event listener is
 * registered in onCreate and removed in onDestroy; it reloads on insert, update or delete and only
 * repaints on head changes. Row taps and long presses pass the adapter's item to the host activity
 * when it implements OnGroupClickListener.
 */
package com.evdalix.ekinglink.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.UserListAdapter;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.javabean.GroupBean;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.evdalix.ekinglink.widget.blur.MyBlurLayout;
import com.im.dao.GroupRepository;
import com.im.listener.ListenerRegistry;
import com.im.listener.StringEventAdapter;
import com.evtavia.javabean.ChatGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FRA_GroupListFragment extends FRA_Base
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Implemented by the host activity; each method receives the group shown in the tapped row.
     */
    public interface OnGroupClickListener {
        void onGroupClick(ChatGroup group);
        void onGroupLongClick(ChatGroup group);
    }

    private ListView listView;
    private TextView emptyView;
    private UserListAdapter adapter;

    /**
     * Full sorted list. The same instance is cleared and refilled on reload, so the adapter built
     * over it in initData keeps seeing current data.
     */
    private List<ChatGroup> allGroups = new ArrayList<>();
    /**
     * Reused for every non-empty search; holds the subset of allGroups whose name contains the
     * search text.
     */
    private List<ChatGroup> filteredGroups = new ArrayList<>();

    // 搜索框
    private EditText searchEditText;
    private ImageView voiceInputButton;
    /**
     * Stays null until the first text change; TextUtils.isEmpty treats null as empty, so a reload
     * before any typing shows every group.
     */
    private String searchText;

    private OnGroupClickListener listener;

    private List<ChatGroup> cachedGroups = new ArrayList<>();
    private List<GroupBean> groupItems = new ArrayList<>();

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field and trims it instead of using s, so text made only of spaces counts
            // as no filter and shows all groups.
            searchText = searchEditText.getText().toString().trim();
            filterGroups(searchText);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Insert, update and delete change which groups exist, so the list is rebuilt. A head change
     * only redraws the rows already shown.
     */
    private StringEventAdapter groupChangeListener = new StringEventAdapter() {
        @Override
        public void onGroupDeleted(String event) {
            reloadGroups();
        }

        @Override
        public void onGroupUpdated(String event) {
            reloadGroups();
        }

        @Override
        public void onGroupInserted(String event) {
            reloadGroups();
        }

        @Override
        public void onGroupHeadChanged(String event) {
            // The listener is registered in onCreate, while the adapter is created later in
            // initData, so an event can arrive while it is still null.
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taps and long presses on a group row go to the host activity when it implements
        // OnGroupClickListener.
        if (getActivity() instanceof OnGroupClickListener) {
            listener = (OnGroupClickListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // addFirst puts this listener at the front of the shared listener list.
        ListenerRegistry.getStringEventListeners().addFirst(groupChangeListener);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the registry stops calling into this fragment
        // once it is destroyed.
        ListenerRegistry.getStringEventListeners().remove(groupChangeListener);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ui_common_listdata;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        emptyView = (TextView) view.findViewById(R.id.textview_nodata);
        listView = (ListView) view.findViewById(R.id.list_common_data);
        emptyView.setText("您还没有群组，赶紧创建一个吧~");

        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(searchWatcher);

        voiceInputButton = (ImageView) view.findViewById(R.id.img_voiceinput);
        MyBlurLayout blurLayout = null;
        // The blur layout exists only when the host is an ACT_Base; otherwise null is passed to
        // the voice helper.
        if (context instanceof ACT_Base) {
            blurLayout = ((ACT_Base) context).getBlurLayout();
        }
        new VoiceInputHelper(getActivity()).attach(voiceInputButton, blurLayout,
                new VoiceInputHelper.RecognitionListener() {
                    @Override
                    public void onRecognized(String text) {
                        // Recognized speech replaces the selected text, or is inserted at the
                        // cursor when nothing is selected. A negative selection index is clamped
                        // to 0, and min/max reorder a backwards selection, e.g. start 5, end 2
                        // replaces 2..5. The edit fires searchWatcher, so the list is filtered
                        // again.
                        int start = Math.max(searchEditText.getSelectionStart(), 0);
                        int end = Math.max(searchEditText.getSelectionEnd(), 0);
                        searchEditText.getText().replace(Math.min(start, end), Math.max(start, end), text,
                                0, text.length());
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void filterGroups(String filter) {
        // Matching is a case-sensitive substring test on the group name. An empty or null filter
        // puts the full list back.
        if (!TextUtils.isEmpty(filter)) {
            filteredGroups.clear();
            for (ChatGroup group : allGroups) {
                if (group.getName().contains(filter)) {
                    // 名称包含搜索关键字
                    filteredGroups.add(group);
                }
            }
            adapter.setItems(filteredGroups);
        } else {
            adapter.setItems(allGroups);
        }
        // Called in both branches because setItems is followed by a redraw only here.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        // Built over allGroups, which is still empty; reloadGroups fills it next.
        adapter = new UserListAdapter(getActivity(), allGroups);
        listView.setAdapter(adapter);
        reloadGroups();
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }


    public void reloadGroups() {
        List<ChatGroup> chatGroups = GroupRepository.getNormalGroups();
        // Cleared before refilling so repeated reloads do not duplicate groups. A null or empty
        // repository result leaves the list empty.
        allGroups.clear();
        if (chatGroups != null && chatGroups.size() > 0) {
            allGroups.addAll(chatGroups);
            // Newest first; see GroupRepository.compareNewestFirst.
            Collections.sort(allGroups, new Comparator<ChatGroup>() {
                @Override
                public int compare(ChatGroup lhs, ChatGroup rhs) {
                    return GroupRepository.compareNewestFirst(lhs, rhs);
                }
            });
        }
        // Visibility depends on the full list, not the filtered one, so a search with no matches
        // shows an empty list rather than the no-group message.
        if (allGroups != null && allGroups.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // Reapplies the current search so an active filter survives a reload triggered by a group
        // event.
        filterGroups(searchText);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The position is passed straight to the adapter because this list has no header rows.
            listener.onGroupClick(adapter.getItemAt(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onGroupLongClick(adapter.getItemAt(position));
        }
        // Returns true so the long press is consumed even when no listener is set.
        return true;
    }
}
