/*
 * Feeds a ListView with public-account chat messages kept in an in-memory LinkedList, giving each
 * message one of twelve row types. getItemViewType picks the type from whether the message came
 * from the server and from its type string. getView decides whether the row shows a time header,
 * then asks ViewHolder.create for a holder: it reuses the holder stored as the recycled row's tag,
 * or else inflates a new holder of the matching subclass. Each holder's refresh binds one entity
 * to its views and wires its gestures. Image taps and long presses go to the registered
 * OnMessageActionListener, while detail, account and app links start other screens.
 */
package com.evdalix.ekinglink.pn;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.chat.LinkTextAdapter;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.lightapp.activity.ACT_OpenlightAppBase;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMsgEntity;
import com.evdalix.ekinglink.util.HeadClickListener;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl;
import com.evdalix.ekinglink.widget.ChatImageView;
import com.im.javabean.addinfo.ImageAddInfo;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.klinker.android.link_builder.TouchableMovementMethod;
import com.klinker.android.link_builder.TouchableSpan;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公号消息列表适配器
 */
public class PublicNumberMsgAdapter extends BaseAdapter {
    /**
     * Context given to the constructor; holders copy it to read resources, load images and start
     * screens.
     */
    private Context context;
    private LayoutInflater inflater;
    private OnMessageActionListener listener;
    /**
     * Set only when the context is an ACT_OpenlightAppBase; otherwise it stays null, and
     * app-message links only log a warning.
     */
    private ACT_OpenlightAppBase activity;
    /**
     * Backing list in display order. getMessages returns this same list, so edits through it
     * change the rows directly. No add method notifies the view, so callers must call
     * notifyDataSetChanged after changing it.
     */
    private List<PublicNumberMsgEntity> messages;
    /**
     * Fixed at construction; when false, no row ever shows its time header.
     */
    private final boolean showDate;

    @Override
    public Object getItem(int position) {
        // Same as getMessage, so an out-of-range position throws IndexOutOfBoundsException from
        // the list.
        return getMessage(position);
    }

    /**
     * Receives row gestures. The value returned by onItemLongClick becomes the long-click result,
     * so true consumes the press. onImageClick fires from the image of sent and received image
     * rows.
     */
    public interface OnMessageActionListener {
        boolean onItemLongClick(PublicNumberMsgEntity entity);

        void onImageClick(View view, PublicNumberMsgEntity entity);
    }

    public PublicNumberMsgAdapter(Context context, boolean showDate) {
        this.context = context;
        // The instanceof check lets app-message rows open apps through the hosting screen without
        // needing a second constructor argument.
        if (context instanceof ACT_OpenlightAppBase) {
            this.activity = (ACT_OpenlightAppBase) context;
        }
        inflater = LayoutInflater.from(context);
        messages = new LinkedList<>();
        this.showDate = showDate;
    }

    public void addMessageFirst(PublicNumberMsgEntity entity) {
        // Insertion at the head of a LinkedList takes constant time.
        messages.add(0, entity);
    }

    public void addMessages(Collection<PublicNumberMsgEntity> entitys) {
        // A null collection is ignored; entries are appended in the collection's iteration order.
        if (entitys != null) {
            messages.addAll(entitys);
        }
    }

    public void addMessage(PublicNumberMsgEntity entity) {
        messages.add(entity);
    }

    public List<PublicNumberMsgEntity> getMessages() {
        return messages;
    }

