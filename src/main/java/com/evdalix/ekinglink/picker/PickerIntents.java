/*
 * Carries contact-picker options from a caller to ACT_ContactsPicker and carries the picked result
 * back. PickerBuilder gathers tab flags, a limit, titles and lists of preset, excluded, related
 * and scope items, and build writes them as extras on an intent for that activity. The
 * package-private static readers decode those extras with defaults that match the builder's own.
 * Results pass through the static pickedItems slot, which setPickedItems fills and takePickedItems
 * empties. The nested PickerItem classes give departments, chat contacts, accounts, org users,
 * address contacts, groups and plain strings one shape: id, name, description, avatar and count.
 */
package com.evdalix.ekinglink.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.javabean.DepartmentNode;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.util.GroupHeadLoader;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.im.cache.UserInfoLoader;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ChatGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PickerIntents {

    /**
     * This key holds the tab bit mask as an int; it is package-private because only the readers
     * below decode it.
     */
    static final String EXTRA_Picker_Flags = "EXTRA_Picker_Flags";
    public static final String EXTRA_Force_Notice = "EXTRA_Force_Notice";
    public static final String EXTRA_Force_Include_ID_List = "EXTRA_Force_Include_ID_List";
    public static final String EXTRA_Include_Data_List = "EXTRA_Include_Data_List";
    public static final String EXTRA_Dept_Scope_List = "EXTRA_Dept_Scope_List";
    public static final String EXTRA_Related_Data_List = "EXTRA_Related_Data_List";
    public static final String EXTRA_Related_Title = "EXTRA_Related_Title";

    public static final String EXTRA_Use_Chat_Session = "EXTRA_Use_Chat_Session";

    /**
     * 是否支持选人搜索，默认为true
     */
    public static final String EXTRA_Search_Person = "EXTRA_Search_Person";

    /**
     * 是否允许空操作，默认为false
     *
     * @see PickerBuilder#setConfirmEmpty()
     */
    public static final String EXTRA_Confirm_Empty = "EXTRA_Confirm_Empty";

    public static final String EXTRA_Replace_After_Limit = "EXTRA_Replace_After_Limit";

    /**
     * @see PickerBuilder#setShowDeptMemberCount(boolean)
     */
    public static final String EXTRA_Show_Dept_Member_Count = "EXTRA_Show_Dept_Member_Count";

    public static final String EXTRA_Show_Check_All_For_Related = "EXTRA_Show_Check_All_For_Related";

    // Picker tabs :
    private static final int FLAG_SHOW_PHONE = 1;
    /**
     * Each flag is a distinct bit, so any combination of tabs can be set at once.
     */
    private static final int FLAG_SHOW_COLLEAGUES = 2;
    /**
     * The values are not in declaration order, but each is its own bit. The default forward picker
     * combines 2, 8, 4 and 32 into 46.
     */
    private static final int FLAG_SHOW_FRIENDS = 8;
    private static final int FLAG_SHOW_GROUPS = 4;

    private static final int FLAG_SHOW_DEPT = 16;

    private static final int FLAG_SHOW_SEARCH = 32;

    /**
     * This is the highest bit, so all seven flags fit in the low seven bits, and a mask with every
     * tab and search set is 127.
     */
    private static final int FLAG_SHOW_DIAL = 64;

    /**
     * Each call returns a fresh builder with default state; the private constructor makes this the
     * only way to get one.
     */
    public static PickerBuilder builder() {
        return new PickerBuilder();
    }

    /**
     * This starts the default forward picker built by buildIntent, not a custom builder
     * configuration.
     */
    public static void startPicker(Activity activity, int requestCode) {
        activity.startActivityForResult(buildIntent(activity), requestCode);
    }

    public static Intent buildIntent(Context context) {
        // Default forward picker sets the friends, colleagues and groups bits on top of the
        // show-search default. It also turns chat sessions on and excludes the current user with
        // a notice.
        return builder().setShowFriends().setShowColleagues().setShowGroups()
                .setUseChatSession()
                .addExcludeId(UserSession.getCurrentUserAccount(),
                        context.getString(R.string.message_cannot_forward_to_self))
                .build(context);
    }

    /**
     * Each setter changes this builder and returns it, so calls chain. build does not reset any
     * field, and it stores the default title back into title, so a second build from the same
     * builder keeps that title.
     */
    public static class PickerBuilder {
        private String title = null;
        private String relatedTitle = null;
        private String maxNumNotice = null;
        private String forceNotice = null;
        /**
         * The show-search bit is on by default and is cleared only by setHideSearch.
         */
        private int pickerFlags = FLAG_SHOW_SEARCH;
        /**
         * The map is keyed by id, so excluding the same id twice leaves one entry with the later
         * notice.
         */
        private Map<String, String> excludeNotices = new HashMap<>();
        private ArrayList<PickerItem> includeItems = new ArrayList<>();
        private ArrayList<PickerItem> deptScopeList = new ArrayList<>();
        private ArrayList<PickerItem> relatedItems = new ArrayList<>();
        /**
         * The set drops duplicate ids, and build writes them in HashSet iteration order, not the
         * order they were added.
         */
        private Set<String> forceIncludeIds = new HashSet<>();
        /**
         * -1 is written to EXTRA_Limit_Max unchanged when setLimitMax is never called.
         */
        private int limitMax = -1;
        private boolean useChatSession = false;
        private boolean searchPerson = true;
        private boolean confirmEmpty = false;
        private boolean showDeptMemberCount = false;
        private boolean replaceAfterLimit = false;

        private boolean showCheckAllForRelated = false;

        private PickerBuilder() {

        }

        public PickerBuilder setShowPhone() {
            return addFlag(FLAG_SHOW_PHONE);
        }

        public PickerBuilder setShowColleagues() {
            return addFlag(FLAG_SHOW_COLLEAGUES);
        }

        public PickerBuilder setShowFriends() {
            return addFlag(FLAG_SHOW_FRIENDS);
        }

        public PickerBuilder setShowGroups() {
            return addFlag(FLAG_SHOW_GROUPS);
        }

        public PickerBuilder setShowDept() {
            return addFlag(FLAG_SHOW_DEPT);
        }

        public PickerBuilder setHideSearch() {
            return removeFlag(FLAG_SHOW_SEARCH);
        }

        public PickerBuilder setShowDial() {
            return addFlag(FLAG_SHOW_DIAL);
        }

        public PickerBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PickerBuilder setMaxNumNotice(String maxNumNotice) {
            this.maxNumNotice = maxNumNotice;
            return this;
        }

        public PickerBuilder setLimitMax(int limitMax) {
            this.limitMax = limitMax;
            return this;
        }

        public PickerBuilder setUseChatSession() {
            this.useChatSession = true;
            return this;
        }

        /**
         * A null list is ignored, and duplicate ids each become an item. Every ImPersonItem starts
         * its own user-info fetch as soon as it is built.
         */
        public PickerBuilder addRelatedIds(List<String> data) {
            if (data != null) {
                for (String id : data) {
                    relatedItems.add(new ImPersonItem(id));
                }
            }
            return this;
        }

        /**
         * Calling this twice appends both lists, while the title from the last call wins.
         */
        public PickerBuilder setRelatedIds(List<String> data, String title) {
            this.relatedTitle = title;
            return addRelatedIds(data);
        }

        public PickerBuilder setShowCheckAllForRelated(boolean show) {
            this.showCheckAllForRelated = show;
            return this;
        }

        public PickerBuilder disableSearchPerson() {
            this.searchPerson = false;
            return this;
        }

        public PickerBuilder setReplaceAfterLimit(boolean replaceAfterLimit) {
            this.replaceAfterLimit = replaceAfterLimit;
            return this;
        }

        public PickerBuilder setConfirmEmpty() {
            this.confirmEmpty = true;
            return this;
        }

        public PickerBuilder setShowDeptMemberCount(boolean show) {
            this.showDeptMemberCount = show;
            return this;
        }

        /**
         * A null or empty id is logged and skipped, so it never reaches the exclude extras.
         */
        public PickerBuilder addExcludeId(String id, String notice) {
            if (id == null || id.length() == 0) {
                Log.w("Picker", "Empty id provided, ignore");
                return this;
            }
            excludeNotices.put(id, notice);
            return this;
        }

        /**
         * The accounts can not be picked (e.g. members already in the group); tapping one shows
         * no notice.
         */
        public PickerBuilder setDisabledAccounts(String id, String... ids) {
            // Each account is excluded with an empty notice. The null check covers a null varargs
            // array, while null elements are dropped by addExcludeId.
            addExcludeId(id, "");
            if (ids != null) {
                for (String other : ids) {
                    addExcludeId(other, "");
                }
            }
            return this;
        }

        /**
         * Account ids are wrapped as ImPersonItem and share includeItems with the phone, contact
         * and department items added by the methods below.
         */
        public PickerBuilder addIncludeIds(List<String> ids) {
            if (ids != null && ids.size() > 0) {
                for (String id : ids) {
                    includeItems.add(new ImPersonItem(id));
                }
            }
            return this;
        }

        /**
         * Phone numbers (not accounts) that start out picked, e.g. the dialled-in members of a
         * meeting.
         */
        public PickerBuilder setPhoneNumbers(List<String> numbers) {
            // Each number becomes a StringPickerItem whose id and name are both the number.
            if (numbers != null) {
                for (String number : numbers) {
                    includeItems.add(new StringPickerItem(number));
                }
            }
            return this;
        }

        /**
         * The given items are appended as they are; a null or empty list changes nothing.
         */
        public PickerBuilder addIncludeItems(List<ContactItem> items) {
            if (items != null && !items.isEmpty()) {
                includeItems.addAll(items);
            }
            return this;
        }

        /**
         * Departments go into the same include list as people, wrapped so that their ids are node
         * ids.
         */
        public PickerBuilder addIncludeDepartments(List<DepartmentNode> departments) {
            if (departments != null && departments.size() > 0) {
                for (DepartmentNode department : departments) {
                    includeItems.add(new ProfileUserItem(department));
                }
            }
            return this;
        }

        /**
         * The scope departments are kept apart from the include list and written under their own
         * extra.
         */
        public PickerBuilder addDeptScope(List<DepartmentNode> departments) {
            if (departments != null && departments.size() > 0) {
                for (DepartmentNode department : departments) {
                    deptScopeList.add(new ProfileUserItem(department));
                }
            }
            return this;
        }

        /**
         * The first id is added without any check, and ids must not be a null array, since
         * Collections.addAll iterates it.
         */
        public PickerBuilder addForceIncludeIds(String id, String... ids) {
            this.forceIncludeIds.add(id);
            Collections.addAll(this.forceIncludeIds, ids);
            return this;
        }

        /**
         * The exclude map is flattened into two lists at matching indexes, so ids.get(i) pairs
         * with notices.get(i). The flags, limit, title, exclude lists and all boolean options are
         * always written. The list extras and optional texts are written only when non-empty,
         * which is what hasRelatedDataList relies on.
         */
        public Intent build(Context context) {
            Intent intent = new Intent(context, ACT_ContactsPicker.class);
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<String> notices = new ArrayList<>();
            Iterator<Entry<String, String>> iterator = excludeNotices.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                ids.add(entry.getKey());
                notices.add(entry.getValue());
            }
            // Both lists are written even when empty, so the picker can read them without a null
            // check.
            intent.putStringArrayListExtra("EXTRA_Exclude_ID_List", ids);
            intent.putStringArrayListExtra("EXTRA_Exclude_Notice_List", notices);
            intent.putExtra(EXTRA_Picker_Flags, pickerFlags);
            intent.putExtra("EXTRA_Limit_Max", limitMax);
            if (forceIncludeIds.size() > 0) {
                // The set is copied into an ArrayList because putStringArrayListExtra accepts only
                // ArrayList.
                ArrayList<String> forces = new ArrayList<>(forceIncludeIds);
                intent.putStringArrayListExtra(EXTRA_Force_Include_ID_List, forces);
            }
            if (includeItems.size() > 0) {
                // The ArrayList goes in as a Serializable extra, and the readers get it back with
                // getSerializableExtra.
                intent.putExtra(EXTRA_Include_Data_List, includeItems);
            }
            if (relatedItems.size() > 0) {
                intent.putExtra(EXTRA_Related_Data_List, relatedItems);
            }
            if (!TextUtils.isEmpty(relatedTitle)) {
                intent.putExtra(EXTRA_Related_Title, relatedTitle);
            }
            intent.putExtra(EXTRA_Show_Check_All_For_Related, showCheckAllForRelated);
            if (deptScopeList.size() > 0) {
                intent.putExtra(EXTRA_Dept_Scope_List, deptScopeList);
            }
            // A null or empty title becomes the forward-message title string, which is why the
            // default forward picker needs no setTitle.
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.chat_forward_message_target);
            }
            intent.putExtra("EXTRA_Title", title);
            if (!TextUtils.isEmpty(maxNumNotice)) {
                intent.putExtra("EXTRA_MAX_NUM_NOTICE", maxNumNotice);
            }
            if (!TextUtils.isEmpty(forceNotice)) {
                intent.putExtra(EXTRA_Force_Notice, forceNotice);
            }
            // The booleans are written whether or not they were set, so the readers' defaults
            // apply only to intents from elsewhere.
            intent.putExtra(EXTRA_Use_Chat_Session, useChatSession);
            intent.putExtra(EXTRA_Search_Person, searchPerson);
            intent.putExtra(EXTRA_Confirm_Empty, confirmEmpty);
            intent.putExtra(EXTRA_Replace_After_Limit, replaceAfterLimit);
            intent.putExtra(EXTRA_Show_Dept_Member_Count, showDeptMemberCount);
            return intent;
        }

        /**
         * This is the same as the static startPicker, but it uses this builder's settings.
         */
        public void startPicker(Activity activity, int requestCode) {
            activity.startActivityForResult(build(activity), requestCode);
        }

        /**
         * Setting a bit that is already set changes nothing; for example, 34 with flag 2 stays 34.
         */
        private PickerBuilder addFlag(int flag) {
            this.pickerFlags = pickerFlags | flag;
            return this;
        }

        /**
         * This clears only the given bit; for example, 34 without 32 leaves 2.
         */
        private PickerBuilder removeFlag(int flag) {
            this.pickerFlags = pickerFlags & ~flag;
            return this;
        }

    }

    /**
     * Each tab reader checks one bit through hasPickerFlag, so all of them read false for an
     * intent without the flags extra.
     */
    static boolean isShowPhone(Intent intent) {
        return hasPickerFlag(intent, FLAG_SHOW_PHONE);
    }

    static boolean isShowColleagues(Intent intent) {
        return hasPickerFlag(intent, FLAG_SHOW_COLLEAGUES);
    }

    static boolean isShowFriends(Intent intent) {
        return hasPickerFlag(intent, FLAG_SHOW_FRIENDS);
    }

    static boolean isShowGroups(Intent intent) {
        return hasPickerFlag(intent, FLAG_SHOW_GROUPS);
    }

    static boolean isShowDept(Intent intent) {
        return hasPickerFlag(intent, FLAG_SHOW_DEPT);
    }

    static boolean isShowSearch(Intent intent) {
        return hasPickerFlag(intent, FLAG_SHOW_SEARCH);
    }

    static boolean isShowDial(Intent intent) {
        return hasPickerFlag(intent, FLAG_SHOW_DIAL);
    }

    /**
     * These boolean readers use the same defaults as the builder fields: search person is true,
     * and the rest are false.
     */
    static boolean isUseChatSession(Intent intent) {
        return intent.getBooleanExtra(EXTRA_Use_Chat_Session, false);
    }

    static boolean hasRelatedDataList(Intent intent) {
        return intent.hasExtra(EXTRA_Related_Data_List);
    }

    /**
     * This is an unchecked cast of the serialized ArrayList. It returns null when build wrote no
     * related items.
     */
    static List<PickerItem> getRelatedDataList(Intent intent) {
        return (List<PickerItem>) intent.getSerializableExtra(EXTRA_Related_Data_List);
    }

    static String getRelatedTitle(Intent intent) {
        return intent.getStringExtra(EXTRA_Related_Title);
    }

    static boolean isSearchPerson(Intent intent) {
        return intent.getBooleanExtra(EXTRA_Search_Person, true);
    }

    static boolean isConfirmEmpty(Intent intent) {
        return intent.getBooleanExtra(EXTRA_Confirm_Empty, false);
    }

    static boolean isReplaceAfterLimit(Intent intent) {
        return intent.getBooleanExtra(EXTRA_Replace_After_Limit, false);
    }

    static boolean isShowDeptMemberCount(Intent intent) {
        return intent.getBooleanExtra(EXTRA_Show_Dept_Member_Count, false);
    }

    static boolean isShowCheckAllForRelated(Intent intent) {
        return intent.getBooleanExtra(EXTRA_Show_Check_All_For_Related,
                false);
    }

    /**
     * A missing flags extra reads as 0, so every flag check is false for intents not made by this
     * builder, show-search included. All bits of the mask must be set: flags 42 (2|8|32) has 8
     * but not 4.
     */
    private static boolean hasPickerFlag(Intent intent, int flag) {
        int flags = intent.getIntExtra(EXTRA_Picker_Flags, 0);
        return (flags & flag) == flag;
    }

    /**
     * This returns null when no department scope was added.
     */
    static List<ProfileUserItem> getDeptScopeList(Intent intent) {
        return (List<ProfileUserItem>) intent.getSerializableExtra(EXTRA_Dept_Scope_List);
    }

    /**
     * There is one slot for the whole process, so a second setPickedItems before a take replaces
     * the first list.
     */
    private static List<PickerItem> pickedItems;

    /**
     * 取出暂存的列表并清空
     */
    public static List<PickerItem> takePickedItems() {
        // Handing the list out clears the slot, so each stored list is returned once. Later calls
        // get null until setPickedItems runs again.
        List<PickerItem> items = pickedItems;
        pickedItems = null;
        return items;
    }

    /**
     * The list is stored as given, and the next takePickedItems hands it out and empties the slot.
     */
    public static void setPickedItems(List<PickerItem> items) {
        PickerIntents.pickedItems = items;
    }


    /**
     * Membership is queried by item id, while toggling works on a whole item plus any views passed
     * along.
     */
    public interface PickerSelection {

        boolean isChecked(String id);

        boolean isLocked(String id);

        boolean isExcluded(String id);

        boolean toggleSelection(PickerItem item, View... views);

        List<PickerItem> getIncludedItems();

        List<PickerItem> getForceIncludedItems();

        boolean isSingleReplaceSelect();

    }

    public static boolean isGroupItem(PickerItem item) {
        return item instanceof GroupItem;
    }

    public static boolean isProfileItem(PickerItem item) {
        return item instanceof ProfileUserItem;
    }

    /**
     * ContactItem here is the nested picker class, not the javabean of the same name.
     * ImPersonItem, ImUserItem, OrgUserItem, GroupItem and ProfileUserItem all give false.
     */
    public static boolean isSimpleItem(PickerItem item) {
        return item instanceof ContactItem || item instanceof StringPickerItem;
    }

    /**
     * This returns the same result as isSimpleItem for every input, null included, because
     * instanceof is already false for null.
     */
    @Deprecated
    public static boolean isSelectableItem(PickerItem item) {
        return item != null && isSimpleItem(item);
    }

    public interface PickerItem extends Serializable {

        String getId();

        String getName();

        String getDescription();

        void bindAvatar(View view);

        /**
         * @return 不能小于 1
         */
        int getCount();

    }

    /**
     * The checkbox reflects the current selection and is disabled for locked or excluded ids.
     */
    public static void bindCheckBox(PickerSelection selection, CheckBox checkBox,
                                    String id) {
        boolean checked = selection.isChecked(id);
        // A locked item that is also checked shows a checked box that cannot be changed.
        boolean force = selection.isLocked(id) || selection.isExcluded(id);
        checkBox.setChecked(checked);
        checkBox.setEnabled(!force);
    }

    /**
     * Wraps a department node, and its id is the node id rather than a user account.
     */
    public static class ProfileUserItem implements PickerItem {

        private final DepartmentNode department;

        public ProfileUserItem(DepartmentNode department) {
            this.department = department;
        }

        public DepartmentNode getDepartmentNode() {
            return department;
        }

        @Override
        public String getId() {
            return department.getNodeId();
        }

        @Override
        public String getName() {
            return department.getTitle();
        }

        @Override
        public String getDescription() {
            return department.getPath();
        }

        @Override
        public void bindAvatar(View view) {
            // The avatar is a default image keyed on the department title.
            new ImageFillUtils(view.getContext())
                    .loadWithDefault((ImageView) view, department.getTitle());
        }

        @Override
        public int getCount() {
            // Clamped to meet the getCount rule of at least 1: a member count of 0 or -3 gives 1,
            // and 25 gives 25.
            return Math.max(1, department.getMemberCount());
        }

    }

    /**
     * This wraps a chat contact, with the account as its id and the organization name as its
     * description; it always counts as one person.
     */
    public static class ImUserItem implements PickerItem {

        private final ChatContact contact;

        public ImUserItem(ChatContact contact) {
            this.contact = contact;
        }

        @Override
        public String getId() {
            return contact.getUserAccount();
        }

        @Override
        public String getName() {
            return contact.getUserName();
        }

        @Override
        public String getDescription() {
            return contact.getDisplayOrganName();
        }

        @Override
        public void bindAvatar(View view) {
            // When the contact has no name, the avatar is fetched from the server by account
            // instead.
            if (!TextUtils.isEmpty(contact.getUserName())) {
                ImageFillUtils.fillImUser(view.getContext(), (ImageView) view, contact);
            } else {
                ImageFillUtils.fillFromServer(view.getContext(), (ImageView) view, contact.getUserAccount());
            }
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    /**
     * The constructor starts a user-info fetch, and userItem stays null until the listener runs.
     * Until then, the name falls back to the account, the description to an empty string, and the
     * avatar to a server fetch by account. When the item is rebuilt by Java deserialization, the
     * constructor does not run, so no new fetch starts.
     */
    public static class ImPersonItem implements PickerItem {

        private final String account;
        private ImUserItem userItem;

        public ImPersonItem(String account) {
            this.account = account;
            // The fetch uses the application instance as its context, so building an item does not
            // depend on any activity.
            UserInfoLoader.getInstance().fetchUserInfo(MainApplication.getInstance(),
                    account, new UserInfoLoader.UserInfoListener() {
                        @Override
                        public void onUserInfoLoaded(ChatContact chatContact) {
                            userItem = new ImUserItem(chatContact);
                        }
                    });
        }

        @Override
        public void bindAvatar(View view) {
            if (userItem != null) {
                userItem.bindAvatar(view);
            } else {
                ImageFillUtils.fillFromServer(view.getContext(), (ImageView) view, account);
            }
        }

        @Override
        public String getId() {
            return account;
        }

        /**
         * The same item can give a different name before and after the fetch completes.
         */
        @Override
        public String getName() {
            return userItem != null ? userItem.getName() : account;
        }

        @Override
        public String getDescription() {
            return userItem != null ? userItem.getDescription() : "";
        }

        @Override
        public int getCount() {
            return 1;
        }

    }

    /**
     * This wraps an organization user and exposes the raw user through getOrgUser. The account is
     * the id and the count is 1.
     */
    public static class OrgUserItem implements PickerItem {

        private final EvdalixOrgUser orgUser;

        public OrgUserItem(EvdalixOrgUser orgUser) {
            this.orgUser = orgUser;
        }

        public EvdalixOrgUser getOrgUser() {
            return orgUser;
        }

        @Override
        public String getId() {
            return orgUser.getUserAccount();
        }

        @Override
        public String getName() {
            return orgUser.getUserName();
        }

        @Override
        public String getDescription() {
            return orgUser.getDisplayOrganName();
        }

        @Override
        public void bindAvatar(View view) {
            ImageFillUtils.fillOrgUser(view.getContext(), (ImageView) view, orgUser);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    /**
     * The id is supplied separately from the wrapped contact, and the full javabean name is needed
     * because this class shadows it.
     */
    public static class ContactItem implements PickerItem {

        private final com.evdalix.ekinglink.javabean.ContactItem contact;
        private final String id;

        public ContactItem(com.evdalix.ekinglink.javabean.ContactItem contact, String id) {
            this.contact = contact;
            this.id = id;
        }

        @Override
        public void bindAvatar(View view) {
            ImageFillUtils.fillUserAvatar(view.getContext(), (ImageView) view, contact);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return contact.getUserName();
        }

        @Override
        public String getDescription() {
            // The description repeats the id instead of reading anything from the contact.
            return id;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    /**
     * A group counts as 1 here and has an empty description.
     */
    public static class GroupItem implements PickerItem {

        private final ChatGroup group;

        public GroupItem(ChatGroup group) {
            this.group = group;
        }

        @Override
        public String getId() {
            return group.getGroupId();
        }

        @Override
        public String getName() {
            return group.getName();
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public void bindAvatar(View view) {
            // The avatar is loaded from the group id together with the name.
            GroupHeadLoader.getInstance().loadAvatar(view.getContext(), group.getGroupId(), group.getName(), (ImageView) view);
        }
    }

    /**
     * This wraps a bare string such as a phone number, which is used as both its id and its name.
     * It has an optional alias for display.
     */
    public static class StringPickerItem implements PickerItem {

        private String alias;
        private final String value;

        public StringPickerItem(String value) {
            this.value = value;
        }

        @Override
        public String getId() {
            return value;
        }

        @Override
        public String getName() {
            return value;
        }

        @Override
        public String getDescription() {
            // A blank alias falls back to the value; for example, an alias of two spaces shows the
            // value, while "Desk" shows "Desk".
            return (alias != null && alias.trim().length() != 0) ? alias : value;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        /**
         * The avatar view is left untouched, so it keeps whatever image it already had.
         */
        @Override
        public void bindAvatar(View view) {

        }

        @Override
        public int getCount() {
            return 1;
        }
    }


}
