package com.im.dao;

import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evtavia.javabean.ImThread;
import com.evtavia.javabean.LightAppMessage;
import com.im.cache.ImConfig;
import com.im.cache.MessageStatus;
import com.im.cache.MessageType;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.PushCommand;
import com.im.notify.LightAppNotifier;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 轻应用消息表(LightAppMsgBean)。All rows are shown under the one "lightAppMessage" session,
 * whose summary (latest text, unread and total counts) is rebuilt after every change. Changes are
 * posted with the tags onLightAppMsgSaveOrUpdate and onLightAppMsgDelete.
 */
public class LightAppMsgDao {

    /**
     * 保存收到的消息;离线同步的消息不提醒
     */
    public static void saveMessage(LightAppMessage message, boolean shouldNotify) {
        // MessageDispatcher's flag is the "sdk_im_message_notify" extra of IMCommandServer
        // (true for a live message).
        saveMessageNotify(message, shouldNotify);
    }

    /**
     * 保存或更新消息并刷新会话;notify为true且消息未读时弹出轻应用通知
     */
    public static void saveMessageNotify(LightAppMessage message, boolean notify) {
        if (message == null) {
            return;
        }
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            db.saveOrUpdate(message);
            EventBus.getDefault().post(Collections.singletonList(message), "onLightAppMsgSaveOrUpdate");
            ImThread session = refreshSession();
            if (notify && session != null && message.getStatus() == MessageStatus.RECEIVEUNREAD.getCode()) {
                LightAppNotifier.getLightAppInstance().show(ImConfig.getAppContext(), session);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 只提醒不存储(离线收到的仅通知类推送):通知点击后按推送命令打开轻应用
     */
    public static void showNotice(LightAppMessage message, String msgId) {
        if (message == null) {
            return;
        }
        PushCommand command = new PushCommand();
        command.setModuleId(message.getModuleID());
        command.setOperateType(message.getOperateType());
        command.setOperateParam(message.getOperateParam());
        command.setParam(message.getParam());
        command.setOnlyNotice(true);

        ImThread notice = new ImThread();
        notice.setSessionId(ImThread.LIGHTAPP_MSG_SESSION_KEY + (msgId == null ? "" : msgId));
        notice.setPartnerId(ImThread.LIGHTAPP_MSG_SESSION_KEY);
        notice.setFromId(message.getSenderAccount());
        notice.setMsgType(MessageType.LIGHTAPPMSG.getCode());
        notice.setSubType(ECMessage.Type.TXT.ordinal());
        notice.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
        notice.setMsgTime(message.getSendTime());
        notice.setUnreadCount(1);
        notice.setChatAddInfo(new TextMessageBody(message.getMsgContent()));
        notice.setChatUserData(command);
        notice.preSave();
        LightAppNotifier.getLightAppInstance().show(ImConfig.getAppContext(), notice);
    }

    /**
     * 按时间倒序分页;出错时返回空列表
     */
    public static List<LightAppMessage> loadLightAppMsgs(int offset, int pageSize) {
        try {
            List<LightAppMessage> list = DatabaseManager.getInstance().getDbManager()
                    .selector(LightAppMessage.class)
                    .orderBy("SendTime", true)
                    .offset(offset).limit(pageSize)
                    .findAll();
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 全部未读消息标为已读，并刷新会话未读数
     */
    public static void markAllRead() {
        try {
            DatabaseManager.getInstance().getDbManager().update(LightAppMessage.class,
                    WhereBuilder.b("status", "=", MessageStatus.RECEIVEUNREAD.getCode()),
                    new KeyValue("status", MessageStatus.RECEIVEREADPLAY.getCode()));
            refreshSession();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void deleteMessage(LightAppMessage message) {
        if (message == null) {
            return;
        }
        try {
            DatabaseManager.getInstance().getDbManager().delete(message);
            EventBus.getDefault().post(Collections.singletonList(message), "onLightAppMsgDelete");
            refreshSession();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除全部消息(会话已由调用方删除)
     */
    public static void deleteAllMessages() {
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            List<LightAppMessage> all = db.selector(LightAppMessage.class).findAll();
            db.delete(LightAppMessage.class);
            if (all != null && !all.isEmpty()) {
                EventBus.getDefault().post(all, "onLightAppMsgDelete");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按最新消息和未读数重建"lightAppMessage"会话，没有消息时删除该会话
     */
    private static ImThread refreshSession() throws DbException {
        DbManager db = DatabaseManager.getInstance().getDbManager();
        List<LightAppMessage> all = db.selector(LightAppMessage.class).orderBy("SendTime", true).findAll();
        if (all == null || all.isEmpty()) {
            SessionDao.removeSession(ImThread.LIGHTAPP_MSG_SESSION_KEY);
            return null;
        }
        int unread = 0;
        for (LightAppMessage item : all) {
            if (item.getStatus() == MessageStatus.RECEIVEUNREAD.getCode()) {
                unread++;
            }
        }
        LightAppMessage latest = all.get(0);
        ImThread session = SessionDao.findSession(ImThread.LIGHTAPP_MSG_SESSION_KEY);
        if (session == null) {
            session = new ImThread();
            session.setSessionId(ImThread.LIGHTAPP_MSG_SESSION_KEY);
        }
        session.setPartnerId(ImThread.LIGHTAPP_MSG_SESSION_KEY);
        // not a group: "" as on every session that is not a group's (FRA_MainMsg compares it)
        session.setGroupId("");
        session.setFromId(latest.getSenderAccount());
        session.setMsgType(MessageType.LIGHTAPPMSG.getCode());
        session.setSubType(ECMessage.Type.TXT.ordinal());
        session.setMsgStatus(unread > 0 ? MessageStatus.RECEIVEUNREAD.getCode() : MessageStatus.RECEIVEREADPLAY.getCode());
        session.setMsgTime(latest.getSendTime());
        session.setChatAddInfo(new TextMessageBody(latest.getMsgContent()));
        session.setUnreadCount(unread);
        session.setSumCount(all.size());
        session.setIsShow(true);
        SessionDao.saveSession(session, true);
        return session;
    }
}
