package com.im.cache;

/**
 * Sub types of SYSTEMNOTIFY messages for group-admin applications. They share the subType column
 * with the ordinals of the SDK's group notice types, so they are numbered clear of them.
 */
public enum GroupManageType {
    /** 申请成为管理员 */
    APPLYMANAGER(100),
    /** 拒绝申请 */
    REJECTMANAGER(101);

    private final int code;

    GroupManageType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
