package com.drabera.sdk.verify.bean;

/**
 * Purpose of a requested SMS code, sent as the "type" parameter.
 */
public enum RequestSmsType {
    verify
}
