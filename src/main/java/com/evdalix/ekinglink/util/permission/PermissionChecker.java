/*
 * Starts ACT_PermissionChecker to request a set of runtime permissions and report the outcome to a
 * PermissionListener. The Builder gathers a context, a title and message from string resources,
 * and the non-empty permission names, then constructs a PermissionChecker and calls its show. show
 * packs the title, message, permission array and a binder wrapping the listener into the launch
 * intent's extras, and the activity calls onGranted or onDenied back through that binder.
 */
package com.evdalix.ekinglink.util.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.evdalix.ekinglink.activity.ACT_PermissionChecker;

import java.util.Set;

public class PermissionChecker {

    private final Context context;
    private final PermissionListenerBinder listener;
    private final String title;
    private final String message;
    private final String[] permissions;

    /**
     * Null or empty title and message become empty strings, so the extras always hold a non-null
     * value. A null listener is still wrapped, and the binder then ignores every call.
     */
    public PermissionChecker(Context context,
                             String title,
                             String message,
                             Set<String> permissions,
                             PermissionListener listener) {
        this.context = context;
        this.title = TextUtils.isEmpty(title) ? "" : title;
        this.message = TextUtils.isEmpty(message) ? "" : message;
        this.permissions = permissions.toArray(new String[permissions.size()]);
        this.listener = new PermissionListenerBinder(listener);
    }

    public void show() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TITLE", title);
        bundle.putString("KEY_MESSAGE", message);
        bundle.putStringArray("KEY_PERMISSIONS", permissions);
        // The listener goes in as an IBinder rather than as an object, which is what lets the
        // started activity call back into PermissionListenerBinder.
        bundle.putBinder("KEY_LISTENER", listener.asBinder());

        Intent intent = new Intent(context, ACT_PermissionChecker.class);
        intent.putExtras(bundle);
        // Needed when context is not an Activity, such as the application context, because Android
        // refuses startActivity from such a context without a new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static final class Builder {

        private Context context;
        private String title;
        private String message;
        /**
         * ArraySet drops repeated names, so a permission added twice is still sent only once.
         */
        private Set<String> permissions = new ArraySet<>();
        private PermissionListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            this.title = context.getString(resId);
            return this;
        }

        public Builder setMessage(int resId, Object... formatArg) {
            if (formatArg != null && formatArg.length != 0) {
                this.message = context.getString(resId, formatArg);
            } else {
                this.message = context.getString(resId);
            }

            return this;
        }

        public Builder addPermissions(String... permissions) {
            for (String permission : permissions) {
                if (!TextUtils.isEmpty(permission)) {
                    this.permissions.add(permission);
                }
            }

            return this;
        }

        public Builder setListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public void show() {
            new PermissionChecker(context,
                    title,
                    message,
                    permissions,
                    listener).show();
        }

    }

}
