package com.drabera.sdk.core.error;

/**
 * An SDK failure as shown to callers: a code and a message for the user.
 */
public interface SdkError {

    String getCode();

    String getMsg();
}
