/*
 * Finds groups for a key in two passes: first groups whose name matches, then groups that have a
 * member whose name matches. Both passes build GROUP items that hold the ChatGroup as data and the
 * group id as title. The second pass also lists the matching member names in text. search is
 * synchronous and calls the callback once both passes are done.
 */
package com.evdalix.ekinglink.util.search;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.ListItem;
import com.im.dao.GroupMemberRepository;
import com.im.dao.GroupRepository;
import com.evtavia.javabean.ChatGroup;

import java.util.List;

public class GroupSearch extends BaseSearch {

    private Context context;

    /**
     * A null context falls back to the application instance through resolveContext.
     */
    public GroupSearch(Context context) {
        this.context = resolveContext(context);
        type = ListItem.ItemType.GROUP;
    }

    @Override
    public void search(String key, SearchCallback callback) {
        results.clear();

        if (!TextUtils.isEmpty(key)) {
            List<String> groupIds = GroupRepository.searchGroupIds(key);
            // Name matches are added first, so they come ahead of member matches in results.
            if (groupIds != null && groupIds.size() > 0) {
                for (String groupId : groupIds) {
                    ListItem item = new ListItem();
                    item.setType(ListItem.ItemType.GROUP);
                    ChatGroup group = GroupRepository.getGroup(groupId);
                    if (group != null) {
                        String groupName = group.getName();
                        String hits = ChatGroup.getGroupCount(group);
                        item.setSubtitle(highlight(groupName, key) + hits);
                        item.setPlainText(groupName);
                        item.setText("");
                        item.setData(group);
                        item.setTitle(groupId);
                        results.add(item);
                    }
                }
            }
            //匹配成员
            List<String> memberIds = GroupMemberRepository.searchNormalGroupIdsByMemberName(key);
            if (null != memberIds) { //成员名称包含则搜索包含人的群组
                for (String groupId : memberIds) {
                    // A group already added by the name pass is skipped so it appears only once.
                    // groupIds may be null here, hence the null check.
                    if (groupIds != null && groupIds.contains(groupId)) continue;
                    ListItem item = new ListItem();
                    item.setType(ListItem.ItemType.GROUP);
                    ChatGroup group = GroupRepository.getGroup(groupId);
                    if (group != null) {
                        List<String> members = GroupMemberRepository.searchMemberNames(key,groupId);
                        // Builds the member line: the include prefix goes before the first name,
                        // then the names are joined by "、". For members A and B it reads prefix +
                        // "A、B". When no names match, text is empty.
                        StringBuilder sb = new StringBuilder();
                        if (null != members && members.size() > 0)
                            for (int i = 0; i < members.size(); i++) {
                                String name = members.get(i);
                                if (i == 0) sb.append(context.getString(R.string.str_global_search_include));
                                sb.append(name);
                                if (i < members.size() - 1) sb.append("、");
                            }
                        String groupName = group.getName();
                        String hits = ChatGroup.getGroupCount(group);
                        item.setSubtitle(highlight(groupName, key) + hits);
                        item.setPlainText(groupName);
                        item.setText(sb.toString());
                        item.setData(group);
                        item.setTitle(groupId);
                        results.add(item);
                    }
                }
            }

            // As with the other sources, an empty key clears results without calling the callback.
            if (callback != null) {
                callback.onSearchFinished(GroupSearch.this);
            }
        }
    }

    @Override
    protected String getTitleText() {
        return context.getString(R.string.str_global_search_group);
    }

    @Override
    protected String getMoreText() {
        return context.getString(R.string.str_global_search_more_group);
    }

}
