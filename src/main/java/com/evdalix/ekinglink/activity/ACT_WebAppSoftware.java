/*
 * Same light app host as ACT_WebApp; only its reported page name differs.
 */
package com.evdalix.ekinglink.activity;

public class ACT_WebAppSoftware extends ACT_WebApp {

}
