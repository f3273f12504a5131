/*
 * Events carrying a list of public number sessions; the only factory tags them "EVENT_MORE" and
 * leaves the single item null.
 */
package com.evdalix.ekinglink.pn.biz.event;

import com.evdalix.ekinglink.pn.biz.beans.PublicNumberSession;

import java.util.List;

public class PublicNumberMoreEvent extends EventBase<PublicNumberSession> {
    protected PublicNumberMoreEvent(String eventName, String action, List<PublicNumberSession> items, PublicNumberSession session) {
        super(eventName, action, items, session);
    }

    public static PublicNumberMoreEvent ofMore(String action, List<PublicNumberSession> pns) {
        return new PublicNumberMoreEvent("EVENT_MORE", action, pns, null);
    }
}
