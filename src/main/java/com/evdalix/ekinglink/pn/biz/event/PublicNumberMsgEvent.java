/*
 * Events about public number messages. ofMore carries a list of messages under "EVENT_MORE" with
 * no single item, and ofItem carries one message under "EVENT_ITEM" with a null list.
 */
package com.evdalix.ekinglink.pn.biz.event;

import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMsgEntity;

import java.util.List;

public class PublicNumberMsgEvent extends EventBase<PublicNumberMsgEntity> {

    protected PublicNumberMsgEvent(String eventName, String action, List<PublicNumberMsgEntity> msgs, PublicNumberMsgEntity item) {
        super(eventName, action, msgs, item);
    }

    public static PublicNumberMsgEvent ofMore(String action, List<PublicNumberMsgEntity> msgs) {
        return new PublicNumberMsgEvent("EVENT_MORE", action, msgs, null);
    }

    public static PublicNumberMsgEvent ofItem(String action, PublicNumberMsgEntity msg) {
        return new PublicNumberMsgEvent("EVENT_ITEM", action, null, msg);
    }
}
