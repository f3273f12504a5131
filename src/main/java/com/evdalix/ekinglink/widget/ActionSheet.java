package com.evdalix.ekinglink.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Bottom sheet of choices (e.g. album / camera) with a cancel button under them. A choice is
 * reported first, then the dismissal (not a cancel); the cancel button, back or a tap outside
 * report a cancelled dismissal.
 */
public class ActionSheet {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private final Dialog dialog;
    private final ActionSheetListener listener;
    private boolean cancelled = true;
    private boolean dismissed = false;

    private ActionSheet(final ActionSheetBuilder builder) {
        this.listener = builder.listener;
        Context context = builder.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        if (builder.otherTitles != null) {
            for (int i = 0; i < builder.otherTitles.length; i++) {
                final int index = i;
                Button button = new Button(context);
                button.setText(builder.otherTitles[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelled = false;
                        if (listener != null) {
                            listener.onOtherButtonClick(ActionSheet.this, index);
                        }
                        dismiss();
                    }
                });
                root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        Button cancel = new Button(context);
        cancel.setText(builder.cancelTitle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = pad;
        root.addView(cancel, cancelParams);
        dialog.setContentView(root);
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.cancelable);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dismissed = true;
                if (listener != null) {
                    listener.onDismiss(ActionSheet.this, cancelled);
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static ActionSheetBuilder create(Context context, FragmentManager fragmentManager) {
        return new ActionSheetBuilder(context);
    }

    /** Returns whether the sheet was still showing. */
    public boolean dismiss() {
        if (dismissed || !dialog.isShowing()) {
            return false;
        }
        dialog.dismiss();
        return true;
    }

    public static class ActionSheetBuilder {
        private final Context context;
        private String cancelTitle = "";
        private String[] otherTitles;
        private boolean cancelable = true;
        private ActionSheetListener listener;
        private ActionSheet sheet;

        ActionSheetBuilder(Context context) {
            this.context = context;
        }

        public ActionSheetBuilder setCancelTitle(String cancelTitle) {
            this.cancelTitle = cancelTitle;
            return this;
        }

        public ActionSheetBuilder setOtherTitles(String... titles) {
            this.otherTitles = titles;
            return this;
        }

        public ActionSheetBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ActionSheetBuilder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            if (sheet != null) {
                sheet.dismiss();
            }
            sheet = new ActionSheet(this);
            sheet.dialog.show();
            return sheet;
        }

        /** Returns whether a sheet was showing. */
        public boolean dismiss() {
            return sheet != null && sheet.dismiss();
        }
    }
}
