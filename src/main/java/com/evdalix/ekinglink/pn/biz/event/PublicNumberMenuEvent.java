/*
 * Events carrying a list of public number menus; the only factory tags them "EVENT_LIST" and
 * leaves the single item null.
 */
package com.evdalix.ekinglink.pn.biz.event;

import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMenuBean;

import java.util.List;

public class PublicNumberMenuEvent extends EventBase<PublicNumberMenuBean> {

    protected PublicNumberMenuEvent(String eventName, String action, List<PublicNumberMenuBean> menus, PublicNumberMenuBean item) {
        super(eventName, action, menus, item);
    }

    public static PublicNumberMenuEvent ofList(String action, List<PublicNumberMenuBean> menus) {
        return new PublicNumberMenuEvent("EVENT_LIST", action, menus, null);
    }
}
