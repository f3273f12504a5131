/*
 * Lets an object supply its own page name and parameter text to PageTracker in place of its class
 * name or intent extras.
 */
package com.drabera.mobile.android.frameworks.service.tracking;

@SuppressWarnings("unused")
public interface PageInfo {
    String getPageName();
    String getPageParams();
}
