package com.evdalix.ekinglink.widget.keyboard;

import android.app.Activity;
import android.view.View;

import com.evdalix.ekinglink.javabean.ChatMenuItem;
import com.evdalix.ekinglink.widget.keyboard.util.KeyboardUtil;

import java.util.List;

/**
 * The chat screen's input bar: drives it through {@link KeyboardPanelController} and reports the
 * keyboard showing or hiding, menu picks, send and a typed "@" to the chat screen.
 */
public class KeyboardHelper {

    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();

        void onMenuItemClick(ChatMenuItem item);

        void onSendClick();

        /** "@" was typed in the input: the screen may offer a member to mention. */
        void openMentionPicker();
    }

    private final Activity activity;
    private final KeyboardPanelController controller;
    private KeyboardListener listener;

    public KeyboardHelper(Activity activity) {
        this.activity = activity;
        this.controller = new KeyboardPanelController(activity);
    }

    public void attachTo(View rootLayout) {
        controller.bindViews(rootLayout);
        controller.setListener(new KeyboardPanelController.KeyboardListener() {
            @Override
            public void onPanelClosed() {
            }

            @Override
            public void onSendClicked() {
                if (listener != null) {
                    listener.onSendClick();
                }
            }

            @Override
            public void onAtTyped() {
                if (listener != null) {
                    listener.openMentionPicker();
                }
            }

            @Override
            public void onMenuItemSelected(ChatMenuItem item) {
                if (listener != null) {
                    listener.onMenuItemClick(item);
                }
            }
        });
        KeyboardUtil.attach(activity, new KeyboardStateListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible) {
                if (listener != null) {
                    if (visible) {
                        listener.onKeyboardShown();
                    } else {
                        listener.onKeyboardHidden();
                    }
                }
            }

            @Override
            public void setPanelHeight(int softKeyboardHeight) {
            }

            @Override
            public int getHeight() {
                return 0;
            }
        }, null);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void setMenuItems(List<ChatMenuItem> items) {
        controller.setMenuItems(items);
    }

    /**
     * Closes an open emoji or menu panel, or the keyboard, back to the plain input bar. Returns
     * whether anything was open (a back press is then used up).
     */
    public boolean restoreInputPanel() {
        return controller.hidePanel();
    }

    /** Closes panels and keyboard. */
    public void collapseInputPanel() {
        controller.hidePanel();
    }
}
