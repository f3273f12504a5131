/*
 * Events about public numbers, built only through three factories because the constructor is
 * private. ofList and ofMore carry a list under the tags "EVENT_LIST" and "EVENT_MORE", while
 * ofItem carries a single bean under "EVENT_ITEM" and leaves the list null.
 */
package com.evdalix.ekinglink.pn.biz.event;

import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;

import java.util.List;

/**
 * <p>描述：公众号事件</p>
 */

public class PublicNumberEvent extends EventBase<PublicNumberBean>{
    private PublicNumberEvent(String eventName, String action, List<PublicNumberBean> pns, PublicNumberBean pn) {
        super(eventName, action, pns, pn);
    }

    public static PublicNumberEvent ofList(String action, List<PublicNumberBean> pns) {
        return new PublicNumberEvent("EVENT_LIST", action, pns, null);
    }

    public static PublicNumberEvent ofMore(String action, List<PublicNumberBean> pns) {
        return new PublicNumberEvent("EVENT_MORE", action, pns, null);
    }

    public static PublicNumberEvent ofItem(String action, PublicNumberBean pn) {
        return new PublicNumberEvent("EVENT_ITEM", action, null, pn);
    }
}
