/*
 * Static entry points that turn public-number and messaging requests into named Flux actions: each
 * method builds an action from a string name, attaches its arguments under string keys, and
 * dispatches it, so the work runs wherever that action name is handled. Apart from getFlux, the
 * methods return nothing and keep no state of their own. The key names are the contract with the
 * handlers, and several reuse "id" for different things, so a renamed key or action string would
 * stop matching its handler. Only loadUnreadNoticeCount gates its dispatch, through a per-id
 * throttle check.
 */
package com.evdalix.ekinglink.pn.biz;

import android.support.v4.app.FragmentActivity;

import com.evdalix.ekinglink.pn.tools.Flux;
import com.evdalix.ekinglink.util.KeyboardUtils;

/**
 * 相关功能：PN消息
 */
public class MessageActions {

    /**
     * Returns whatever Flux.attach yields for the given activity; no other method in this class
     * calls it.
     */
    public static Flux getFlux(FragmentActivity activity) {
        return Flux.attach(activity);
    }

    /**
     * 加载公众号信息
     */
    public static void loadItem(String id) {
        // Delegates with update set to false, so both overloads reach the same ACTION_LOAD_ITEM
        // action.
        loadItem(id, false);
    }

    /**
     * 加载公众号信息
     */
    public static void loadItem(String id, boolean update) {
        // The update flag travels as a boolean under "update" alongside the id.
        Flux.action("ACTION_LOAD_ITEM")
                .put("id", id)
                .put("update", update)
                .dispatch();
    }


    /**
     * 加载我关注的公众号列表
     */
    public static void loadMyList() {
        Flux.action("ACTION_LOAD_MY_LIST")
                .dispatch();
    }

    /**
     * 搜索公众号信息
     * 默认加载10条记录
     */
    public static void search(String key) {
        // A first search always starts at index 0 with a page of 10; for example search("abc")
        // dispatches key=abc, index=0, count=10 and no "more" key.
        Flux.action("ACTION_SEARCH")
                .put("key", key)
                .put("index", 0)
                .put("count", 10)
                .dispatch();
    }

    /**
     * 搜索更多公众号信息
     */
    public static void searchMore(String key, int index, int count) {
        // Shares ACTION_SEARCH with search but adds more=true, the only key that sets a follow-up
        // page apart from a fresh search.
        Flux.action("ACTION_SEARCH")
                .put("key", key)
                .put("index", index)
                .put("count", count)
                .put("more", true)
                .dispatch();
    }

    /**
     * 加载热门公众号列表
     */
    public static void loadTopN() {
        Flux.action("ACTION_LOAD_TOP_N")
                .dispatch();
    }

    /**
     * 加载最新公众号列表
     */
    public static void loadLatest(int index, int count) {
        // Latest, recommend and hottest lists all page through the same "index" and "count" keys,
        // with no defaults supplied here.
        Flux.action("ACTION_LOAD_LATEST")
                .put("index", index)
                .put("count", count)
                .dispatch();
    }

    /**
     * 加载推荐公众号列表
     */
    public static void loadRecommend(int index, int count) {
        Flux.action("ACTION_LOAD_RECOMMEND")
                .put("index", index)
                .put("count", count)
                .dispatch();
    }

    /**
     * 加载活跃公众号列表
     */
    public static void loadHottest(int index, int count) {
        Flux.action("ACTION_LOAD_HOTTEST")
                .put("index", index)
                .put("count", count)
                .dispatch();
    }

    /**
     * 订阅公众号
     */
    public static void subscribe(String id) {
        // Subscribe and unsubscribe send the same single "id" key and differ only in the action
        // name.
        Flux.action("ACTION_SUBSCRIBE")
                .put("id", id)
                .dispatch();
    }

    /**
     * 取消订阅公众号
     */
    public static void unsubscribe(String id) {
        Flux.action("ACTION_UNSUBSCRIBE")
                .put("id", id)
                .dispatch();
    }

    /**
     * 加载本地已收发消息列表
     */
    public static void loadLocalMsgList(String sessionId, int index, int size) {

        // The size parameter is sent under "count" and the session id under "id", matching the
        // paging keys of the other list loads.
        Flux.action("ACTION_LOAD_LOCAL_MSG_LIST")
                .put("id", sessionId)
                .put("index", index)
                .put("count", size)
                .dispatch();
    }

    /**
     * 加载会话列表
     */
    public static void loadSessionList(int index, int count) {

        Flux.action("ACTION_LOAD_SESSION_LIST")
                .put("index", index)
                .put("count", count)
                .dispatch();
    }

    /**
     * 刷新会话列表
     */
    public static void refreshSessionList() {

        Flux.action("ACTION_REFRESH_SESSION_LIST")
                .dispatch();
    }

    /**
     * 清空会话列表
     */
    public static void clearSessionList() {

        Flux.action("ACTION_CLEAR_SESSION_LIST")
                .dispatch();
    }

    /**
     * 消除该会话未读信息
     */
    public static void markMsgAsRead(String sessionId) {

        // Mark-as-read and clear both address a session through a String under "id", unlike
        // deleteMsg, which puts an int there.
        Flux.action("ACTION_MARK_MSG_AS_READ")
                .put("id", sessionId)
                .dispatch();
    }

