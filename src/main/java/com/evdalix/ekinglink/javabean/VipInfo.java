/*
 * Holds VIP service contact details (account, name and phone) with value equality and JSON
 * conversion through Gson. The masked constructor replaces selected arguments with "", and the
 * no-argument constructor uses it to make all three fields "". toJson returns "" if Gson throws.
 * Companion.fromJson returns null on malformed JSON.
 */
package com.evdalix.ekinglink.javabean;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VipInfo {
    public static final Companion Companion = new Companion(null);
    private String userAccount;
    private String userName;
    private String userPhone;

    public VipInfo(String userAccount, String userName, String userPhone) {
        this.userAccount = userAccount;
        this.userName = userName;
        this.userPhone = userPhone;
    }

    // 按位掩码为未指定的参数使用默认空字符串
    public VipInfo(String userAccount, String userName, String userPhone, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2 and 4 replace account, name and phone with "". For example, mask 5 blanks
        // account and phone and keeps the given name.
        this((mask & 1) != 0 ? "" : userAccount, (mask & 2) != 0 ? "" : userName, (mask & 4) != 0 ? "" : userPhone);
    }

    public final String getUserName() {
        return this.userName;
    }

    public final String getUserPhone() {
        return this.userPhone;
    }

    public final String toJson() {
        try {
            return new Gson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public VipInfo() {
        // Mask 7 sets all three bits, so every field is "".
        this(null, null, null, 7, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof VipInfo) {
            VipInfo vipInfo = (VipInfo) obj;
            // areEqual treats two nulls as equal, so null fields compare equal field by field.
            if (Intrinsics.areEqual(this.userAccount, vipInfo.userAccount) && Intrinsics.areEqual(this.userName, vipInfo.userName) && Intrinsics.areEqual(this.userPhone, vipInfo.userPhone)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        String account = this.userAccount;
        int i = 0;
        // Computes (h(account)*31 + h(name))*31 + h(phone), with null counted as 0, which matches
        // the fields used by equals.
        int hashCode = (account != null ? account.hashCode() : 0) * 31;
        String name = this.userName;
        int combined = (hashCode + (name != null ? name.hashCode() : 0)) * 31;
        String phone = this.userPhone;
        if (phone != null) {
            i = phone.hashCode();
        }
        return combined + i;
    }

    @Override
    public String toString() {
        return "VipSe(userAccount=" + this.userAccount + ", userName=" + this.userName + ", userPhone=" + this.userPhone + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns null when Gson throws JsonSyntaxException.
         */
        public final VipInfo fromJson(String json) {
            try {
                return new Gson().fromJson(json, VipInfo.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
