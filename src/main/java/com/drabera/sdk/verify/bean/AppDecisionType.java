package com.drabera.sdk.verify.bean;

/**
 * Access decision of the login reply: PASS signs in, MFA asks for a second verification step.
 */
public enum AppDecisionType {
    PASS,
    MFA
}
