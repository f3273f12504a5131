package com.evdalix.ekinglink.jiaobiao;

/**
 * Bus event (tag "MoudleItemChange") saying that modules of a type changed: moudleType 2 is the
 * light-app grid; appId names the one app, empty for all of them.
 */
public class MoudleItemChangeFlag {
    public int moudleType;
    public String appId;
}
