package com.drabera.sdk.verify.bean;

import java.io.Serializable;

public class AppVerifyStrategyMethod implements Serializable {

    private MfaMethod method;

    public MfaMethod getMethod() {
        return method;
    }
}
