package com.evdalix.ekinglink.pn.biz;

import com.evtavia.javabean.ImThread;

/**
 * Session ids of the per-public-number sessions in the message list: "PublicNumberMsg_" + the
 * public number id. The bare "PublicNumberMsg" is the aggregate session, not one of these.
 */
public class PublicNumberSessionIds {
    private static final String PREFIX = ImThread.PUBLIC_NUMBER_MSG_SESSION_KEY + "_";

    public static boolean isPublicNumberMsgSessionId(String sessionId) {
        return sessionId != null && sessionId.startsWith(PREFIX) && sessionId.length() > PREFIX.length();
    }

    public static String toPublicNumberId(String sessionId) {
        return sessionId.substring(PREFIX.length());
    }

    public static String toSessionId(String publicNumberId) {
        return PREFIX + publicNumberId;
    }
}
