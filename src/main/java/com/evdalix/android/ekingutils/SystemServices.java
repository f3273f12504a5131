/*
 * Looks up a named system service from a context, returning null instead of throwing when the
 * context is null, the name is empty or the lookup fails.
 */
package com.evdalix.android.ekingutils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 获取系统服务
 */
public class SystemServices {

    public static Object lookupSystemService(Context context, String name) {
        try {
            if (null == context || TextUtils.isEmpty(name)) {
                return null;
            }else {
                Object service = context.getSystemService(name);
                return service;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
