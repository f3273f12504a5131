package com.drabera.sdk.verify.bean;

/**
 * One row of the verification method list: method, icon and label.
 */
public class StrongVerifyItemDto {

    private final MfaMethod method;
    private final int icon;
    private final int labelId;

    public StrongVerifyItemDto(MfaMethod method, int icon, int labelId) {
        this.method = method;
        this.icon = icon;
        this.labelId = labelId;
    }

    public MfaMethod getMethod() {
        return method;
    }

    public int getIcon() {
        return icon;
    }

    public int getLabelId() {
        return labelId;
    }
}
