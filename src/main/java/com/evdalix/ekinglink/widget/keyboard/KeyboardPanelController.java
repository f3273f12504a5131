/*
 * Controls a chat input bar with a text field, send and function buttons, a record toggle, and
 * emoji and menu panels that swap with the soft keyboard. User actions are reported through
 * KeyboardListener. bindViews must be called before any other method, because it finds the views
 * and registers every listener. The send button and function button take turns being visible,
 * depending on whether the text is empty. panelShown follows the keyboard's visibility and lets
 * hidePanel decide whether there is anything to close.
 */
package com.evdalix.ekinglink.widget.keyboard;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.ChatMenuItem;
import com.evdalix.ekinglink.widget.ChatMenuBar;
import com.evdalix.ekinglink.widget.EmojiViewPagerBar;
import com.evdalix.ekinglink.widget.RecordButton;
import com.evdalix.ekinglink.widget.keyboard.util.KeyboardUtil;
import com.evdalix.ekinglink.widget.keyboard.util.PanelSwitchUtil;
import com.evdalix.ekinglink.widget.keyboard.widget.KPSwitchPanelLinearLayout;
import com.im.ui.base.EmojiconEditText;
import com.im.ui.emoji.EmojiManager;
import com.im.ui.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class KeyboardPanelController implements TextWatcher, View.OnClickListener, EmojiViewPagerBar.OnPagerBarItemClickListener {

    private Activity activity;

    private KPSwitchPanelLinearLayout panelLayout;

    public EmojiconEditText inputEdit;
    private RecordButton recordButton;
    private TextView sendButton;

    public ImageView recordToggleButton;
    public ImageView emotionButton;
    public ImageView functionButton;

    private EmojiViewPagerBar emojiBar;
    private ChatMenuBar menuBar;

    /**
     * This list is the controller's own copy. Menu bar indexes refer to positions in it.
     */
    private ArrayList<ChatMenuItem> menuItems = new ArrayList<>();

    private KeyboardListener listener;

    private ArrayList<ListItem> emojiList;
    /**
     * Only the keyboard callback sets this. Opening a panel does not.
     */
    private boolean panelShown = false;

    public interface KeyboardListener {
        void onPanelClosed();
        void onSendClicked();
        void onAtTyped();
        void onMenuItemSelected(ChatMenuItem item);
    }

    public KeyboardPanelController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each view used by setupListeners must exist under rootLayout, or those calls will fail.
     */
    public void bindViews(View rootLayout) {
        panelLayout = (KPSwitchPanelLinearLayout) rootLayout.findViewById(R.id.layout_kppanel);
        inputEdit = (EmojiconEditText) rootLayout.findViewById(R.id.edit_chat_content);
        recordButton = (RecordButton) rootLayout.findViewById(R.id.btn_add_record);
        sendButton = (TextView) rootLayout.findViewById(R.id.text_send);

        recordToggleButton = (ImageView) rootLayout.findViewById(R.id.image_chat_record);
        functionButton = (ImageView) rootLayout.findViewById(R.id.image_chat_function);
        emotionButton = (ImageView) rootLayout.findViewById(R.id.image_chat_emotion);
        emojiBar = (EmojiViewPagerBar) rootLayout.findViewById(R.id.emoji_bar);
        // Loads the emojis once, before setupListeners reads the emoji list.
        if (EmojiManager.getCount() == 0) {
            EmojiManager.init();
        }
        menuBar = (ChatMenuBar)rootLayout.findViewById(R.id.menu_bar);

        setupListeners();
    }

    private void setupListeners() {
        emojiList = EmojiManager.getInstance().getEmojiList();
        emojiBar.setContentEmoji(emojiList);
        inputEdit.addTextChangedListener(this);
        recordToggleButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        emojiBar.setPagerBarItemClickListener(this);
        menuBar.setPagerBarItemClickListener(new ChatMenuBar.PagerBarItemClickListener() {
            @Override
            public void onItemSelected(int index) {
                // An index outside menuItems throws.
                ChatMenuItem item = menuItems.get(index);
                if (listener != null) {
                    listener.onMenuItemSelected(item);
                }
            }
        });

        KeyboardUtil.attach(
                activity, panelLayout, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean showing) {
                panelShown = showing;
                if (showing) {
                    // Opening the keyboard leaves record mode and restores the emoji icon.
                    updateSendButton();
                }
            }
        });

        PanelSwitchUtil.attach(
                panelLayout,
                inputEdit,
                new PanelSwitchUtil.OnSwitchClickListener() {
                    @Override
                    public void onSwitchClick(View focusView, boolean isBottomHidden) {
                        // Focus follows the bottom area: when it is hidden, the field loses focus,
                        // and otherwise the field requests focus.
                        if (isBottomHidden) {
                            inputEdit.clearFocus();
                        } else {
                            inputEdit.requestFocus();
                        }
                    }
                },
                new PanelSwitchUtil.OnPanelShowListener() {
                    @Override
                    public void onPanelShow(View view) {
                        if (view == emojiBar) {
                            showEmojiPanel();
                        } else if (view == menuBar){
                            showTextInput();
                        }
                    }
                },
                new PanelSwitchUtil.PanelTrigger(emojiBar, emotionButton),
                new PanelSwitchUtil.PanelTrigger(menuBar, functionButton)
        );
    }

    public void setMenuItems(List<ChatMenuItem> items) {
        menuItems.clear();
        menuItems.addAll(items);
        // Builds a grid four columns wide with size / 4 + 1 rows. For example, 6 items give 2 rows
        // and 3 items give 1 row.
        menuBar.setContentMenu(menuItems, menuItems.size() / 4 + 1, 4);
    }

    @Override
    public void onEmojiSelected(int index) {
        String content = emojiList.get(index).getSummary();
        if (inputEdit == null || content == null) {
            return;
        }

        int start = inputEdit.getSelectionStart();
        int end = inputEdit.getSelectionEnd();
        // A negative start means there is no cursor, so the emoji is appended. Otherwise it
        // replaces the selected range, and a collapsed cursor just inserts. min and max handle
        // selections made backwards: start 5 and end 2 replace characters 2 to 5.
        if (start < 0) {
            inputEdit.append(content);
        } else {
            inputEdit.getText().replace(Math.min(start, end), Math.max(start, end), content, 0, content.length());
        }
    }


    protected void updateSendButton() {
        resetPanels();

        showEmojiIcon();

        if (inputEdit.getText().length() > 0) {
            sendButton.setVisibility(View.VISIBLE);
            functionButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            functionButton.setVisibility(View.VISIBLE);
        }
    }

    private void showTextInput() {
        resetPanels();

        showEmojiIcon();
        inputEdit.setVisibility(View.VISIBLE);
    }

    /**
     * The emotion button switches to the keyboard selector while the emoji panel is open.
     * showEmojiIcon switches it back.
     */
    private void showEmojiPanel() {
        resetPanels();

        resetRecord();
        emotionButton.setBackgroundResource(R.drawable.selector_chat_keyboard);

        if (inputEdit.getText().length() > 0) {
            sendButton.setVisibility(View.VISIBLE);
            functionButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            functionButton.setVisibility(View.VISIBLE);
        }

        inputEdit.requestFocus();
    }

    private void resetRecord() {
    }

    private void showEmojiIcon() {
        emotionButton.setBackgroundResource(R.drawable.selector_imagebutton_emoji);
    }

    /**
     * Leaves record mode: restores the record icon, hides the record button and shows the text
     * field. onPanelClosed fires on every call, and several paths call this method.
     */
    private void resetPanels() {
        recordToggleButton.setBackgroundResource(R.drawable.selector_imagebutton_record);
        recordButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onPanelClosed();
        }
    }

    /**
     * Returns true only if the keyboard or panel was open and has been closed, so the caller knows
     * the action was handled.
     */
    public boolean hidePanel() {
        if (panelShown || panelLayout.getVisibility() == View.VISIBLE) {
            showEmojiIcon();

            resetPanels();

            PanelSwitchUtil.hidePanelAndKeyboard(panelLayout);
            return true;
        }
        return false;
    }

    public void showKeyboard() {
        PanelSwitchUtil.showKeyboard(panelLayout, inputEdit);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // count == 1 means exactly one character was typed. Pasting "@a" inserts two
            // characters and does not fire onAtTyped. Any exception in this check is ignored.
            if (count == 1) {
                CharSequence ch = s.subSequence(start, start + count);
                if ("@".equals(ch.toString()) && listener != null) {
                    listener.onAtTyped();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            functionButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            functionButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The record button being visible means record mode is on. A tap then returns to typing,
        // with the cursor at the end of the text and the keyboard shown. Otherwise it closes the
        // panels and keyboard and enters record mode, hiding the send button even when text is
        // present.
        if (v == recordToggleButton) {
            if(recordButton.getVisibility() == View.VISIBLE) {
                resetPanels();
                inputEdit.setSelection(inputEdit.getText().length());
                inputEdit.requestFocus();
                PanelSwitchUtil.showKeyboard(panelLayout, inputEdit);
            } else {
                hidePanel();
                showEmojiIcon();
                resetRecord();
                sendButton.setVisibility(View.GONE);
                functionButton.setVisibility(View.VISIBLE);
                recordToggleButton.setBackgroundResource(R.drawable.selector_chat_keyboard);
                recordButton.setVisibility(View.VISIBLE);
                inputEdit.setVisibility(View.GONE);
            }
        } else if (v == sendButton) {
            if (listener != null) {
                listener.onSendClicked();
            }
        }
    }
}
