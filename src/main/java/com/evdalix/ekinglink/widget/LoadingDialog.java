/*
 * Keeps one static progress dialog: the show paths reuse it while it is showing, and dismiss
 * releases it. Calls made off the main thread are moved onto it with an AsyncTask. That task's
 * background step returns an empty string, and its onPostExecute does the real work. A network
 * check is also kept here; its failure toast is gated by KeyboardUtils.shouldTrigger with the key
 * "shownetWorkError" and a 60 * 1000 ms window.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.net.util.DeviceUtils;

/**
 * 文件描述：全局加载动画
 */

public class LoadingDialog {

    public static boolean checkNetwork(Context context)
    {
        // Returns false whenever the network is unavailable, whether or not the toast is shown.
        if(!DeviceUtils.isNetworkAvailable(context)) {
            if(KeyboardUtils.shouldTrigger("shownetWorkError", 60 * 1000))
                ToastHelper.getInstance().show(context.getString(R.string.common_network_fail));

            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Shared by every show and dismiss call. It holds the context it was built with until
     * dismissNow clears it.
     */
    public static CustomProgressDialog dialog = null;

    public static boolean show(Context context, String message) {

        // Cancelable by default.
        return showOnMainThread(context, message, true);
    }


    /**
     * On the main thread it returns showNow's result. On any other thread it queues showDialogNow
     * and returns true at once, before any dialog exists. That path does not run showNow's network
     * check.
     */
    public static boolean showOnMainThread(final Context context, final String message, final boolean cancelable) {
        if (AppSettings.isMainThread()) {
            return showNow(context, message, cancelable);
        } else {
            // post to the UI thread through onPostExecute
            AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... strings) {
                    return work(strings);
                }

                @Override
                protected void onPostExecute(String s) {
                    afterWork(s);
                }

                protected void afterWork(String s) {
                    showDialogNow(context, message, cancelable);
                }

                protected String work(String... params) {
                    return "";
                }
            };

            asyncTask.execute();
        }
        return true;
    }


    //------------------------------------------------------------------


    public static boolean showNow(final Context context, final String message, final boolean cancelable) {
        // An empty message means a plain loading call, which first requires the network and
        // returns false when offline. A caller-supplied message skips the check.
        if (TextUtils.isEmpty(message) && !checkNetwork(context)) {
            return false;
        }


        // A dialog already on screen keeps its old message, and the call still counts as a
        // success.
        if (dialog != null && dialog.isShowing()) {
            return true;
        }

        String msg = message;

        if (msg == null || msg.length() == 0) {
            msg = context.getString(R.string.me_loading);

        }

        if (context == null) {
            return false;
        }
        dialog = new CustomProgressDialog(context);

        // The message is set after show. Touches outside never cancel the dialog, and the back key
        // cancels it only when cancelable is true.
        dialog.show();
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);

        return true;
    }

    //-------------------------------------------------------------------------


    public static void showDialog(final Context context, final String message) {

        showDialogOnMainThread(context, message, true);
    }

    /**
     * Uses the same thread hop as showOnMainThread, but returns no result and has no network
     * check.
     */
    public static void showDialogOnMainThread(final Context context, final String message, final boolean cancelable) {
        if (AppSettings.isMainThread()) {
            showDialogNow(context, message, cancelable);
        } else {
            AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... strings) {
                    return work(strings);
                }

                @Override
                protected void onPostExecute(String s) {
                    afterWork(s);
                }

                protected void afterWork(String s) {
                    showDialogNow(context, message, cancelable);
                }

                protected String work(String... params) {
                    return "";
                }
            };

            asyncTask.execute();
        }
    }

    /**
     * Unlike showNow, this replaces the message of a dialog that is already showing instead of
     * leaving it. Any exception is swallowed, so the caller never sees a failed show.
     */
    public static void showDialogNow(Context context, final String message, final boolean cancelable) {
        try {
            String msg = message;
            if (msg == null || msg.length() == 0) {
                msg = context.getString(R.string.me_loading);
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.setMessage(msg);
                return;
            }

            dialog = new CustomProgressDialog(context);
            dialog.show();
            dialog.setMessage(msg);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(cancelable);
        } catch (Exception e) {
        }
    }

    //---------------------------------------------------------------------------------------------------------------

    public static void dismiss() {
        // Can be called from any thread; off the main thread, the dismissal happens later, in
        // onPostExecute.
        if (AppSettings.isMainThread()) {
            dismissNow();
        } else {
            AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... strings) {
                    return work(strings);
                }

                @Override
                protected void onPostExecute(String s) {
                    afterWork(s);
                }

                protected void afterWork(String s) {
                    dismissNow();

                }

                protected String work(String... params) {
                    return "";
                }
            };

            asyncTask.execute();
        }

    }

    private static void dismissNow() {
        try {
            // The field is cleared only after a showing dialog is dismissed; a dialog that exists
            // but is hidden stays referenced.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
        }
    }
}
