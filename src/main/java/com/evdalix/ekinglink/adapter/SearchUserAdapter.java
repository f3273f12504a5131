/*
 * Binds a mixed list of search results to a single recycled row layout. Each ListItem's type
 * selects a bind method, and that method shows or hides parts of the shared layout and fills them
 * from the item's data object. Because any recycled view can come back for any type, every bind
 * method first resets the visibility of the sub-views it cares about. Row bodies and title "more"
 * links store their ListItem as the view tag and route taps through the adapter's single onClick
 * to the registered OnItemClickListener. A separator line appears above a row only when the row
 * before it is not a title.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.javabean.ListItem;
import com.evdalix.ekinglink.javabean.ChatPeerResolver;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.util.AppSettings;
import com.evdalix.ekinglink.util.GroupHeadLoader;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.im.cache.ImConfig;
import com.im.cache.MessageType;
import com.im.cache.UserInfoLoader;
import com.im.dao.GroupRepository;
import com.im.message.MessageUtils;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ImThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for every clickable sub-view it binds, so click handling lives
 * in one place and is keyed by view tags.
 */
public class SearchUserAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used to inflate rows, resolve dp sizes and read settings, and passed to the avatar and
     * user-info loaders.
     */
    private Context context;
    /**
     * The constructor keeps the caller's list itself rather than a copy, so later edits to that
     * list change what getCount and getView report once the view is refreshed.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * When true, getView shows a checkbox on every row except record and clear-record rows.
     */
    private boolean selectable = false;

    /**
     * Delegates to getDataItem, so a position at or past the end yields null instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        return getDataItem(position);
    }

    /**
     * The list is stored by reference, and the flag turns on the selection checkboxes.
     */
    public SearchUserAdapter(Context context, List<ListItem> items, boolean selectable) {
        this.context = context;
        this.items = items;
        this.selectable = selectable;
    }

    /**
     * A convenience form for plain result lists, with no checkboxes.
     */
    public SearchUserAdapter(Context context, List<ListItem> items) {
        this(context, items, false);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Guards only the upper bound. With three items, position 3 returns null while position 2
     * returns the last item.
     */
    public ListItem getDataItem(int position) {
        if (position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    /**
     * Only record, phone user, chat, clear-record, light app and network user rows are enabled, so
     * the ListView's own item clicks skip titles, local users and groups. Those rows can still
     * fire through the listeners set on their inner views, and an out-of-range position counts as
     * disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        ListItem item = getDataItem(position);
        if(item == null){
            return false;
        }
        return item.getType() == ListItem.ItemType.RECORD || item.getType() == ListItem.ItemType.PHONEUSER
          || item.getType() == ListItem.ItemType.CHAT || item.getType() == ListItem.ItemType.CLEARRECORD
          || item.getType() == ListItem.ItemType.LIGHTAPP
          || item.getType() == ListItem.ItemType.NETWORKUSER;
    }

    /**
     * Ids are just positions, so they are not stable across list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Every type shares one layout, and the type-specific bind methods toggle its sections. The
     * checkbox is handled here afterwards so it applies to all types alike.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = getDataItem(position);
        if (convertView == null) {
            // Inflated without a parent, so the root's layout params come from the ListView rather
            // than the XML root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sreachuser, null);
        }
        // The position label is hidden on every bind, and only the local and network user binds
        // may show it again, so a recycled row never keeps a stale label.
        View positionTxt = ViewHolderUtils.findViewCached(convertView, R.id.text_positon);
        positionTxt.setVisibility(View.GONE);
        // Record and clear-record share the text-only binding. Clear-record rows get centred text
        // inside bindTextItem.
        if(item.getType() == ListItem.ItemType.RECORD || item.getType() == ListItem.ItemType.CLEARRECORD){
            bindTextItem(convertView, position, item);
        }else if(item.getType() == ListItem.ItemType.PHONEUSER){
            bindPhoneUserItem(convertView, position, item);
        }else if(item.getType() == ListItem.ItemType.TITLE){
            bindTitleItem(convertView, position, item);
        }else if(item.getType() == ListItem.ItemType.CHAT){
            bindChatItem(convertView, position, item);
        }else if(item.getType() == ListItem.ItemType.LIGHTAPP){
            bindLightAppItem(convertView, position, item);
        }else if(item.getType() == ListItem.ItemType.NETWORKUSER){
            bindNetworkUserItem(convertView, position, item);
        }else if(item.getType() == ListItem.ItemType.LOCALUSER){
            bindLocalUserItem(convertView, position, item);
        }else if(item.getType() == ListItem.ItemType.GROUP){
            bindGroupItem(convertView, position, item);
        }
        // Parsed as selectable, not record, and not clear-record, so search-history rows never get
        // a checkbox even in selection mode.
        if (selectable && (item.getType() != ListItem.ItemType.RECORD) && item.getType() != ListItem.ItemType.CLEARRECORD) {
            CheckBox checkBox = ViewHolderUtils.findViewCached(convertView, R.id.selected_check);
            checkBox.setVisibility(View.VISIBLE);
            // isSelected drives the tick, while isChecked disables the box. An item with isChecked
            // true shows its tick state but cannot be toggled here.
            checkBox.setChecked(item.isSelected());
            checkBox.setEnabled(!item.isChecked());
        } else {
            // Fetched as a plain View because only its visibility changes on this path.
            View checkBox = ViewHolderUtils.findViewCached(convertView, R.id.selected_check);
            checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Shows only the main text line. Icons, avatar, description and time are hidden because this
     * row may have been recycled from a richer type.
     */
    private void bindTextItem(View convertView, int position, ListItem item) {
        View linearLayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_item_parent);
        View layoutTitle = ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_title_parent);
        View viewSpce = ViewHolderUtils.findViewCached(convertView, R.id.view_space_line);
        linearLayout.setVisibility(View.VISIBLE);
        layoutTitle.setVisibility(View.GONE);
        viewSpce.setVisibility(View.GONE);
        ImageView imageIcon = ViewHolderUtils.findViewCached(convertView, R.id.me_imageview_item_icon);
        ImageView imageHead = ViewHolderUtils.findViewCached(convertView, R.id.image_contact_head);
        View textlayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_text_content);
        View viewdes = ViewHolderUtils.findViewCached(convertView, R.id.layout_des_text);
        textlayout.setVisibility(View.VISIBLE);
        viewdes.setVisibility(View.GONE);
        imageIcon.setVisibility(View.GONE);
        imageHead.setVisibility(View.GONE);
        final TextView textView=ViewHolderUtils.findViewCached(convertView, R.id.sreach_text_view);
        TextView text_session_time=ViewHolderUtils.findViewCached(convertView, R.id.text_session_time);
        textView.setVisibility(View.VISIBLE);
        text_session_time.setVisibility(View.GONE);
        // The gravity is set on both branches because a recycled view keeps the gravity of its
        // last use. Without the else, a record row could inherit the centring of a clear-record
        // row.
        if(item.getType() == ListItem.ItemType.CLEARRECORD) {
            textView.setGravity(Gravity.CENTER);
        }else {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        // The subtitle is treated as HTML, so markup in it is rendered as styled text.
        textView.setText(Html.fromHtml(item.getSubtitle()));
        // Separator rule: position 0 never gets one. At position 2, a line shows only if the item
        // at position 1 is not a TITLE, so the first row under each header stays flush with it.
        if(position > 0) {
            ListItem preItem = getDataItem(position - 1);
            if (preItem.getType() != ListItem.ItemType.TITLE) {
                viewSpce.setVisibility(View.VISIBLE);
            }
        }
        // The tag is what onClick reads to find the item, so it must be reset on every bind or a
        // recycled row would report its old item.
        linearLayout.setTag(item);
        linearLayout.setOnClickListener(this);
    }

    /**
     * Hides the body section and shows the header section. Title rows are disabled in isEnabled,
     * so the "more" text and arrow are their only click paths.
     */
    private void bindTitleItem(View convertView, int position, ListItem item) {
        View linearLayout =ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_item_parent);
        View layoutTitle =ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_title_parent);
        View viewSpce = ViewHolderUtils.findViewCached(convertView, R.id.view_space_line);
        layoutTitle.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);
        viewSpce.setVisibility(View.GONE);
        // The first header gets a 10dp top padding and later headers get 18dp, which adds extra
        // space between groups. Sides are 10dp and the bottom is 2dp in both cases.
        if(position == 0) {
            layoutTitle.setPadding(DensityUtil2.dip2px(context, 10f),
              DensityUtil2.dip2px(context, 10f),
              DensityUtil2.dip2px(context, 10f),
              DensityUtil2.dip2px(context, 2f));
        }else {
            layoutTitle.setPadding(DensityUtil2.dip2px(context, 10f),
              DensityUtil2.dip2px(context, 18f),
              DensityUtil2.dip2px(context, 10f),
              DensityUtil2.dip2px(context, 2f));
        }
        TextView textView = ViewHolderUtils.findViewCached(convertView, R.id.sreach_text_title);
        TextView text_title_more = ViewHolderUtils.findViewCached(convertView, R.id.text_title_more);
        ImageView imgRight = ViewHolderUtils.findViewCached(convertView, R.id.img_right_arrow);
        textView.setVisibility(View.VISIBLE);
        // The "more" link and arrow are hidden first, so a recycled header never keeps them when
        // plainText is empty.
        text_title_more.setVisibility(View.GONE);
        imgRight.setVisibility(View.GONE);

        textView.setText(Html.fromHtml(item.getSubtitle()));
        // A non-empty plainText both sets the link's label and wires the link and arrow to onClick
        // with this item as the tag. The caller can tell these taps from body taps by the view
        // passed to the listener.
        if (!TextUtils.isEmpty(item.getPlainText())){
            text_title_more.setVisibility(View.VISIBLE);
            imgRight.setVisibility(View.VISIBLE);
            text_title_more.setText(item.getPlainText());
            text_title_more.setTag(item);
            text_title_more.setOnClickListener(this);
            imgRight.setTag(item);
            imgRight.setOnClickListener(this);
        }
    }

    /**
     * Phone-book contact row: the data object must be a ContactItem, whose avatar is filled
     * through ImageFillUtils. The HTML subtitle is the main line and the item's tag is the
     * description.
     */
    private void bindPhoneUserItem(View convertView, int position, ListItem item) {
        View linearLayout =ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_item_parent);
        View layoutTitle =ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_title_parent);
        View viewSpce = ViewHolderUtils.findViewCached(convertView, R.id.view_space_line);
        linearLayout.setVisibility(View.VISIBLE);
        layoutTitle.setVisibility(View.GONE);
        viewSpce.setVisibility(View.GONE);
        ImageView imageIcon =ViewHolderUtils.findViewCached(convertView, R.id.me_imageview_item_icon);
        ImageView imageHead =ViewHolderUtils.findViewCached(convertView, R.id.image_contact_head);
        View textlayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_text_content);
        View viewdes = ViewHolderUtils.findViewCached(convertView, R.id.layout_des_text);
        textlayout.setVisibility(View.VISIBLE);
        viewdes.setVisibility(View.VISIBLE);
        imageIcon.setVisibility(View.GONE);
        imageHead.setVisibility(View.VISIBLE);
        TextView textView =ViewHolderUtils.findViewCached(convertView, R.id.sreach_text_view);
        TextView text_session_time = ViewHolderUtils.findViewCached(convertView, R.id.text_session_time);
        TextView textView_des = ViewHolderUtils.findViewCached(convertView, R.id.sreach_des_text_view);
        TextView text_session_count = ViewHolderUtils.findViewCached(convertView, R.id.text_session_count);
        textView.setVisibility(View.VISIBLE);
        text_session_time.setVisibility(View.GONE);
        textView_des.setVisibility(View.VISIBLE);
        text_session_count.setVisibility(View.GONE);

        // The cast throws if a PHONEUSER item carries any other data type.
        final ContactItem mobileUser = (ContactItem) item.getData();
        ImageFillUtils.fillUserAvatar(context, imageHead, mobileUser);

        if(item.getType() == ListItem.ItemType.CLEARRECORD) {
            textView.setGravity(Gravity.CENTER);
        }else {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        textView.setText(Html.fromHtml(item.getSubtitle()));

        // Unlike the subtitle, the tag is set as plain text here.
        textView_des.setText(item.getTag());
        if(position > 0) {
            ListItem preItem = getDataItem(position - 1);
            if (preItem.getType() != ListItem.ItemType.TITLE) {
                viewSpce.setVisibility(View.VISIBLE);
            }
        }
        linearLayout.setTag(item);
        linearLayout.setOnClickListener(this);
    }

    /**
     * Local IM contact row: the data object is a ChatContact. The avatar, the description from the
     * item tag, and an optional position line come from it.
     */
    private void bindLocalUserItem(View convertView, int position, ListItem item) {
        View linearLayout =ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_item_parent);
        View layoutTitle =ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_title_parent);
        View viewSpce = ViewHolderUtils.findViewCached(convertView, R.id.view_space_line);
        linearLayout.setVisibility(View.VISIBLE);
        layoutTitle.setVisibility(View.GONE);
        viewSpce.setVisibility(View.GONE);
        ImageView imageIcon =ViewHolderUtils.findViewCached(convertView, R.id.me_imageview_item_icon);
        ImageView imageHead =ViewHolderUtils.findViewCached(convertView, R.id.image_contact_head);
        View textlayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_text_content);
        View viewdes = ViewHolderUtils.findViewCached(convertView, R.id.layout_des_text);
        textlayout.setVisibility(View.VISIBLE);
        viewdes.setVisibility(View.VISIBLE);
        imageIcon.setVisibility(View.GONE);
        imageHead.setVisibility(View.VISIBLE);
        TextView textView =ViewHolderUtils.findViewCached(convertView, R.id.sreach_text_view);
        TextView text_session_time = ViewHolderUtils.findViewCached(convertView, R.id.text_session_time);
        TextView textView_des = ViewHolderUtils.findViewCached(convertView, R.id.sreach_des_text_view);
        final TextView text_session_count = ViewHolderUtils.findViewCached(convertView, R.id.text_session_count);
        TextView textposition = ViewHolderUtils.findViewCached(convertView, R.id.text_positon);
        textView.setVisibility(View.VISIBLE);
        textView_des.setVisibility(View.VISIBLE);
        text_session_count.setVisibility(View.GONE);
        text_session_time.setVisibility(View.GONE);
        // A null contact is tolerated below. The position line is skipped, and the null is passed
        // on to fillImUser.
        final ChatContact localUser = (ChatContact) item.getData();

        if(item.getType() == ListItem.ItemType.CLEARRECORD) {
            textView.setGravity(Gravity.CENTER);
        }else {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        textView.setText(Html.fromHtml(item.getSubtitle()));

        textView_des.setText(item.getTag());
        // The position label shows only when the app setting asks for it and a contact exists.
        // Otherwise it stays hidden from the reset in getView.
        if (AppSettings.isShowContactPosition(context) && localUser != null) {
            textposition.setVisibility(View.VISIBLE);
            textposition.setText(localUser.getDisplayPositionName());
        }
        ImageFillUtils.fillImUser(context, imageHead, localUser);
        if(position > 0) {
            ListItem preItem = getDataItem(position - 1);
            if (preItem.getType() != ListItem.ItemType.TITLE) {
                viewSpce.setVisibility(View.VISIBLE);
            }
        }
        linearLayout.setTag(item);
        linearLayout.setOnClickListener(this);
    }

    /**
     * Group row: the name comes from the HTML subtitle, an optional HTML description comes from
     * the item tag, and the avatar is built from the group's id and name.
     */
    private void bindGroupItem(View convertView, int position, ListItem item) {
        View linearLayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_item_parent);
        View layoutTitle = ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_title_parent);
        View viewSpce = ViewHolderUtils.findViewCached(convertView, R.id.view_space_line);
        linearLayout.setVisibility(View.VISIBLE);
        layoutTitle.setVisibility(View.GONE);
        viewSpce.setVisibility(View.GONE);
        ImageView imageIcon = ViewHolderUtils.findViewCached(convertView, R.id.me_imageview_item_icon);
        final ImageView imageHead = ViewHolderUtils.findViewCached(convertView, R.id.image_contact_head);
        View textlayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_text_content);
        View viewdes = ViewHolderUtils.findViewCached(convertView, R.id.layout_des_text);
        textlayout.setVisibility(View.VISIBLE);
        viewdes.setVisibility(View.VISIBLE);
        imageIcon.setVisibility(View.GONE);
        imageHead.setVisibility(View.VISIBLE);
        TextView textView = ViewHolderUtils.findViewCached(convertView, R.id.sreach_text_view);
        TextView text_session_time = ViewHolderUtils.findViewCached(convertView, R.id.text_session_time);
        TextView textView_des = ViewHolderUtils.findViewCached(convertView, R.id.sreach_des_text_view);
        TextView text_session_count = ViewHolderUtils.findViewCached(convertView, R.id.text_session_count);
        textView.setVisibility(View.VISIBLE);
        textView_des.setVisibility(View.VISIBLE);
        text_session_count.setVisibility(View.GONE);
        text_session_time.setVisibility(View.GONE);
        final ChatGroup group = (ChatGroup) item.getData();
        if(item.getType() == ListItem.ItemType.CLEARRECORD) {
            textView.setGravity(Gravity.CENTER);
        } else {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        textView.setText(Html.fromHtml(item.getSubtitle()));
        // An empty tag hides the description line entirely, rather than leaving a blank line in
        // the row.
        if(TextUtils.isEmpty(item.getTag())) {
            textView_des.setVisibility(View.GONE);
        } else {
            textView_des.setVisibility(View.VISIBLE);
            textView_des.setText(Html.fromHtml(item.getTag()));
        }
        // Any exception from the avatar loader is printed and swallowed, so a failing avatar does
        // not stop the rest of the row from binding.
        if (group != null) {
            try {
                GroupHeadLoader.getInstance().loadAvatar(context, group.getGroupId(), group.getName(), imageHead);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(position > 0) {
            ListItem preItem = getDataItem(position - 1);
            if (preItem.getType() != ListItem.ItemType.TITLE) {
                viewSpce.setVisibility(View.VISIBLE);
            }
        }
        linearLayout.setTag(item);
        linearLayout.setOnClickListener(this);
    }

    /**
     * Organisation user row: the data object is an EvdalixOrgUser. Its organisation name becomes
     * the description and its position name the optional position line.
     */
    private void bindNetworkUserItem(View convertView, int position, ListItem item) {
        View linearLayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_item_parent);
        View layoutTitle = ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_title_parent);
        View viewSpce = ViewHolderUtils.findViewCached(convertView, R.id.view_space_line);
        linearLayout.setVisibility(View.VISIBLE);
        layoutTitle.setVisibility(View.GONE);
        viewSpce.setVisibility(View.GONE);
        ImageView imageIcon = ViewHolderUtils.findViewCached(convertView, R.id.me_imageview_item_icon);
        ImageView imageHead = ViewHolderUtils.findViewCached(convertView, R.id.image_contact_head);
        View textlayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_text_content);
        View viewdes = ViewHolderUtils.findViewCached(convertView, R.id.layout_des_text);
        textlayout.setVisibility(View.VISIBLE);
        viewdes.setVisibility(View.VISIBLE);
        imageIcon.setVisibility(View.GONE);
        imageHead.setVisibility(View.VISIBLE);
        TextView textView = ViewHolderUtils.findViewCached(convertView, R.id.sreach_text_view);
        TextView text_session_time = ViewHolderUtils.findViewCached(convertView, R.id.text_session_time);
        TextView textView_des = ViewHolderUtils.findViewCached(convertView, R.id.sreach_des_text_view);
        TextView text_session_count = ViewHolderUtils.findViewCached(convertView, R.id.text_session_count);
        TextView textposition = ViewHolderUtils.findViewCached(convertView, R.id.text_positon);
        textView.setVisibility(View.VISIBLE);
        textView_des.setVisibility(View.VISIBLE);
        text_session_count.setVisibility(View.GONE);
        text_session_time.setVisibility(View.GONE);
        final EvdalixOrgUser orgUser = (EvdalixOrgUser) item.getData();
        if(item.getType() == ListItem.ItemType.CLEARRECORD) {
            textView.setGravity(Gravity.CENTER);
        }else {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        textView.setText(Html.fromHtml(item.getSubtitle()));
        // When the user is null, setText(null) leaves the description empty.
        textView_des.setText(orgUser != null ? orgUser.getDisplayOrganName() : null);
        if (AppSettings.isShowContactPosition(context) && orgUser != null) {
            textposition.setVisibility(View.VISIBLE);
            textposition.setText(orgUser.getDisplayPositionName());
        }
        // Called even when orgUser is null. The null handling is left to ImageFillUtils.
        ImageFillUtils.fillOrgUser(context, imageHead, orgUser);
        if(position > 0) {
            ListItem preItem = getDataItem(position - 1);
            if (preItem.getType() != ListItem.ItemType.TITLE) {
                viewSpce.setVisibility(View.VISIBLE);
            }
        }
        linearLayout.setTag(item);
        linearLayout.setOnClickListener(this);
    }

    /**
     * Conversation row: the data object is an ImThread, which supplies the relative time, the
     * unread badge, the avatar and a sender line. The sender line is resolved asynchronously.
     */
    private void bindChatItem(View convertView, int position, ListItem item) {
        View linearLayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_item_parent);
        View layoutTitle = ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_title_parent);
        View viewSpce = ViewHolderUtils.findViewCached(convertView, R.id.view_space_line);
        linearLayout.setVisibility(View.VISIBLE);
        layoutTitle.setVisibility(View.GONE);
        viewSpce.setVisibility(View.GONE);
        ImageView imageIcon = ViewHolderUtils.findViewCached(convertView, R.id.me_imageview_item_icon);
        final ImageView imageHead = ViewHolderUtils.findViewCached(convertView, R.id.image_contact_head);
        View textlayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_text_content);
        View viewdes = ViewHolderUtils.findViewCached(convertView, R.id.layout_des_text);
        textlayout.setVisibility(View.VISIBLE);
        viewdes.setVisibility(View.VISIBLE);
        imageIcon.setVisibility(View.GONE);
        imageHead.setVisibility(View.VISIBLE);
        final TextView textView=ViewHolderUtils.findViewCached(convertView, R.id.sreach_text_view);
        TextView text_session_time=ViewHolderUtils.findViewCached(convertView, R.id.text_session_time);
        TextView textView_des = ViewHolderUtils.findViewCached(convertView, R.id.sreach_des_text_view);
        final TextView text_session_count = ViewHolderUtils.findViewCached(convertView, R.id.text_session_count);
        textView.setVisibility(View.VISIBLE);
        text_session_time.setVisibility(View.VISIBLE);
        textView_des.setVisibility(View.VISIBLE);
        // The badge is hidden first, and the branch below then sets its final state.
        text_session_count.setVisibility(View.GONE);
        ImThread imThread = (ImThread) item.getData();
        text_session_time.setText(DateUtils.formatRelativeTime(imThread.getMsgTime()));
        // Unread counts above 99 are capped: 150 shows "99+", 5 shows "5". Zero or negative counts
        // make the badge INVISIBLE, not GONE, so the row keeps its width.
        if (imThread.getUnreadCount() > 99) {
            text_session_count.setVisibility(View.VISIBLE);
            text_session_count.setText(99 + "+");
        } else if (imThread.getUnreadCount() > 0) {
            text_session_count.setVisibility(View.VISIBLE);
            text_session_count.setText(imThread.getUnreadCount() + "");
        } else {
            text_session_count.setVisibility(View.INVISIBLE);
        }
        if(item.getType() == ListItem.ItemType.CLEARRECORD) {
            textView.setGravity(Gravity.CENTER);
        }else {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        // Every thread shows its subtitle, and the avatar and sender line are cleared first so a
        // recycled row shows nothing from its previous use. Only system notices, chat and custom
        // messages get an avatar and sender line from this block.
        textView.setText(Html.fromHtml(item.getSubtitle()));
        imageHead.setImageDrawable(null);
        textView_des.setText("");
        // Only these three message codes get an avatar and sender line. Other thread types keep
        // the cleared avatar and empty description.
        int msgType = imThread.getMsgType();
        if ((msgType == MessageType.SYSTEMNOTIFY.getCode())
          || (msgType == MessageType.CHAT.getCode())
          || (msgType == MessageType.CUSTOMMSG.getCode())) {
            // One-to-one threads load the partner's contact asynchronously, and the callback fills
            // the final imageHead captured here.
            if (!imThread.isGroup()) {
                textView.setText(Html.fromHtml(item.getSubtitle()));
                UserInfoLoader.getInstance().fetchUserInfo(context, imThread.getPartnerId(), new UserInfoLoader.UserInfoListener() {
                    @Override
                    public void onUserInfoLoaded(ChatContact chatContact) {
                        ImageFillUtils.fillImUser(context, imageHead, chatContact);
                    }
                });
            } else {
                textView.setText(Html.fromHtml(item.getSubtitle()));
                // Group threads look the group up locally by id. If none is found, the avatar
                // stays cleared.
                ChatGroup chatGroup = GroupRepository.getGroup(imThread.getGroupId());
                if (chatGroup != null) {
                    try {
                        GroupHeadLoader.getInstance().loadAvatar(context, chatGroup.getGroupId(), chatGroup.getName(), imageHead);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // 发件人
            ChatPeerResolver resolver = new ChatPeerResolver(ImConfig.getAppContext(), imThread, textView_des);
            resolver.fetchInfo(new ChatPeerResolver.ResolveCallback() {
                @Override
                public void onResolved(ChatContact fromContact, ChatContact toContact, View view, ImThread imThread) {
                    // Guards against a missing or non-text view before casting. onResolving below
                    // casts without this check.
                    if (view != null) {
                        if (view instanceof TextView) {
                            String fromId = imThread.getFromId();
                            String toId = imThread.getToId();
                            // When a contact could not be found, its raw id is used as the display
                            // name, so the line still reads sensibly.
                            String fromName = fromContact != null ? fromContact.getUserName() : fromId;
                            String toName = toContact != null ? toContact.getUserName() : toId;
                            String messageText = MessageUtils.buildMessageText(imThread, fromName, toName);
                            TextView textView = (TextView) view;
                            textView.setText(Html.fromHtml(messageText));
                        }
                    }
                }

                @Override
                public void onResolving(String fromName, String toName, View view, ImThread imThread) {
                    String messageText = MessageUtils.buildMessageText(imThread, fromName, toName);
                    TextView textView = (TextView) view;
                    textView.setText(Html.fromHtml(messageText));
                }
            });
        }
        // The same separator rule as the other row types applies.
        if(position > 0) {
            ListItem preItem = getDataItem(position - 1);
            if (preItem.getType() != ListItem.ItemType.TITLE) {
                viewSpce.setVisibility(View.VISIBLE);
            }
        }
        linearLayout.setTag(item);
        linearLayout.setOnClickListener(this);
    }

    /**
     * Light-app row: shows the square icon instead of the avatar and hides the description and
     * time. The data object must be a LightAppItem.
     */
    private void bindLightAppItem(View convertView, int position, ListItem item) {
        View linearLayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_item_parent);
        View layoutTitle = ViewHolderUtils.findViewCached(convertView, R.id.layout_sreach_title_parent);
        View viewSpce = ViewHolderUtils.findViewCached(convertView, R.id.view_space_line);
        linearLayout.setVisibility(View.VISIBLE);
        layoutTitle.setVisibility(View.GONE);
        viewSpce.setVisibility(View.GONE);
        ImageView imageIcon = ViewHolderUtils.findViewCached(convertView, R.id.me_imageview_item_icon);
        ImageView imageHead = ViewHolderUtils.findViewCached(convertView, R.id.image_contact_head);
        View textlayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_text_content);
        View viewdes = ViewHolderUtils.findViewCached(convertView, R.id.layout_des_text);
        textlayout.setVisibility(View.VISIBLE);
        viewdes.setVisibility(View.GONE);
        imageIcon.setVisibility(View.VISIBLE);
        imageHead.setVisibility(View.GONE);
        TextView textView = ViewHolderUtils.findViewCached(convertView, R.id.sreach_text_view);
        TextView text_session_time = ViewHolderUtils.findViewCached(convertView, R.id.text_session_time);
        TextView textView_des = ViewHolderUtils.findViewCached(convertView, R.id.sreach_des_text_view);
        TextView text_session_count = ViewHolderUtils.findViewCached(convertView, R.id.text_session_count);
        textView.setVisibility(View.VISIBLE);
        text_session_time.setVisibility(View.GONE);
        textView_des.setVisibility(View.GONE);
        text_session_count.setVisibility(View.GONE);
        final LightAppItem lightAppItem = (LightAppItem) item.getData();

        if(item.getType() == ListItem.ItemType.CLEARRECORD) {
            textView.setGravity(Gravity.CENTER);
        }else {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        // A non-zero resource id wins. Otherwise the icon is fetched from its URL, with a default
        // placeholder shown while it loads or if it fails.
        if (lightAppItem.getItemBean().getIconResId() != 0) {
            imageIcon.setImageResource(lightAppItem.getItemBean().getIconResId());
        } else {
            new ImageFill(context).setUrl(lightAppItem.getItemBean().getIconUrl())
              .setPlaceholders(R.drawable.icon_default_item).into(imageIcon);
        }

        // The name is set as plain text, not HTML, unlike the subtitle used by other rows.
        textView.setText(lightAppItem.getItemBean().getName());
        if(position > 0) {
            ListItem preItem = getDataItem(position - 1);
            if (preItem.getType() != ListItem.ItemType.TITLE) {
                viewSpce.setVisibility(View.VISIBLE);
            }
        }
        linearLayout.setTag(item);
        linearLayout.setOnClickListener(this);
    }

    /**
     * Every clickable view bound here carries its ListItem as the tag. Views with another tag, or
     * none, are ignored, and so are all clicks while no listener is set.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof ListItem) {
            if (listener != null) {
                listener.onSearchItemClick((ListItem) tag, view);
            }
        }
    }

    /**
     * Null until setOnItemClickListener is called.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the item and the exact view tapped, which lets callers tell a title's "more" text
     * or arrow apart from a row body.
     */
    public interface OnItemClickListener {
        void onSearchItemClick(ListItem item, View view);
    }
}