    public void setListener(OnMessageActionListener l) {
        this.listener = l;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    public PublicNumberMsgEntity getMessage(int position) {
        // On a LinkedList, get walks the list, so each lookup costs time in proportion to the
        // position.
        return messages.get(position);
    }

    /**
     * Row type constants. They must stay within 0 to getViewTypeCount() - 1, because ListView uses
     * them to index its recycled views. They are the adapter's own numbers, not the message type
     * strings: server type "1" maps to 0 or 1, while "5" maps to 5.
     */
    private static final int TYPE_MEDIA_LIST = 0;
    private static final int TYPE_MEDIA_SINGLE = 1;
    private static final int TYPE_PUSH_TEXT = 2;
    private static final int TYPE_MEDIA_SINGLE_HIDDEN = 5;
    private static final int TYPE_MEDIA_SINGLE_HIDDEN_ALT = 4;

    private static final int TYPE_RECEIVE_IMAGE = 3;//收到的图片
    private static final int TYPE_RECEIVE_URL = 6;//收到的链接消息
    private static final int TYPE_RECEIVE_APP = 7;//收到的应用消息
    private static final int TYPE_SEND_TEXT = 8;
    private static final int TYPE_SEND_IMAGE = 9;
    private static final int TYPE_RICH_TEXT = 10;
    private static final int TYPE_VERIFY_RECEIVED = 11;//收到的审核消息

    @Override
    public int getItemViewType(int position) {
        // Server messages switch on the type turned into a string, so a null type becomes the text
        // "null" and falls to the default case. Sent messages switch on the type directly, so it
        // must be non-null, because switching on a null String throws NullPointerException.
        PublicNumberMsgEntity entity = getMessage(position);

        if (entity.isFromServer()) {
            //收到的消息
            switch (String.valueOf(entity.getMsgType())) {
                case "1":
                    // Type "1" with two or more items uses the list layout, where item 0 is the
                    // banner and the rest become sub-rows. One item, or an empty list, takes the
                    // single layout, whose holder reads item 0.
                    if (entity.getItemList().size() > 1) {
                        // 多条
                        return TYPE_MEDIA_LIST;
                    } else {
                        // 单条
                        return TYPE_MEDIA_SINGLE;
                    }
                case "2":
                    return TYPE_PUSH_TEXT;
                case "6":
                    return TYPE_RECEIVE_URL;
                case "7":
                    return TYPE_RECEIVE_APP;
                case "3":
                    return TYPE_RECEIVE_IMAGE;
                case "8":
                    return TYPE_RICH_TEXT;
                case "9":
                    return TYPE_VERIFY_RECEIVED;
                case "5":
                    return TYPE_MEDIA_SINGLE_HIDDEN;
                case "4":
                    return TYPE_MEDIA_SINGLE_HIDDEN_ALT;
                // Unknown and missing server types fall back to the single media layout, which reads
                // the first item, so their item list must not be empty.
                default:
                    return TYPE_MEDIA_SINGLE;
            }
        } else {
            // Every sent type other than "3" renders as a text row, including "2" and unknown
            // values.
            switch (entity.getMsgType()) {
                case "2":
                    return TYPE_SEND_TEXT;
                case "3":
                    return TYPE_SEND_IMAGE;
                default:
                    return TYPE_SEND_TEXT;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest row type. The highest constant is TYPE_VERIFY_RECEIVED = 11, so
        // the count is 12; adding a type above 11 requires raising this.
        return 12;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PublicNumberMsgEntity entity = getMessage(position);
        boolean display = false;
        if (showDate) {
            // The header shows on the first row and wherever the formatted relative time differs
            // from the previous row's. Example: if rows 3 and 4 format to the same string, row 4
            // hides its header; if row 5 formats differently, it shows one.
            if (position <= 0 || ! DateUtils.formatChineseRelativeTime(getMessage(position - 1).getCreateTime()).equals(DateUtils.formatChineseRelativeTime(entity.getCreateTime()))) {
                display = true;
            }
        }
        // The type is recomputed here so the holder kind matches the type ListView used when
        // choosing convertView. A recycled view only comes back for the same type, so its tag
        // holder fits.
        ViewHolder holder = ViewHolder.create(getItemViewType(position), convertView, parent, this);
        holder.refresh(entity, display);
        return holder.getItemView();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when messages are inserted before it.
        // hasStableIds keeps BaseAdapter's default of false.
        return position;
    }


    /**
     * 各类消息条目ViewHolder的基类，创建时将自身保存为条目View的tag
     */
    static abstract class ViewHolder {
        final Context context;
        final LayoutInflater inflater;
        final PublicNumberMsgAdapter adapter;
        /**
         * Root view inflated from getLayoutId; its tag points back to this holder.
         */
        final View itemView;

        final View getItemView() {
            return itemView;
        }

        static ViewHolder create(int viewType, View convertView, ViewGroup parent, PublicNumberMsgAdapter adapter) {
            // The reuse path ignores viewType and relies on ListView passing back only views
            // created for the same type. The default case below only runs for a type outside the
            // constants, which getItemViewType never returns.
            if (convertView != null) {
                return (ViewHolder) convertView.getTag();
            }
            switch (viewType) {
                case TYPE_MEDIA_LIST:
                    return new MediaListHolder(adapter, parent);
                case TYPE_MEDIA_SINGLE:
                    return new MediaSingleHolder(adapter, parent);
                case TYPE_MEDIA_SINGLE_HIDDEN:
                    return new MediaSingleHiddenHolder(adapter, parent);
                case TYPE_MEDIA_SINGLE_HIDDEN_ALT:
                    return new MediaSingleHiddenAltHolder(adapter, parent);
                case TYPE_RECEIVE_IMAGE:
                    return new ReceiveImageHolder(adapter, parent);
                case TYPE_PUSH_TEXT:
                    return new PushTextHolder(adapter, parent);
                case TYPE_RECEIVE_URL:
                    return new OpenUrlHolder(adapter, parent);
                case TYPE_RECEIVE_APP:
                    return new OpenAppHolder(adapter, parent);
                case TYPE_SEND_TEXT:
                    return new SendTextHolder(adapter, parent);
                case TYPE_SEND_IMAGE:
                    return new SendImageHolder(adapter, parent);
                case TYPE_RICH_TEXT:
                    return new RichTextHolder(adapter, parent);
                case TYPE_VERIFY_RECEIVED:
                    return new VerifyHolder(adapter, parent);
                default:
                    return new MediaSingleHolder(adapter, parent);
            }
        }

        ViewHolder(PublicNumberMsgAdapter adapter, ViewGroup parent) {
            this.adapter = adapter;
            this.context = adapter.context;
            this.inflater = adapter.inflater;
            // getLayoutId is called from the base constructor, before any subclass constructor
            // body runs, so implementations must return a constant and must not read subclass
            // fields. With attachToRoot false, the parent supplies layout params while ListView
            // attaches the row itself.
            this.itemView = inflater.inflate(getLayoutId(), parent, false);
            // The tag is what lets create recover this holder from a recycled convertView.
            itemView.setTag(this);
        }

        abstract int getLayoutId();

        /**
         * Must reset every view state it touches on each call, because one holder is rebound to
         * different entities as rows scroll. showDate is the per-row header decision from getView,
         * not the adapter flag.
         */
        abstract ViewHolder refresh(PublicNumberMsgEntity entity, boolean showDate);
    }

    /**
     * 收到的消息为富文本
     */
    static class RichTextHolder extends PushTextHolder {

        RichTextHolder(PublicNumberMsgAdapter adapter, ViewGroup group) {
            super(adapter, group);
        }

        @Override
        void bindContent(final PublicNumberMsgEntity entity) {
            // Server messages read the display text and the JSON segment list from item 0. Other
            // messages use the entity content for both, so that content must also parse as a JSON
            // array for custom links to appear.
            String text = entity.getContent();
            String data = entity.getContent();
            if (entity.isFromServer()) {
                final PublicNumberMsgEntity.Item item = entity.getItemList().get(0);
                text = item.getTextContent();
                data = item.getContent();
            }
            // Automatic links found in the plain text are built first. The custom link spans from
            // the JSON are then layered onto the same Spannable.
            LinkTextView tempAdapter = new LinkTextView(contentView.getContext(), false);
            List<Link> links = tempAdapter.buildTextLinks(context, text, contentView.getCurrentTextColor());
            CharSequence linkText = tempAdapter.buildLinkText(context, text, links);
            boolean hasLink = links != null && !links.isEmpty();
            Spannable spanText = null;
            // A non-spannable result falls back to a plain SpannableString of the text, which
            // still accepts the custom spans below.
            if (linkText instanceof Spannable) {
                spanText = (Spannable) linkText;
            } else {
                spanText = SpannableString.valueOf(text);
            }
            try {
                JSONArray content = new JSONArray(data);
                // startIndex is where the current segment begins in the text, which assumes the
                // text is the segments' texts joined in order. Example: a plain segment "See "
                // followed by a link segment "docs" gives a span from 4 to 8 and leaves startIndex
                // at 8.
                int startIndex = 0;
                for (int i = 0; i < content.length(); i++) {
                    JSONObject object = content.optJSONObject(i);
                    if (object != null) {
                        if (TextUtils.equals("link", object.optString("type"))) {
                            JSONObject valueObject = object.optJSONObject("value");
                            if (valueObject != null) {
                                final String linkLabel = valueObject.optString("text", "");
                                String itemData = valueObject.optString("data", "");
                                int length = linkLabel.length();
                                Link link =
                                        new Link(itemData)
                                                .setTextColor(this.context.getResources().getColor(R.color.button_text_color_blue))
                                                .setUnderlined(true)
                                                .setBold(false)
                                                .setOnClickListener(new Link.OnClickListener() {
                                                    @Override
                                                    public void onClick(String clickedText) {
                                                        ACT_OpenWebUrl.start(RichTextHolder.this.context, clickedText, linkLabel, true);
                                                    }
                                                });
                                TouchableSpan span = new TouchableSpan(this.context, link);
                                // If a span would run past the end of the text, setSpan throws.
                                // The catch below then keeps the spans already set and skips the
                                // remaining segments.
                                spanText.setSpan(span, startIndex, startIndex + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                startIndex += length;
                                hasLink = true;
                            }
                        } else {
                            JSONObject valueObject = object.optJSONObject("value");
                            if (valueObject != null) {
                                // Non-link segments only advance the offset. A segment without a
                                // value object advances nothing, which shifts every later span.
                                startIndex += valueObject.optString("text", "").length();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Parsing and span errors are only printed; the view still gets the text with
                // whatever spans were applied.
                e.printStackTrace();
            }
            contentView.setText(spanText);
            // Spans only react to taps when a movement method routes touches to them. The check
            // avoids replacing a TouchableMovementMethod already in place and respects a view
            // whose linksClickable is false.
            if (hasLink) {
                MovementMethod m = contentView.getMovementMethod();
                if ((m == null || ! (m instanceof TouchableMovementMethod)) && contentView.getLinksClickable()) {
                    contentView.setMovementMethod(TouchableMovementMethod.getInstance());
                }
            }
        }
    }

    /**
     * 收到的审核消息
     */
    static class VerifyHolder extends ViewHolder {
        TextView timeView;
        TextView titleView;
        View contentBox;
        TextView reasonView;
        TextView userView;

        VerifyHolder(PublicNumberMsgAdapter adapter, ViewGroup group) {
            super(adapter, group);
            contentBox = itemView.findViewById(R.id.content_box);
            timeView = (TextView) itemView.findViewById(R.id.text_chat_time);
            titleView = (TextView) itemView.findViewById(R.id.text_title);
            reasonView = (TextView) itemView.findViewById(R.id.text_verify_reason);
            userView = (TextView) itemView.findViewById(R.id.text_verify_user);
        }

        @Override
        int getLayoutId() {
            return R.layout.item_pn_push_msg_verify;
        }

        @Override
        ViewHolder refresh(final PublicNumberMsgEntity entity, boolean showDate) {
            timeView.setVisibility(showDate
                    ? View.VISIBLE : View.GONE);
            timeView.setText(DateUtils.formatChineseRelativeTime(entity.getCreateTime()));
            titleView.setText(entity.getTitle());
            // With no items, the title and the long click still bind, but the click listener and
            // the item texts are cleared.
            if (entity.getItemList() != null && ! entity.getItemList().isEmpty()) {
                // Item 0's Content fills the reason line and its PicUrl fills the user line.
                // Tapping the box reports the event and opens the viewer at item 0.
                final PublicNumberMsgEntity.Item item = entity.getItemList().get(0);
                contentBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LifecycleTracker.reportEvent("点击消息详情","");
                        ACT_PublicNumberMsgViewer.startFromEntity(context, entity, 0);
                    }
                });
                reasonView.setText(item.getContent());
                userView.setText(item.getPicUrl());
            } else {
                // Cleared explicitly because a reused holder may still carry the previous entity's
                // listener and texts.
                contentBox.setOnClickListener(null);
                reasonView.setText(null);
                userView.setText(null);
            }
            contentBox.setOnLongClickListener(new MessageLongClickListener(adapter, entity, 0));
            return this;
        }
    }

    static class SendImageHolder extends ViewHolder {
        TextView timeView;
        ImageView iconSend;
        ImageView sendFail;
        ChatImageView chatImage;
        ProgressBar progressSend;

        SendImageHolder(PublicNumberMsgAdapter adapter, ViewGroup group) {
            super(adapter, group);
            timeView = (TextView) itemView.findViewById(R.id.text_chat_time);
            iconSend = (ImageView) itemView.findViewById(R.id.image_icon_send);
            sendFail = (ImageView) itemView.findViewById(R.id.image_send_fail);
            progressSend = (ProgressBar) itemView.findViewById(R.id.progress_send);
            chatImage = (ChatImageView) itemView.findViewById(R.id.image_chat_content_send);
        }

        @Override
        int getLayoutId() {
            return R.layout.item_pn_send_msg_image;
        }

        @Override
        ViewHolder refresh(final PublicNumberMsgEntity entity, boolean showDate) {
            timeView.setVisibility(showDate
                    ? View.VISIBLE : View.GONE);
            timeView.setText(DateUtils.formatChineseRelativeTime(entity.getCreateTime()));
            try {
                // The extra object must be an ImageAddInfo. Any failure, including a null or a
                // wrong type, is only logged; unlike the received-image row, no fallback image is
                // loaded.
                ImageAddInfo addInfo = (ImageAddInfo) entity.getExtraObj();
                addInfo.showImage(chatImage, true, 0, 0);
            } catch (Exception e) {
                Log.e("ADA_..ChatAdapter", "Fail display ChatImage", e);
            }
            // Attached only if a listener is registered at bind time, so a listener set later
            // reaches only rows bound afterwards.
            if (this.adapter.listener != null) {
                chatImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendImageHolder.this.adapter.listener.onImageClick(v, entity);
                    }
                });
            }
            // 设置加载框显示
            if (entity.getSendStatus() == 2) {
                // Only status 2 shows the spinner and only status 4 shows the failure icon; any
                // other value hides both.
                progressSend.setVisibility(View.VISIBLE);
            } else {
                progressSend.setVisibility(View.GONE);
            }

            // 设置重试框显示
            if (entity.getSendStatus() == 4) {
                sendFail.setVisibility(View.VISIBLE);
            } else {
                sendFail.setVisibility(View.GONE);
            }
            // Sent rows show the signed-in user's avatar, name and account from UserSession rather
            // than data on the entity, so a user detail must be available whenever rows bind.
            EvdalixUserDetail userDetail = UserSession.getUserDetail();
            ImageFillUtils.fillUrlWithName(context, this.iconSend, userDetail.getFaceUrl(), userDetail.getUserName());
            this.iconSend.setOnClickListener(new HeadClickListener(this.context, userDetail.getUserAccount()));
            // A sent image has no sub-items, so the long press always reports item index 0.
            chatImage.setOnLongClickListener(new MessageLongClickListener(adapter, entity, 0));
            return this;
        }
    }

    static class SendTextHolder extends ViewHolder {
        TextView timeView;
        TextView contentView;
        ImageView iconSend;
        ImageView sendFail;
        ProgressBar progressSend;

        SendTextHolder(PublicNumberMsgAdapter adapter, ViewGroup group) {
            super(adapter, group);
            timeView = (TextView) itemView.findViewById(R.id.text_chat_time);
            contentView = (TextView) itemView.findViewById(R.id.text_chat_content);
            iconSend = (ImageView) itemView.findViewById(R.id.image_icon_send);
            sendFail = (ImageView) itemView.findViewById(R.id.image_send_fail);
            progressSend = (ProgressBar) itemView.findViewById(R.id.progress_send);
        }

        @Override
        int getLayoutId() {
            return R.layout.item_pn_send_msg_text;
        }

        @Override
        ViewHolder refresh(final PublicNumberMsgEntity entity, boolean showDate) {
            timeView.setVisibility(showDate
                    ? View.VISIBLE : View.GONE);
            timeView.setText(DateUtils.formatChineseRelativeTime(entity.getCreateTime()));
            // The plain text is set first. setTextWithLinks swallows any Throwable from link
            // building, so the row still shows the content if that step fails.
            contentView.setText(entity.getContent());
            LinkTextView linkTextView = new LinkTextView(contentView.getContext(), true);
            linkTextView.setTextWithLinks(contentView, entity.getContent());
            // 设置加载框显示
            if (entity.getSendStatus() == 2) {
                progressSend.setVisibility(View.VISIBLE);
            } else {
                progressSend.setVisibility(View.GONE);
            }

            // 设置重试框显示
            if (entity.getSendStatus() == 4) {
                sendFail.setVisibility(View.VISIBLE);
            } else {
                sendFail.setVisibility(View.GONE);
            }
            EvdalixUserDetail userDetail = UserSession.getUserDetail();
            // Same signed-in-user avatar binding as the sent image row.
            ImageFillUtils.fillUrlWithName(context, this.iconSend, userDetail.getFaceUrl(), userDetail.getUserName());
            this.iconSend.setOnClickListener(new HeadClickListener(this.context, userDetail.getUserAccount()));
            contentView.setOnLongClickListener(new MessageLongClickListener(adapter, entity, 0));
            return this;
        }
    }

    static class ReceiveImageHolder extends ViewHolder {
        TextView timeView;
        ImageView iconView;
        TextView fromNameView;
        ChatImageView contentImage;

        ReceiveImageHolder(PublicNumberMsgAdapter adapter, ViewGroup group) {
            super(adapter, group);
            timeView = (TextView) itemView.findViewById(R.id.text_chat_time);
            iconView = (ImageView) itemView.findViewById(R.id.image_icon_receive);
            fromNameView = (TextView) itemView.findViewById(R.id.text_chat_from_name);
            contentImage = (ChatImageView) itemView.findViewById(R.id.image_chat_content_receive);
        }

        @Override
        int getLayoutId() {
            return R.layout.item_pn_push_msg_image;
        }

        @Override
        ViewHolder refresh(final PublicNumberMsgEntity entity, boolean showDate) {
            timeView.setVisibility(showDate
                    ? View.VISIBLE : View.GONE);
            timeView.setText(DateUtils.formatChineseRelativeTime(entity.getCreateTime()));
            // Read before the image attempt so the fallback can load item 0's Url. An empty item
            // list throws here, before the image or listeners are bound.
            final PublicNumberMsgEntity.Item item = entity.getItemList().get(0);
            fromNameView.setText(entity.getPublicNumberName());
            ImageFillUtils.fillUrlWithName(context, iconView, entity.getPublicNumberHeadUrl(), entity.getPublicNumberName());
            try {
                ImageAddInfo addInfo = (ImageAddInfo) entity.getExtraObj();
                // Shows the image at the size recorded in the add-info. If the extra object is
                // missing or not an ImageAddInfo, the catch loads item 0's Url instead.
                addInfo.showImage(contentImage, false, addInfo.getWidth(), addInfo.getHeight());
            } catch (Exception e) {
                Log.e("ADA_..ChatAdapter", "Fail display ChatImage", e);
                new ImageFill(context).setUrl(item.getUrl()).into(contentImage);
            }
            if (this.adapter.listener != null) {
                contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReceiveImageHolder.this.adapter.listener.onImageClick(v, entity);
                    }
                });
            }
            // Tapping the avatar opens the profile for the entity's public number id.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ACT_PublicNumberInfo.start(context, entity.getPublicNumberId());
                }
            });
            contentImage.setOnLongClickListener(new MessageLongClickListener(adapter, entity, 0));
            return this;
        }
    }

    /**
     * 收到文字消息用的holder
     */
    static class PushTextHolder extends ViewHolder {
        TextView timeView;
        TextView contentView;
        ImageView iconView;
        TextView fromNameView;

        PushTextHolder(PublicNumberMsgAdapter adapter, ViewGroup group) {
            super(adapter, group);
            timeView = (TextView) itemView.findViewById(R.id.text_chat_time);
            contentView = (TextView) itemView.findViewById(R.id.text_chat_content);
            iconView = (ImageView) itemView.findViewById(R.id.image_icon_receive);
            fromNameView = (TextView) itemView.findViewById(R.id.text_chat_from_name);
        }

        @Override
        int getLayoutId() {
            return R.layout.item_pn_push_msg_text;
        }

        @Override
        ViewHolder refresh(final PublicNumberMsgEntity entity, boolean showDate) {
            timeView.setVisibility(showDate
                    ? View.VISIBLE : View.GONE);
            timeView.setText(DateUtils.formatChineseRelativeTime(entity.getCreateTime()));
            // bindContent is the hook subclasses override to fill contentView. The time, name,
            // avatar and long press set around it are shared by the rich-text, app and link rows.
            bindContent(entity);
            fromNameView.setText(entity.getPublicNumberName());
            ImageFillUtils.fillUrlWithName(context, iconView, entity.getPublicNumberHeadUrl(), entity.getPublicNumberName());
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ACT_PublicNumberInfo.start(context, entity.getPublicNumberId());
                }
            });
            // The long press is on contentView; in the app and link rows, this is the same view
            // that carries the clickable label.
            contentView.setOnLongClickListener(new MessageLongClickListener(adapter, entity, 0));
            return this;
        }

        void bindContent(final PublicNumberMsgEntity entity) {
            // Requires a non-empty item list. The text is the first item's Content.
            PublicNumberMsgEntity.Item item = entity.getItemList().get(0);
            contentView.setText(item.getContent());
            LinkTextView linkTextView = new LinkTextView(contentView.getContext(), false);
            // Link detection runs on the string just set, using the view's current text colour.
            linkTextView.applyLinks(context, contentView, item.getContent(), contentView.getCurrentTextColor());
        }
    }

    /**
     * 收到的应用消息用的holder
     */
    static class OpenAppHolder extends PushTextHolder {

        /**
         * Label for the link appended after the title, read from resources once per holder.
         */
        private final String openAppText;

        OpenAppHolder(PublicNumberMsgAdapter adapter, ViewGroup group) {
            super(adapter, group);
            this.openAppText = this.context.getString(R.string.pn_open_app);
        }

        @Override
        void bindContent(final PublicNumberMsgEntity entity) {
            final PublicNumberMsgEntity.Item item = entity.getItemList().get(0);
            // The view text is the title, a space and the label. LinkBuilder then turns the
            // label's text in that view into a link styled in the current text colour.
            contentView.setText(item.getTitle() + " " + this.openAppText);
            LinkTextView linkTextView = new LinkTextView(context, false);
            linkTextView.setTextWithLinks(contentView, item.getTitle());
            LinkBuilder.on(contentView)
                    .addLink(new Link(openAppText)
                            .setTextColor(contentView.getCurrentTextColor())
                            .setUnderlined(true)
                            .setBold(false)
                            .setOnClickListener(new Link.OnClickListener() {
                                @Override
                                public void onClick(String clickedText) {
                                    LifecycleTracker.reportEvent("点击应用消息详情", "");
                                    // Only a host extending ACT_OpenlightAppBase can open the app,
                                    // passing item 0's id, url and content. Otherwise the tap only
                                    // logs a warning naming the context class.
                                    if (OpenAppHolder.this.adapter.activity != null) {
                                        OpenAppHolder.this.adapter.activity.openApp(item.getId(), item.getUrl(), item.getContent());
                                    } else {
                                        try {
                                            Log.w("ADA_..ChatAdapter",
                                                    OpenAppHolder.this.adapter.context.getClass().getName() + " NOT extends ACT_OpenlightAppBase");
                                        } catch (Throwable e) {
                                            // 仅用于日志，忽略
                                        }
                                    }
                                }
                            }))
                    .build();
        }
    }

    /**
     * 收到的链接消息用的holder
     */
    static class OpenUrlHolder extends PushTextHolder {
        final String openUrlText;

        OpenUrlHolder(PublicNumberMsgAdapter adapter, ViewGroup group) {
            super(adapter, group);
            this.openUrlText = this.context.getString(R.string.pn_open_url);
        }

        @Override
        void bindContent(final PublicNumberMsgEntity entity) {
            PublicNumberMsgEntity.Item item = entity.getItemList().get(0);
            // Same text layout as the app row, built from item 0's title and the link label.
            contentView.setText(item.getTitle() + " " + this.openUrlText);
            LinkTextView linkTextView = new LinkTextView(context, false);
            linkTextView.setTextWithLinks(contentView, item.getTitle());
            LinkBuilder.on(contentView)
                    .addLink(new Link(openUrlText)
                            .setTextColor(contentView.getCurrentTextColor())
                            .setUnderlined(true)
                            .setBold(false)
                            .setOnClickListener(new Link.OnClickListener() {
                                @Override
                                public void onClick(String clickedText) {
                                    LifecycleTracker.reportEvent("点击链接消息详情", "");
                                    // This link does not open a URL directly; it opens the message
                                    // viewer for the whole entity at item 0.
                                    ACT_PublicNumberMsgViewer.startFromEntity(OpenUrlHolder.this.context, entity, 0);
                                }
                            }))
                    .build();
        }

    }

    static class MediaSingleHolder extends ViewHolder {
        TextView timeView;
        View contentBox;
        TextView titleView;
        ImageView bannerView;
        TextView sendTimeView;
        TextView contentView;
        View viewAllView;

        MediaSingleHolder(PublicNumberMsgAdapter adapter, ViewGroup group) {
            super(adapter, group);
            contentBox = itemView.findViewById(R.id.content_box);
            timeView = (TextView) itemView.findViewById(R.id.text_chat_time);
            titleView = (TextView) itemView.findViewById(R.id.text_title);
            bannerView = (ImageView) itemView.findViewById(R.id.image_banner);
            sendTimeView = (TextView) itemView.findViewById(R.id.text_send_time);
            contentView = (TextView) itemView.findViewById(R.id.text_content);
            viewAllView = itemView.findViewById(R.id.text_view_all);
        }

        @Override
        int getLayoutId() {
            return R.layout.item_pn_push_msg_media_single;
        }

        @Override
        ViewHolder refresh(final PublicNumberMsgEntity entity, boolean showDate) {
            timeView.setVisibility(showDate
                    ? View.VISIBLE : View.GONE);
            timeView.setText(DateUtils.formatChineseRelativeTime(entity.getCreateTime()));
            // Title and message time come from the entity. The banner, body and tap target below
            // come from item 0, so the item list must not be empty.
            titleView.setText(entity.getTitle());
            sendTimeView.setText(entity.getMsgTime());

            final PublicNumberMsgEntity.Item item = entity.getItemList().get(0);
            // A new ImageFill is created on every bind to load item 0's picture into the banner.
            new ImageFill(context).setUrl(item.getPicUrl()).into(bannerView);

            // A tap reports the detail event and opens the viewer at item 0. The long press below
            // also reports index 0.
            this.contentBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LifecycleTracker.reportEvent("点击消息详情", "");
                    ACT_PublicNumberMsgViewer.startFromEntity(context, entity, 0);
                }
            });

            contentBox.setOnLongClickListener(new MessageLongClickListener(adapter, entity, 0));

            contentView.setText(item.getContent());

            return this;
        }

    }

    static class MediaSingleHiddenAltHolder extends MediaSingleHolder {
        MediaSingleHiddenAltHolder(PublicNumberMsgAdapter adapter, ViewGroup group) {
            super(adapter, group);
        }

        @Override
        ViewHolder refresh(final PublicNumberMsgEntity entity, boolean showDate) {
            // Binds everything through the single-item row, then hides all but the time header and
            // banner, and removes the tap so only the long press stays. The hidden views are never
            // made visible again. This holds because these holders are only reused for their own
            // row type.
            super.refresh(entity, showDate);
            this.titleView.setVisibility(View.GONE);
            this.sendTimeView.setVisibility(View.GONE);
            viewAllView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            this.contentBox.setOnClickListener(null);
            return this;
        }
    }


    static class MediaSingleHiddenHolder extends MediaSingleHolder {
        MediaSingleHiddenHolder(PublicNumberMsgAdapter adapter, ViewGroup group) {
            super(adapter, group);
        }

        @Override
        ViewHolder refresh(final PublicNumberMsgEntity entity, boolean showDate) {
            // Same hiding as the alternate variant; the two classes differ only in the row type
            // that selects them.
            super.refresh(entity, showDate);
            this.titleView.setVisibility(View.GONE);
            this.sendTimeView.setVisibility(View.GONE);
            viewAllView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            this.contentBox.setOnClickListener(null);
            return this;
        }
    }

    static class MediaListHolder extends ViewHolder {
        TextView timeView;
        View contentBox;
        TextView titleView;
        ImageView bannerView;
        LinearLayout itemWrapper;
        List<ListItemHolder> itemHolders;

        MediaListHolder(PublicNumberMsgAdapter adapter, ViewGroup group) {
            super(adapter, group);
            itemHolders = new LinkedList<>();
            contentBox = itemView.findViewById(R.id.content_box);
            timeView = (TextView) itemView.findViewById(R.id.text_chat_time);
            titleView = (TextView) itemView.findViewById(R.id.text_title);
            bannerView = (ImageView) itemView.findViewById(R.id.image_banner);
            itemWrapper = (LinearLayout) itemView.findViewById(R.id.item_wrapper);
        }

        @Override
        int getLayoutId() {
            return R.layout.item_pn_push_msg_media_list;
        }

        @Override
        ViewHolder refresh(final PublicNumberMsgEntity entity, boolean showDate) {
            timeView.setVisibility(showDate
                    ? View.VISIBLE : View.GONE);
            timeView.setText(DateUtils.formatChineseRelativeTime(entity.getCreateTime()));
            titleView.setText(entity.getTitle());

            // Item 0 supplies the header banner and is the tap target; items 1 onward become
            // sub-rows. An empty list throws on get(0).
            final List<PublicNumberMsgEntity.Item> itemList = entity.getItemList();

            // 头部图片显示 第一个图片
            new ImageFill(context).setUrl(itemList.get(0).getPicUrl()).into(bannerView);

            this.contentBox.setOnClickListener(new ItemClickListener(context, entity, 0));

            contentBox.setOnLongClickListener(new MessageLongClickListener(adapter, entity, 0));

            // 适配View增加
            int needCount = itemList.size() - 1;
            // Rows to add equal the sub-item count minus the existing sub-row holders. Example: 4
            // items need 3 sub-rows; with 1 holder left from an earlier bind, 2 are inflated. A
            // negative count adds none.
            needCount = needCount - itemHolders.size();
            while (needCount > 0) {
                // Inflated without attaching, then added explicitly, so the returned root is the
                // sub-row itself and can be kept in its holder.
                View root = this.inflater.inflate(R.layout.item_pn_push_msg_media_list_item, itemWrapper, false);
                itemWrapper.addView(root);
                itemHolders.add(new ListItemHolder(root));
                needCount--;
            }

            // 适配View隐藏
            for (int i = itemList.size() - 1; i < itemHolders.size(); i++) {
                // Surplus holders are hidden, never removed. Example: 2 items with 3 holders hide
                // holders 1 and 2, leaving holder 0 for item 1.
                itemHolders.get(i).root.setVisibility(View.GONE);
            }

            // 数据填充
            for (int i = 1; i < itemList.size(); i++) {

                // Item i binds to holder i - 1, which is made visible again because an earlier
                // bind may have hidden it. Its tap and long press pass i, so the viewer and
                // listener know which article was chosen.
                PublicNumberMsgEntity.Item item = itemList.get(i);
                ListItemHolder itemHolder = itemHolders.get(i - 1);

                itemHolder.root.setVisibility(View.VISIBLE);
                itemHolder.root.setOnClickListener(new ItemClickListener(context, entity, i));
                itemHolder.root.setOnLongClickListener(new MessageLongClickListener(adapter, entity, i));

                itemHolder.textView.setText(item.getTitle());
                new ImageFill(context).setUrl(item.getPicUrl()).into(itemHolder.imageView);

            }
            return this;
        }

        /**
         * Reports the detail event and opens the viewer on the given item index, where 0 is the
         * header article.
         */
        private static class ItemClickListener implements View.OnClickListener {
            private PublicNumberMsgEntity entity;
            private Context context;
            private int position;

            ItemClickListener(Context context, PublicNumberMsgEntity entity, int position) {
                this.context = context;
                this.entity = entity;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                LifecycleTracker.reportEvent("点击消息详情", "");
                ACT_PublicNumberMsgViewer.startFromEntity(this.context, this.entity, this.position);
            }
        }

        /**
         * Views of one sub-row, looked up once when the row is inflated.
         */
        private static class ListItemHolder {
            View root;
            ImageView imageView;
            TextView textView;

            ListItemHolder(View root) {
                this.root = root;
                imageView = (ImageView) root.findViewById(R.id.image_view);
                textView = (TextView) root.findViewById(R.id.text_view);
            }
        }
    }

    /**
     * Shared long-press handler for every row type, carrying the entity and the pressed item
     * index.
     */
    private static class MessageLongClickListener implements View.OnLongClickListener {

        private final PublicNumberMsgEntity entity;
        private final int position;
        private PublicNumberMsgAdapter adapter;

        private MessageLongClickListener(PublicNumberMsgAdapter adapter, PublicNumberMsgEntity entity, int position) {
            this.entity = entity;
            this.position = position;
            this.adapter = adapter;
        }

        @Override
        public boolean onLongClick(View v) {
            // The pressed index is stored on the entity before the callback so the listener can
            // read which sub-item was chosen. This happens even when no listener is set.
            this.entity.setCurrentItem(this.position);
            if (this.adapter != null && this.adapter.listener != null) {
                return this.adapter.listener.onItemLongClick(this.entity);
            }
            // Without a listener the press is not consumed, so the view's default long-press
            // handling continues.
            return false;
        }
    }

    /**
     * Helper around LinkTextAdapter used only to build or apply links for a single TextView; each
     * bind creates a new instance.
     */
    private static class LinkTextView extends LinkTextAdapter {
        LinkTextView(Context context, boolean get3Links) {
            super(context, null, get3Links);
        }

        public void setTextWithLinks(TextView tv, String text) {
            try {
                // Every Throwable from link application is caught and only printed, so a failure
                // never escapes the bind.
                super.applyLinks(tv.getContext(), tv, text, tv.getCurrentTextColor());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the text with the given Link spans applied, without touching any view, so
         * RichTextHolder can add its own spans before setting the text.
         */
        public CharSequence buildLinkText(Context context, String tipText, List<Link> links) {
            return com.klinker.android.link_builder.LinkBuilder
                    .from(context, tipText)
                    .addLinks(links)
                    .build();
        }

        @Override
        public int getLayoutId() {
            return 0;
        }
    }
}
