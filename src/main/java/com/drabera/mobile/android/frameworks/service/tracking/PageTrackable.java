/*
 * Lets an activity tell PageTracker to skip its delayed enter or exit record.
 */
package com.drabera.mobile.android.frameworks.service.tracking;

/**
 * 页面可通过此接口跳过进入或退出记录
 */
@SuppressWarnings("unused")
public interface PageTrackable {
    boolean shouldSkipEnter();
    boolean shouldSkipExit();
}
