/*
 * Binds the parts that every chat bubble built from a message has in common: the edit-mode
 * checkbox, the send state or the group sender flag, the avatar and sender name, and the click
 * handling on the detail area. Subclasses call super.bindItem first, then fill their own content
 * views, and override onMessageClick or onMessageLongClick to react to taps. Edit mode lives in
 * the shared ChatMessageAdapter and is read both at bind time and again when a click arrives.
 * Sender details arrive through AccountLoader callbacks, which get the container view back and
 * look their views up inside it.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.im.cache.MessageStatus;
import com.im.message.ChatMessageSender;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ImMessage;

/**
 * 聊天消息Item基类
 */
public abstract class BaseChatAdapter extends ChatMessageItemBase {

    /**
     * True for outgoing rows. It selects the send-state views and skips the sender flag, the name
     * and the contact binding, which only received rows get.
     */
    protected final boolean isSend;

    /**
     * A shared listener that returns false, so a long press it handles is reported as not
     * consumed.
     */
    protected final View.OnLongClickListener emptyLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };

    /**
     * isSend is final, so one instance serves either sent rows or received rows for its whole
     * life.
     */
    public BaseChatAdapter(Context context, ChatMessageAdapter adapter, boolean isSend) {
        super(context, adapter);
        this.isSend = isSend;
    }

    @Override
    public void bindItem(int position, View contentView, ViewGroup parent, final ImMessage message, boolean execCallback) {
        ViewGroup mLayoutContentView = ViewHolderUtils.findViewCached(contentView, R.id.layout_chat_root);
        final CheckBox mCheckBox = ViewHolderUtils.findViewCached(contentView, R.id.check_collect_chat_message);

        // In edit mode, FOCUS_BLOCK_DESCENDANTS stops children inside the bubble from taking
        // focus. The checkbox is shown and synced with the adapter's selection for this position.
        if (adapter.isEditMode()) {
            // 设置布局根据是否是编辑模式进行勾选框和点击
            mLayoutContentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mCheckBox.setVisibility(View.VISIBLE);
            adapter.updateCheckBox(mCheckBox, position);
            // The listener is set again on every bind, so it toggles the position this recycled
            // view shows now rather than the one it showed before.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.toggleCheckBox(mCheckBox, position);
                }
            });
        } else {
            // 隐藏复选框并恢复子控件焦点
            mCheckBox.setVisibility(View.GONE);
            // Leaving edit mode must restore FOCUS_AFTER_DESCENDANTS. Otherwise a recycled row
            // that was bound in edit mode would keep its children blocked.
            mLayoutContentView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }

        // 处理发送状态或分组标识
        if (isSend) {
            final ImageView mImageViewSendFail = ViewHolderUtils.findViewCached(contentView, R.id.image_send_fail);
            final ProgressBar mProgresBar = ViewHolderUtils.findViewCached(contentView, R.id.progress_send);

            updateSendState(message.getMsgStatus(), mImageViewSendFail, mProgresBar);

            // Tapping the failure icon resends the message object captured at this bind. The
            // listener is set whatever the status is, but updateSendState shows the icon only on
            // SENDFAIL.
            mImageViewSendFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatMessageSender cms = ChatMessageSender.getInstance();
                    cms.sendMessageWithCallback(message);
                }
            });
        } else {
            // Received rows show the sender flag only for group messages. The explicit GONE
            // matters because rows are recycled.
            View mTextViewFlag = ViewHolderUtils.findViewCached(contentView, R.id.layout_chat_from_flag);
            if (message.isGroup()) {
                mTextViewFlag.setVisibility(View.VISIBLE);
            } else {
                mTextViewFlag.setVisibility(View.GONE);
            }
        }

        final ImageView mImageViewUser = ViewHolderUtils.findViewCached(contentView, R.id.image_icon_userhead);

        if (!isSend) {
            // Received rows clear the avatar's tags here, before the loader's callbacks run
            // bindContact or bindAccount on the same view.
            clearTags(mImageViewUser);
        }

        // 加载发送者信息
        AccountLoader<ImMessage> loader = new AccountLoader<>(context, message.getFromId(), message, contentView);
        // There are two outcomes. onLoaded has a resolved ChatContact and fills the avatar from
        // its face URL and user name. onPending has only the account id, so it shows the default
        // head drawable and uses the raw id as the name. Both look views up in bindingContainer
        // instead of reusing the outer variables.
        loader.load(new AccountLoader.LoadCallback<ImMessage>() {
            @Override
            public void onLoaded(ChatContact account, View bindingContainer, ImMessage targetData) {
                // 绑定头像
                final ImageView mImageViewUser = ViewHolderUtils.findViewCached(bindingContainer, R.id.image_icon_userhead);
                // The avatar is null-checked before filling, but for received rows it is still
                // passed to bindContact below.
                if (mImageViewUser != null) {
                    ImageFillUtils.fillUrlWithName(context, mImageViewUser, account.getFaceUrl(), account.getUserName());
                }
                if (!isSend) {
                    // The name text is set only for group messages. In one-to-one chats the name
                    // view is left untouched.
                    if (targetData.isGroup()) {
                        TextView mTextViewName = ViewHolderUtils.findViewCached(bindingContainer, R.id.text_chat_from_name);
                        mTextViewName.setText(account.getUserName());
                    }
                    bindContact(mImageViewUser, account);
                }
            }

            @Override
            public void onPending(String account, View bindingContainer, ImMessage targetData) {
                final ImageView mImageViewUser = ViewHolderUtils.findViewCached(bindingContainer, R.id.image_icon_userhead);
                if (mImageViewUser != null) {
                    mImageViewUser.setImageResource(R.drawable.main_default_contact_head);
                }
                // Same direction and group rules as onLoaded, but the account string stands in for
                // the user name.
                if (!isSend) {
                    if (targetData.isGroup()) {
                        TextView mTextViewName = ViewHolderUtils.findViewCached(bindingContainer, R.id.text_chat_from_name);
                        mTextViewName.setText(account);
                    }
                    bindAccount(mImageViewUser, account);
                }
            }
        });

        // 绑定头像位置
        bindPosition(mImageViewUser, message.getFromId(), position);

        // 设置消息点击和长按响应
        bindDetailClick(message, contentView, position);
    }

    /**
     * 绑定消息项详细点击事件
     */
    private void bindDetailClick(ImMessage message, View contentView, int position) {
        // A row without a layout_msg_detail view gets no click or long-click handlers.
        View detailLayout = findDetailLayout(contentView);
        if (detailLayout == null) {
            return;
        }

        // New handlers are created on each bind, so they carry this bind's message and position.
        detailLayout.setOnClickListener(new ClickHandler(contentView, message, position));
        detailLayout.setOnLongClickListener(new LongClickHandler(contentView, message));
    }

    /**
     * 查找消息详情布局
     */
    private View findDetailLayout(View contentView) {
        return ViewHolderUtils.findViewCached(contentView, R.id.layout_msg_detail);
    }

    /**
     * 消息长按回调（子类重写实现具体逻辑）
     */
    public boolean onMessageLongClick(View contentView, View clickedView, ImMessage message) {
        // The base long press asks the listener to show the message menu, then returns false, so
        // the event counts as not consumed even when the menu opened.
        ChatMessageAdapter.ChatMessageListener listener = adapter.getListener();
        if (listener != null) {
            listener.showMessageMenu(message);
        }
        return false;
    }

    /**
     * 点击事件处理内部类
     */
    public class ClickHandler implements View.OnClickListener {

        /**
         * Captured at bind time. view is the whole row and is passed on as the parent argument of
         * onMessageClick.
         */
        private final ImMessage message;
        private final View view;
        private final int position;

        public ClickHandler(View view, ImMessage message, int position) {
            this.message = message;
            this.view = view;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Edit mode is checked at click time. In edit mode a tap toggles selection at the
            // bound position instead of calling onMessageClick.
            if (!adapter.isEditMode()) {
                onMessageClick(view, v, message);
            } else {
                adapter.toggleSelection(position);
            }
        }
    }

    /**
     * 长按事件处理内部类
     */
    public class LongClickHandler implements View.OnLongClickListener {

        private final ImMessage message;
        private final View view;

        public LongClickHandler(View view, ImMessage message) {
            this.message = message;
            this.view = view;
        }

        @Override
        public boolean onLongClick(View v) {
            // In edit mode a long press returns false without calling onMessageLongClick, so no
            // message menu is requested.
            if (adapter.isEditMode()) {
                return false;
            } else {
                return onMessageLongClick(view, v, message);
            }
        }
    }

    // 以下为子类可复用的工具方法

    /**
     * 更新发送状态视图
     */
    protected void updateSendState(int msgStatus, ImageView sendFailImage, ProgressBar sendProgress) {
        // The fail icon is hidden first and shown again only for SENDFAIL. The progress bar shows
        // only for SENDING. For example, a SENDING status gives a visible progress bar and a
        // hidden icon, while any status other than these two hides both.
        sendFailImage.setVisibility(View.GONE);

        if (msgStatus == MessageStatus.SENDFAIL.getCode()) {
            sendFailImage.setVisibility(View.VISIBLE);
        }

        if (msgStatus == MessageStatus.SENDING.getCode()) {
            sendProgress.setVisibility(View.VISIBLE);
        } else {
            sendProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 消息点击回调（子类重写实现具体逻辑）
     */
    public void onMessageClick(View parent, View clickedView, ImMessage message) {

    }
}
