package com.drabera.sdk.core.rest;

/**
 * GET: the body is not sent.
 */
public class GetRestMethod extends RestMethod {

    @Override
    protected String getMethodName() {
        return "GET";
    }
}
