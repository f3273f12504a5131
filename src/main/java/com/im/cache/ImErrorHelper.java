package com.im.cache;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdalix.ekinglink.base.ToastHelper;
import com.yuntongxun.ecsdk.ECError;

/**
 * IM操作失败的提示:提示文字后附错误码
 */
public class ImErrorHelper {

    /**
     * 例如 "创建群组失败(590010)";error为null时只显示提示文字
     */
    public static void showError(Context context, String message, ECError error) {
        StringBuilder text = new StringBuilder(message == null ? "" : message);
        if (error != null) {
            text.append("(").append(error.errorCode).append(")");
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ToastHelper.getInstance().show(context, text.toString(), Toast.LENGTH_SHORT);
    }
}