    /**
     * 清空消息
     */
    public static void clearMsg(String sessionId) {

        Flux.action("ACTION_CLEAR_MSG")
                .put("id", sessionId)
                .dispatch();
    }

    /**
     * 删除消息
     */
    public static void deleteMsg(int msgId) {

        // Unlike the other actions here, "id" carries an int (msgId) rather than a String
        // session id.
        Flux.action("ACTION_DELETE_MSG")
                .put("id", msgId)
                .dispatch();
    }

    /**
     * 发送文本消息
     */
    public static void sendTextMsg(String publicNumberId, String message) {

        // The public number ID goes under "id" and the text under "content".
        Flux.action("ACTION_SEND_TEXT_MSG")
                .put("id", publicNumberId)
                .put("content", message)
                .dispatch();
    }

    /**
     * 发送图片消息
     */
    public static void sendImageMsg(String sessionId, String filePath) {

        // The image is passed as a file path string under "file", not as its contents.
        Flux.action("ACTION_SEND_IMAGE_MSG")
                .put("id", sessionId)
                .put("file", filePath)
                .dispatch();
    }

    /**
     * 加载聊天记录
     */
    public static void loadMsgHistoryList(String sessionId, int index, int size) {

        Flux.action("ACTION_LOAD_MSG_HISTORY_LIST")
                .put("id", sessionId)
                .put("index", index)
                .put("count", size)
                .dispatch();
    }

    /**
     * 接收透传推送
     */
    public static void handlePushMsg(String bizId, String title, String content, String descx) {

        // Keys do not follow parameter names: title goes under "account" and descx under "title",
        // so a handler reading "title" gets descx.
        Flux.action("ACTION_HANDLE_PUSH_MSG")
                .put("id", bizId)
                .put("account", title)
                .put("content", content)
                .put("title", descx)
                .dispatch();
    }

    /**
     * 加载公众号菜单
     */
    public static void loadMenu(String id) {
        Flux.action("ACTION_LOAD_MENU")
                .put("id", id)
                .dispatch();
    }

    /**
     * 发送公众号菜单点击事件
     */
    public static void sendMenuEvent(String menuId, String type) {

        // Here "id" holds the menuId argument while "menuId" holds type; a handler must read them
        // by these keys, not by the parameter names.
        Flux.action("ACTION_SEND_MENU_EVENT")
                .put("id", menuId)
                .put("menuId", type)
                .dispatch();

    }

    /**
     * 获取SSO票据
     */
    public static void getSsoToken(String Url) {

        // Unlike the lowercase keys elsewhere, the URL is stored under "Url" with a capital U.
        Flux.action("ACTION_GET_SSO_TOKEN")
                .put("Url", Url)
                .dispatch();

    }

    /**
     * 设置会话置顶状态
     */
    public static void setSessionStick(String id, boolean stick) {

        // Stick and receive settings both send the id plus a boolean under its own key.
        Flux.action("ACTION_SET_SESSION_STICK")
                .put("id", id)
                .put("stick", stick)
                .dispatch();

    }

    /**
     * 设置公众号消息状态
     */
    public static void setReceiveMsg(String id, boolean receive) {

        Flux.action("ACTION_SET_RECEIVE_MSG")
                .put("id", id)
                .put("receive", receive)
                .dispatch();

    }

    /***
     *修复消息的时间线
     */
    public static void fixMsgTimeIssue(){
        Flux.action("ACTION_FIX_MSG_TIME_ISSUE")
                .dispatch();
    }

    /** 加载未读公告数量*/
    public static void loadUnreadNoticeCount(String id,boolean forceExecute) {
        // The tag includes id, so each public number has its own throttle entry.
        String PUBLICNUMBER_TAG="loadPublicNumberUnReadNoticeCount"+id;
        // Dispatch happens only when shouldTriggerForced returns true for this tag, a window of
        // 1000 * 60 = 60000 ms and the forceExecute flag; otherwise the call does nothing.
        if (KeyboardUtils.shouldTriggerForced(PUBLICNUMBER_TAG, 1000 * 60,forceExecute)) {
            Flux.action("ACTION_LOAD_UNREADNOTICECOUNT").put("id",id).dispatch();
        }

    }

    /**发布公告*/
    public static void publishNotice(String publicNumID, String title, String comment, String objects, String mediaStr, String suffix){
        // The recipients string goes under "organId", mediaStr under "base64" and suffix under the
        // key "suffx", so the handler must use these exact keys.
        Flux.action("ACTION_PNPUBLISH").put("publicNumID",publicNumID).put("title",title).put("comment",comment)
                .put("organId",objects).put("base64",mediaStr).put("suffx",suffix).dispatch();
    }

    /**加载公告*/
    public static void loadNotice(String publicNumID, int page, int pageSize){
        // page and pageSize are sent as "index" and "count", so notice loading reuses the paging
        // keys of the other list actions.
        Flux.action("ACTION_LOAD_NOTICE").put("publicNumID",publicNumID).put("index",page).put("count",pageSize).dispatch();
    }

    /**设置已读*/
    public static void setNoticeRead(String publicNumID, String twId){
        // Both publicNumID and twId are sent as strings under keys matching their parameter names.
        Flux.action("ACTION_SET_NOTICE_READ").put("publicNumID",publicNumID).put("twId",twId).dispatch();
    }
}
