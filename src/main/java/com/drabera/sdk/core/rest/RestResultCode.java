package com.drabera.sdk.core.rest;

public class RestResultCode {

    public static final int SUCCESS = 0;
}
