/*
 * Lists OrganGroup rows, each with an optional section header, a clickable group name and a tag
 * cloud of its organisation names. All binding happens in bindPosition. The groups' selected flags
 * are the shared state: a name click toggles them and rebinds every row. Tapping a tag marks that
 * organisation attended and passes it and its TagView to the listener. It then removes the
 * organisation from the group and refreshes.
 */
package com.drabera.file.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.pn.adapter.SimpleListAdapter;
import com.evdalix.ekinglink.pn.adapter.ViewHolder;
import com.evdalix.ekinglink.widget.tagview.TagContainerLayout;
import com.evdalix.ekinglink.widget.tagview.TagView;
import com.drabera.file.javabean.OrganGroup;
import com.drabera.file.javabean.OrganInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构的标签适配器
 */

public class OrgTagAdapter extends SimpleListAdapter<OrganGroup> {
    private Context context3;
    /**
     * Kept so toggleGroup can walk the groups and change their selected flags in place.
     */
    private List<OrganGroup> groups;
    /**
     * When true, every bound row gets the search-result header and its group is forced open.
     */
    private boolean searchMode;
    /**
     * Picks which row's first tag view is kept in tagView. It is only set to 0 here.
     */
    private int expandedPosition;

    /**
     * Called on a tag tap, after the organisation's attend flag is already set.
     */
    public interface OnAttendListener {
        void onAttend(OrganInfo info, TagView view);
    }

    private OnAttendListener listener;
    /**
     * The first tag view of the row at expandedPosition. It is replaced each time that row is
     * bound with tags, and is null before that.
     */
    private TagView tagView;

    public OrgTagAdapter(Context context, int resLayoutId, List<OrganGroup> list, boolean searchMode) {
        super(context, resLayoutId, list);
        this.context3 = context;
        this.groups = list;
        this.searchMode = searchMode;
        expandedPosition = 0;
    }

    @Override
    protected void bindItem(ViewHolder holder, OrganGroup item) {

    }

    @Override
    public void bindPosition(ViewHolder holder, final int position) {
        final OrganGroup group = getItem(position);
        final TagContainerLayout tagContainer = (TagContainerLayout) holder.findView(R.id.layout_tagview);
        final ImageView expandIcon = (ImageView) holder.findView(R.id.image_org_expand);
        // The header text depends on the mode and the position. Row 0 is industry organisations
        // and row 1 is add-more. Rows from 2 on have no header.
        if (searchMode) {
            holder.setVisibility(R.id.layout_industry, View.VISIBLE);
            holder.setText(R.id.text_tag_group, context3.getString(R.string.file_search_result));
            // This runs on every bind, so in search mode a group stays open even after toggleGroup
            // closes it.
            group.selected = true;
        } else if (position == 0) {
            holder.setVisibility(R.id.layout_industry, View.VISIBLE);
            holder.setText(R.id.text_tag_group, context3.getString(R.string.file_industry_org));
            // Clearing group 0's name hides its name and expand icon, so it offers no click target
            // to toggle it.
            group.name="";
        } else if (position == 1) {
            holder.setVisibility(R.id.layout_industry, View.VISIBLE);
            holder.setText(R.id.text_tag_group, context3.getString(R.string.file_add_more_org));
        } else {
            holder.setVisibility(R.id.layout_industry, View.GONE);
        }
        if (!TextUtils.isEmpty(group.name)) {
            holder.setText(R.id.text_tag_name, group.name);
            holder.setVisibility(R.id.text_tag_name, View.VISIBLE);
            expandIcon.setVisibility(View.VISIBLE);
            // The listener captures this row's position, so a click toggles the group bound here.
            holder.setOnClickListener(R.id.layout_org_name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleGroup(position);
                }
            });
        } else {
            holder.setVisibility(R.id.text_tag_name, View.GONE);
            expandIcon.setVisibility(View.GONE);
        }
        if (group.selected) {
            expandIcon.setImageResource(R.drawable.ic_expand_less);
            tagContainer.setVisibility(View.VISIBLE);
            // A selected group with null or no organisations still hides its tag area and expand
            // icon.
            if (group.organs != null && group.organs.size() > 0) {
                List<String> tagList = new ArrayList<>();
                // Tags are built in the same order as group.organs, so a tag index is also the
                // index into organs.
                for (int j = 0; j < group.organs.size(); j++) {
                    tagList.add(group.organs.get(j).getOrganName());
                }
                tagContainer.setTags(tagList);
                //记录第一个tag的view
                if (position == expandedPosition && !tagList.isEmpty()) {
                    tagView = tagContainer.getTagView(0);
                }

                tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int index, String tagText) {
                        OrganInfo org = group.organs.get(index);
                        org.setAttent(true);
                        if (listener != null) {
                            // The view is taken before the organisation is removed, so the
                            // listener gets the tag that was tapped.
                            TagView tagView = tagContainer.getTagView(index);
                            listener.onAttend(org, tagView);
                        }
                        //从list中删除已经关注的机构
                        group.organs.remove(index);
                        // The rebind rebuilds the tags without the removed organisation. If none
                        // are left, the row hides its tag area.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onTagLongClick(int index, String tagText) {

                    }

                    @Override
                    public void onTagCrossClick(int index) {

                    }
                });
            } else {
                tagContainer.setVisibility(View.GONE);
                expandIcon.setVisibility(View.GONE);
            }
        } else {
            expandIcon.setImageResource(R.drawable.ic_expand_more);
            tagContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the tapped group, forces group 0 open and closes every other group. For example, with
     * groups 0 to 3, tapping closed group 2 opens 2 and 0 and closes 1 and 3. Tapping 2 again
     * closes it and leaves 0 open. Tapping group 0 flips it like any other.
     */
    private void toggleGroup(int position) {
        for (int i = 0; i < groups.size(); i++) {
            OrganGroup group = groups.get(i);
            if (i == position) {
                group.selected = !group.selected;
            } else {
                group.selected = i == 0 ? true : false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null until the row at expandedPosition has been bound with at least one tag.
     */
    public TagView getTagView() {
        return tagView;
    }

    public void setListener(OnAttendListener listener) {
        this.listener = listener;
    }
}
