/*
 * Builds a dialog on an AlertDialog that is shown as soon as the object is created. Its window
 * then gets the view_common_dialog layout, with a title, text content, a list area and up to three
 * buttons. Every other method changes that already visible window: it swaps the text for a list or
 * a custom view, shows and labels buttons, attaches button listeners, or sets size, cancel and
 * dismiss behaviour. The left button dismisses the dialog until a listener setter replaces that
 * handler.
 */
package com.evdalix.ekinglink.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;

public class CommonDialog {

    /** 持有的Dialog对象 */
    private AlertDialog dialog;
    /** Window对象 */
    private Window window;
    /** 根布局，包括了标题和内容区 */
    private LinearLayout rootLayout;
    /** 标题 */
    private TextView titleView;
    /** 内容区 */
    private TextView contentView;
    /** 标题区域根布局 */
    private LinearLayout titleRoot;
    /** 内容区域根布局 */
    private LinearLayout contentRoot;
    /** 集合形式展示 */
    private ListView listView;
    /** 左边按钮 */
    private Button leftButton;
    /** 中间按钮 */
    private Button middleButton;
    /** 右边按钮 */
    private Button rightButton;
    /** 所有按钮 */
    private Button[] buttons;
    /** 按钮上面的横线 */
    private View topLine;
    /** 按钮下面的横线 */
    private View bottomLine;
    /** 按钮根布局 */
    private View buttonRoot;

    /** 上下文 */
    private Context context;

    /**
     * With no title or content, the title area is hidden and the text stays empty.
     */
    public CommonDialog(Context context){
        this.context = context;
        initDialog(context, null, null);
    }

    public CommonDialog(Context context, String title, String content) {
        this.context = context;
        initDialog(context, title, content);
    }

    public void initDialog(Context context, String title, String content) {
        // show() runs first, so the custom layout set on the window next replaces what the dialog
        // builds when it is first shown.
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(R.layout.view_common_dialog);
        // Clearing these flags lets text fields inside the dialog take focus and the soft
        // keyboard; the input mode then asks for the keyboard to be shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        //屏幕宽高比（千分比）大于562时用较窄的宽度
        int ratio = DensityUtil2.getScreenWidth(context) * 1000 / DensityUtil2.getScreenHeight(context);

        // E.g. 1080x1920 gives 1080000/1920 = 562 in integer maths, which is not above 562, so the
        // dialog is 9/10 wide = 972 px. 1080x1800 gives 600, so the width is 4/5 = 864 px.
        // Landscape screens always exceed 562.
        if (ratio > 562) {
            setDialogWidth(DensityUtil2.getScreenWidth(context) * 4 / 5);
        } else {
            setDialogWidth(DensityUtil2.getScreenWidth(context) * 9 / 10);
        }

        rootLayout = (LinearLayout) window.findViewById(R.id.layout_common_dialog_root);
        titleView = (TextView) window.findViewById(R.id.text_common_dialog_title);
        contentView = (TextView) window.findViewById(R.id.text_common_dialog_content);
        titleRoot = (LinearLayout) window.findViewById(R.id.layout_common_dialog_title_root);
        contentRoot = (LinearLayout) window.findViewById(R.id.layout_common_dialog_content_root);
        listView = (ListView) window.findViewById(R.id.list_common_dialog_list);
        leftButton = (Button) window.findViewById(R.id.btn_common_dialog_left);
        middleButton = (Button) window.findViewById(R.id.btn_common_dialog_middle);
        rightButton = (Button) window.findViewById(R.id.btn_common_dialog_right);
        topLine = window.findViewById(R.id.view_common_dialog_line_top);
        bottomLine = window.findViewById(R.id.view_common_dialog_line_bottom);
        buttonRoot = window.findViewById(R.id.view_common_dialog_button_root);

        // Index order left, middle, right is the order in which setButtonTexts fills them.
        buttons = new Button[3];
        buttons[0] = leftButton;
        buttons[1] = middleButton;
        buttons[2] = rightButton;

        titleView.setText(title);
        contentView.setText(content);
        // An empty or null title hides the title area; the content is set as given.
        titleRoot.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        // Default handler: the left button closes the dialog. setOnSingleButtonClick and
        // setOnButtonsClick replace it, and their handlers do not dismiss.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 取消对话框
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 以Item列表形式展示对话框
     *
     * @param items 列表
     */
    public void showItemList(Context context, String[] items, AdapterView.OnItemClickListener itemListener) {
        // List mode hides the text content; rows come from SimpleListAdapter and taps go to
        // itemListener.
        listView.setVisibility(View.VISIBLE);

        ListAdapter adapter = new SimpleListAdapter(context, items);

        listView.setAdapter(adapter);
        contentView.setVisibility(View.GONE);
        listView.setOnItemClickListener(itemListener);
    }

    /**
     * 隐藏标题区域根布局
     */
    public void hideTitle() {
        titleRoot.setVisibility(View.GONE);
    }

    /**
     * 设置自定义的对话框形式
     */
    public void setCustomView(int layoutResID, WindowInitializer initializer) {
        // Inflated without a parent, so the view gets MATCH_PARENT width and WRAP_CONTENT height
        // from addView below. initializer must be non-null; it receives the dialog's window after
        // the view is added.
        View view = LayoutInflater.from(context).inflate(layoutResID, null);

        if (view != null) {
            contentView.setVisibility(View.GONE);
            contentRoot.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            contentRoot.setVisibility(View.GONE);
        }
        initializer.initWindow(dialog.getWindow());
    }

    /**
     * 设置对话框单个按钮
     *
     * @param text 按钮的文字
     */
    public void setSingleButtonTexts(String text) {
        setButtonTexts(new String[]{text});
    }

    /**
     * 设置两个按钮
     *
     * @param text1 按钮1的文字
     * @param text2 按钮2的文字
     */
    public void setTwoButtonTexts(String text1, String text2) {
        setButtonTexts(new String[]{text1, text2});
    }

    /**
     * 设置按钮数组
     *
     * @param texts 文字数组
     */
    private void setButtonTexts(String[] texts) {
        if (texts != null) {
            // Expects at most three texts, which fill left, middle and right in order; any button
            // without a text keeps its layout visibility.
            for (int i = 0; i < texts.length; ++i) {
                buttons[i].setVisibility(View.VISIBLE);
                buttons[i].setText(texts[i]);
            }
        }
    }

    /**
     * 设置弹出窗的单按钮点击事件
     */
    public void setOnSingleButtonClick(final SingleButtonListener listener) {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    /**
     * 设置弹出窗的两个按钮点击事件
     */
    public void setOnButtonsClick(final DialogButtonListener listener) {
        // Left maps to onLeftClick and middle to onMiddleClick. The right button is not given a
        // listener here.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftClick();
            }
        });

        middleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMiddleClick();
            }
        });
    }

    /**
     * 设置按钮区域及其下方横线的显示和隐藏
     *
     * @param visible true 显示 false 隐藏
     */
    public void setButtonsVisible(boolean visible) {
        // The line above the buttons is not changed here.
        if (visible) {
            buttonRoot.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            buttonRoot.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setBottomLineVisible(boolean visible) {
        if (visible) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * 对话框以外的区域时候响应事件
     */
    public void setCanceledOnTouchOutside(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
    }

    /**
     * 设置是否可以响应返回按钮
     *
     * @param flag true 可以 false 不可以
     */
    public void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
    }

    /**
     * 设置窗口高度
     *
     * @param height 对话框的高度
     */
    public void setDialogHeight(int height) {
        if (dialog != null) {
            // Writes only this one dimension of the window attributes; the other keeps its current
            // value.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = height;
            window.setAttributes(params);
        }
    }

    /**
     * 设置窗口宽度
     *
     * @param width 对话框的宽度
     */
    public void setDialogWidth(int width) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            window.setAttributes(params);
        }
    }

    /**
     * 设置对话框消失事件监听器
     *
     * @param listener 监听器
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    /**
     * 对话框当前是否显示
     *
     * @return true 显示;false 不显示
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * 更新列表对话框的数据信息
     *  @param items 对话框列表数据
     *
     */
    public void updateItems(String[] items) {
        // Only an adapter installed by showItemList is updated; with any other adapter nothing
        // happens.
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof SimpleListAdapter) {
            SimpleListAdapter simpleListAdapter = (SimpleListAdapter) adapter;
            simpleListAdapter.setItems(items);
        }
    }

    /**
     * 定义弹出窗的窗体初始化接口
     */
    public static interface WindowInitializer {
        /**
         * Called once by setCustomView with the dialog's window, after the custom view is added.
         */
        public void initWindow(Window window);
    }

    /**
     * 定义弹出窗的按钮点击接口
     */
    public static interface DialogButtonListener {
        /**
         * Runs on middle-button taps once registered through setOnButtonsClick.
         */
        public void onMiddleClick();

        public void onLeftClick();
    }

    /**
     * 定义弹出窗只有一个按钮的按钮点击接口
     */
    public static interface SingleButtonListener {
        public void onClick();
    }
}
