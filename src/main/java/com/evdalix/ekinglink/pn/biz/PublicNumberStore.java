/*
 * Handles the public number actions dispatched through Flux. Each subscriber method runs on a
 * background thread, reads its parameters from the action, and calls PublicNumberApi for server
 * data or PublicNumberDao for local messages and sessions. It answers by posting one or more
 * events named after the action: list, item or more events on success, and a ResponseEvent
 * carrying the error on failure. PublicNumberCache is shared state across handlers: bean lookups
 * fill it from the server on a miss, and the stick and receive toggles change cached beans in
 * place. Several handlers post twice for one action, either a cached copy and then fresh data, or
 * a message before and after sending, so listeners must accept repeated updates.
 */
package com.evdalix.ekinglink.pn.biz;

import android.util.Log;

import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMenuBean;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMsgEntity;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMsgHelper;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberNoticeBean;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberSession;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberUnReadCountBean;
import com.evdalix.ekinglink.pn.biz.event.PublicNumberEvent;
import com.evdalix.ekinglink.pn.biz.event.PublicNumberMenuEvent;
import com.evdalix.ekinglink.pn.biz.event.PublicNumberMoreEvent;
import com.evdalix.ekinglink.pn.biz.event.PublicNumberMsgEvent;
import com.evdalix.ekinglink.pn.biz.event.ResponseEvent;
import com.evdalix.ekinglink.pn.tools.Flux;
import com.evdalix.ekinglink.pn.tools.SoapRequest;
import com.drabera.mobile.android.frameworks.service.util.TimeSyncManager;
import com.im.cache.ImConfig;
import com.evtavia.javabean.ImThread;
import com.im.javabean.addinfo.ImageAddInfo;
import com.im.notify.PublicNumberNotifier;

import java.util.LinkedList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 公众号
 */
public class PublicNumberStore {

    /**
     * Fills the display fields of a message (account, name, avatar URL, stick and receive flags)
     * from the public number's bean. It checks the cache first and makes a blocking server call
     * only on a miss. A fetched bean is cached under its own getPublicNumID(), not under the id
     * passed in. It returns null and leaves the entity untouched when the bean is neither cached
     * nor fetchable, so callers must handle a null result.
     */
    private static PublicNumberBean fillEntityFromBean(String id, PublicNumberMsgEntity e) {
        PublicNumberBean bean = PublicNumberCache.getBean(id);
        if (bean == null) {
            SoapRequest.Result<PublicNumberBean> result = PublicNumberApi.getPublicNumberById(id);
            if (result.isSuccess()) {
                bean = result.getData();
                PublicNumberCache.putBean(bean.getPublicNumID(), bean);
            }
        }
        if (bean != null) {
            e.setPublicNumberAccount(bean.getLoginAccount());
            e.setPublicNumberName(bean.getPublicNumName());
            e.setPublicNumberHeadUrl(bean.getPicUrl());
            e.setSessionStick(bean.isSessionStick());
            e.setReceiveMsg(bean.isReceiveMsg());
        }
        return bean;
    }

    /**
     * Loads one public number. When the bean is cached, it is posted at once, and that ends the
     * call unless "update" is true. With update set, a cached bean produces two item events: the
     * cached one first, then the fresh one. A failed refresh after a cached post adds an error
     * event after the item event.
     */
    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_LOAD_ITEM")
    public void getPublicNumberInfo(Flux.FluxAction action) {
        String id = action.get("id");
        // "update" is read with no default, so the action must always carry it. Unboxing a missing
        // value into this boolean would throw.
        boolean update = action.get("update");
        PublicNumberBean bean = PublicNumberCache.getBean(id);
        if (bean != null) {
            Flux.postEvent(PublicNumberEvent.ofItem(action.getName(), bean));
            if (!update) {
                return;
            }
        }
        SoapRequest.Result<PublicNumberBean> result = PublicNumberApi.getPublicNumberById(id);
        if (result.isSuccess()) {
            bean = result.getData();
            Flux.postEvent(PublicNumberEvent.ofItem(action.getName(), bean));
            // A successful fetch also refreshes the cache and copies the server's stick and
            // receive flags into the local session rows. This keeps the session list in step with
            // the server without a separate sync.
            PublicNumberCache.putBean(bean.getPublicNumID(), bean);
            long time = TimeSyncManager.getInstance().getCurrentTime();
            // The stick update is stamped with the server-synchronized clock rather than the
            // device clock.
            PublicNumberDao.updateSessionStick(id, bean.isSessionStick(), time);
            PublicNumberDao.updateSessionReceive(id, bean.isReceiveMsg());
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_LOAD_MY_LIST")
    public void loadMyPublicNumberList(Flux.FluxAction action) {
        // Fetches the subscribed list from the server every time. The cache is neither read nor
        // filled here.
        SoapRequest.Result<List<PublicNumberBean>> result = PublicNumberApi.getSubscribedPublicNumbers();
        if (result.isSuccess()) {
            Flux.postEvent(PublicNumberEvent.ofList(action.getName(), result.getData()));
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_SEARCH")
    public void searchPublicNumberByKey(Flux.FluxAction action) {
        // All four parameters are optional and default to an empty key, index 0, count 10 and
        // more=false.
        String key = action.getOrDefault("key", "");
        int index = action.getOrDefault("index", 0);
        int count = action.getOrDefault("count", 10);
        boolean more = action.getOrDefault("more", false);
        SoapRequest.Result<List<PublicNumberBean>> result = PublicNumberApi.searchPublicNumbers(key, index, count);
        if (result.isSuccess()) {
            // "more" only chooses the event kind. A more event appends a page, while a list event
            // stands for a fresh result set, so paging callers set more=true and a new search
            // leaves it false.
            if (more) {
                Flux.postEvent(PublicNumberEvent.ofMore(action.getName(), result.getData()));
            } else {
                Flux.postEvent(PublicNumberEvent.ofList(action.getName(), result.getData()));
            }
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_LOAD_TOP_N")
    public void getTopNPublcNumList(Flux.FluxAction action) {
        // Makes one server call for all public numbers and splits the result into three lists by
        // getType(). Type "0" goes to the latest list, "2" to the hottest and "1" to the
        // recommended, the same codes the three paging handlers below request. Beans of any other
        // type are dropped.
        SoapRequest.Result<List<PublicNumberBean>> result = PublicNumberApi.getAllPublicNumbers();
        if (result.isSuccess()) {
            List<PublicNumberBean> latestList = new LinkedList<>();
            List<PublicNumberBean> hottestList = new LinkedList<>();
            List<PublicNumberBean> recommendList = new LinkedList<>();
            if (result.isSuccess()) {
                for (PublicNumberBean bean : result.getData()) {
                    switch (bean.getType()) {
                        case "0":
                            latestList.add(bean);
                            break;
                        case "2":
                            hottestList.add(bean);
                            break;
                        case "1":
                            recommendList.add(bean);
                            break;
                    }
                }
            }
            // The three results are posted under fixed names instead of the action's name. The
            // names match the tags of the paging handlers, so listeners for those lists receive
            // this first batch too. On failure, only the error event goes out under the action's
            // own name.
            Flux.postEvent(PublicNumberEvent.ofList("ACTION_LOAD_LATEST", latestList));
            Flux.postEvent(PublicNumberEvent.ofList("ACTION_LOAD_HOTTEST", hottestList));
            Flux.postEvent(PublicNumberEvent.ofList("ACTION_LOAD_RECOMMEND", recommendList));
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_LOAD_LATEST")
    public void loadLatestList(Flux.FluxAction action) {
        int index = action.getOrDefault("index", 0);
        int count = action.getOrDefault("count", 10);
        // Requests one page of type "0", the same code getTopNPublcNumList sorts into the latest
        // list. The page is posted as a more event so listeners can append it.
        SoapRequest.Result<List<PublicNumberBean>> result = PublicNumberApi.getPublicNumbersByType("0", index, count);
        if (result.isSuccess()) {
            Flux.postEvent(PublicNumberEvent.ofMore(action.getName(), result.getData()));
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_LOAD_RECOMMEND")
    public void loadRecommendList(Flux.FluxAction action) {
        int index = action.getOrDefault("index", 0);
        int count = action.getOrDefault("count", 10);
        // Same paging as loadLatestList, but for type "1", the recommended list.
        SoapRequest.Result<List<PublicNumberBean>> result = PublicNumberApi.getPublicNumbersByType("1", index, count);
        if (result.isSuccess()) {
            Flux.postEvent(PublicNumberEvent.ofMore(action.getName(), result.getData()));
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_LOAD_HOTTEST")
    public void loadHottestList(Flux.FluxAction action) {
        int index = action.getOrDefault("index", 0);
        int count = action.getOrDefault("count", 10);
        // Same paging as loadLatestList, but for type "2", the hottest list.
        SoapRequest.Result<List<PublicNumberBean>> result = PublicNumberApi.getPublicNumbersByType("2", index, count);
        if (result.isSuccess()) {
            Flux.postEvent(PublicNumberEvent.ofMore(action.getName(), result.getData()));
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_SUBSCRIBE")
    public void subscribe(Flux.FluxAction action) {
        String id = action.get("id");
        SoapRequest.Result<Boolean> result = PublicNumberApi.subscribe(id);
        // Success needs both a successful call and a true result. A call that succeeds but returns
        // false is reported as a failure, and that error event still carries the id.
        if (result.isSuccess() && result.getData()) {
            Flux.postEvent(ResponseEvent.ofName(action.getName()).putParam("id", id));
            // After a successful subscribe, the subscribed list is reloaded through a new action,
            // so "my list" views pick up the change.
            MessageActions.loadMyList();
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()).putParam("id", id));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_UNSUBSCRIBE")
    public void unsubscribe(Flux.FluxAction action) {
        String id = action.get("id");
        SoapRequest.Result<Boolean> result = PublicNumberApi.unsubscribe(id);
        if (result.isSuccess() && result.getData()) {
            // Local messages for the public number are cleared only after the server confirms the
            // unsubscribe. A failed call leaves the history in place.
            PublicNumberDao.clearMessages(id);
            Flux.postEvent(ResponseEvent.ofName(action.getName()).putParam("id", id));
            MessageActions.loadMyList();
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()).putParam("id", id));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_LOAD_LOCAL_MSG_LIST")
    public void loadPublicNumberMsgList(Flux.FluxAction action) {
        String id = action.get("id");
        int index = action.getOrDefault("index", 0);
        int count = action.getOrDefault("count", 10);
        try {
            // Reads one page of stored messages from the database; nothing here goes to the
            // server. Any exception, including one thrown while filling entities, becomes a single
            // error event, and no partial list is posted.
            List<PublicNumberMsgEntity> list = PublicNumberDao.loadMessages(id, index, count);
            for (PublicNumberMsgEntity e : list) {
                // Only server-originated messages get their sender fields refreshed from the bean.
                // Messages the user sent keep the values they were saved with.
                if (e.isFromServer()) {
                    e.getItemList();
                    // Bean lookups go through the cache, so only the first message of a page can
                    // trigger a network fetch once that fetch succeeds and caches the bean.
                    fillEntityFromBean(id, e);
                }
            }
            Flux.postEvent(PublicNumberMsgEvent.ofMore(action.getName(), list));
        } catch (Exception ex) {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), ex.getMessage()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_LOAD_MSG_HISTORY_LIST")
    public void loadPublicNumberMsgHistoryList(Flux.FluxAction action) {
        String id = action.get("id");
        int index = action.getOrDefault("index", 0);
        int count = action.getOrDefault("count", 10);
        // Fetches older messages from the server, not the local database. These are posted but
        // never saved.
        SoapRequest.Result<List<PublicNumberMsgEntity>> result = PublicNumberApi.getPublicNumberMessages(id, index, count);
        if (result.isSuccess()) {
            // Resolves the bean inline, the same cache-then-server way as fillEntityFromBean. The
            // stick and receive flags are not copied here, but the public number id is set from
            // the bean.
            PublicNumberBean bean = PublicNumberCache.getBean(id);
            if (bean == null) {
                SoapRequest.Result<PublicNumberBean> beanResult = PublicNumberApi.getPublicNumberById(id);
                if (beanResult.isSuccess()) {
                    bean = beanResult.getData();
                    PublicNumberCache.putBean(bean.getPublicNumID(), bean);
                }
            }
            // If no bean can be found, the messages are still posted, but without sender fields,
            // the fromServer flag or prepareMessage.
            if (bean != null) {
                for (PublicNumberMsgEntity e : result.getData()) {
                    e.setPublicNumberId(bean.getPublicNumID());
                    e.setPublicNumberAccount(bean.getLoginAccount());
                    e.setPublicNumberName(bean.getPublicNumName());
                    e.setPublicNumberHeadUrl(bean.getPicUrl());
                    e.setFromServer(true);
                    // Each message is marked as from the server and run through prepareMessage,
                    // the same step push messages get before display.
                    PublicNumberMsgHelper.prepareMessage(e);
                }
            }
            Flux.postEvent(PublicNumberMsgEvent.ofMore(action.getName(), result.getData()));
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_LOAD_SESSION_LIST")
    public void loadPublicNumberSessionList(Flux.FluxAction action) {
        int index = action.getOrDefault("index", 0);
        int count = action.getOrDefault("count", 10);
        try {
            // Reads sessions from the database only. Index and count default to 0 and 10 like the
            // other paged handlers.
            List<PublicNumberSession> list = PublicNumberDao.loadSessionList(index, count);
            Flux.postEvent(PublicNumberMoreEvent.ofMore(action.getName(), list));
        } catch (Exception ex) {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), ex.getMessage()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_REFRESH_SESSION_LIST")
    public void refreshPublicNumberSessionList(Flux.FluxAction action) {
        // 从服务端刷新订阅列表
        SoapRequest.Result<List<PublicNumberBean>> result = PublicNumberApi.getSubscribedPublicNumbers();
        // Posts only whether the server call succeeded; the fetched list is not forwarded in the
        // event.
        if (result.isSuccess()) {
            Flux.postEvent(ResponseEvent.ofName(action.getName()));
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_CLEAR_SESSION_LIST")
    public void clearPublicNumberSessionList(Flux.FluxAction action) {
        // Clears all stored messages and then posts a completion event. It has no try/catch,
        // unlike the other DAO handlers.
        PublicNumberDao.clearAllMessages();
        Flux.postEvent(ResponseEvent.ofName(action.getName()));
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_MARK_MSG_AS_READ")
    public void markPublicNumberMsgAsRead(Flux.FluxAction action) {
        String id = action.get("id");
        try {
            // Marks the stored messages of this id as read.
            PublicNumberDao.markMessageRead(id);
            Flux.postEvent(ResponseEvent.ofName(action.getName()));
        } catch (Exception ex) {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), ex.getMessage()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_CLEAR_MSG")
    public void clearPublicNumberMsg(Flux.FluxAction action) {
        String id = action.get("id");
        try {
            // The success event echoes the id so listeners know which conversation was emptied.
            // The error event does not carry it.
            PublicNumberDao.clearMessages(id);
            Flux.postEvent(ResponseEvent.ofName(action.getName()).putParam("id", id));
        } catch (Exception ex) {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), ex.getMessage()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_DELETE_MSG")
    public void deletePublicNumberMsg(Flux.FluxAction action) {
        // This id is read as an int, unlike the String public number ids in the other handlers,
        // and is passed to deleteMessage for a single stored message. Both outcomes echo it back.
        int id = action.get("id");
        try {
            PublicNumberDao.deleteMessage(id);
            Flux.postEvent(ResponseEvent.ofName(action.getName()).putParam("id", id));
        } catch (Exception ex) {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), ex.getMessage()).putParam("id", id));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_SEND_TEXT_MSG")
    public void sendPublicNumberTextMsg(Flux.FluxAction action) {
        String id = action.get("id");
        String msg = action.get("content");
        try {
            // Builds a local outgoing message of msgType "2". The same text serves as both content
            // and title, and both timestamps come from the device clock. Read time is set, so the
            // message starts out read.
            PublicNumberMsgEntity entity = new PublicNumberMsgEntity();
            entity.setPublicNumberId(id);
            entity.setMsgType("2");
            entity.setFromServer(false);
            entity.setContent(msg);
            entity.setTitle(msg);
            entity.setCreateTime(System.currentTimeMillis());
            entity.setReadTime(System.currentTimeMillis());
            // Send status starts at 2 before the network call, then becomes 3 when the server
            // accepts the message and 4 when it does not.
            entity.setSendStatus(2);
            PublicNumberBean bean = fillEntityFromBean(id, entity);
            if (bean != null) {
                entity.setTypeClass(bean.getTypeClass());
            }
            // The message is saved and posted before sending so it appears at once. It is saved
            // and posted again after the call with the final status. Listeners therefore see the
            // same entity twice, and the second save rewrites the first.
            PublicNumberDao.saveMessage(entity);
            Flux.postEvent(PublicNumberMsgEvent.ofItem(action.getName(), entity));
            // The raw text is sent with the same type code "2" that was stored on the entity.
            SoapRequest.Result<Boolean> result = PublicNumberApi.sendUserMessage(id, "2", msg);
            if (result.isSuccess()) {
                entity.setSendStatus(3);
            } else {
                entity.setSendStatus(4);
            }
            PublicNumberDao.saveMessage(entity);
            Flux.postEvent(PublicNumberMsgEvent.ofItem(action.getName(), entity));
        } catch (Exception ex) {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), ex.getMessage()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_SEND_IMAGE_MSG")
    public void sendPublicNumberImageMsg(Flux.FluxAction action) {
        String id = action.get("id");
        String file = action.get("file");
        // The file is read into a string for upload and turned into image info before the try
        // block. The stored message keeps only the path as its content.
        String data = FileUtil2.readFileToString(file);
        ImageAddInfo addInfo = ImageAddInfo.createFromPath(file);
        try {
            PublicNumberMsgEntity entity = new PublicNumberMsgEntity();
            entity.setPublicNumberId(id);
            entity.setFromServer(false);
            // Image messages use msgType "3". The ImageAddInfo JSON goes into the extra field, and
            // guessTitle derives the title from the entity before the sender fields are filled.
            entity.setMsgType("3");
            entity.setReadTime(System.currentTimeMillis());
            entity.setCreateTime(System.currentTimeMillis());
            entity.setContent(file);
            entity.setSendStatus(2);
            entity.setExtra(addInfo.toJson());
            PublicNumberMsgHelper.guessTitle(entity);
            PublicNumberBean bean = fillEntityFromBean(id, entity);
            if (bean != null) {
                entity.setTypeClass(bean.getTypeClass());
            }
            // Follows the same save, post, send, save, post sequence and 2/3/4 status values as
            // the text handler.
            PublicNumberDao.saveMessage(entity);
            Flux.postEvent(PublicNumberMsgEvent.ofItem(action.getName(), entity));
            // Unlike the stored entity, the upload sends the file contents read above, with type
            // code "3".
            SoapRequest.Result<Boolean> result = PublicNumberApi.sendUserMessage(id, "3", data);
            if (result.isSuccess()) {
                entity.setSendStatus(3);
            } else {
                entity.setSendStatus(4);
            }
            PublicNumberDao.saveMessage(entity);
            Flux.postEvent(PublicNumberMsgEvent.ofItem(action.getName(), entity));
        } catch (Exception ex) {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), ex.getMessage()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_HANDLE_PUSH_MSG")
    public void handlePushMessage(Flux.FluxAction action) {
        String id = action.get("id");
        String account = action.get("account");
        String data = action.get("content");
        String title = action.get("title");
        // Builds an incoming message from the pushed fields. It uses server-synchronized time and
        // a read time of 0, which leaves it unread.
        PublicNumberMsgEntity entity = new PublicNumberMsgEntity();
        entity.setPublicNumberId(id);
        entity.setPublicNumberAccount(account);
        entity.setContent(data);
        entity.setCreateTime(TimeSyncManager.getInstance().getCurrentTime());
        entity.setFromServer(true);
        entity.setReadTime(0);
        entity.setTitle(title);
        // Parsing sets the message type, the item list and the message id from the pushed content.
        // Everything below branches on them.
        PublicNumberMsgHelper.parseAndSetMessageInfo(entity);
        // For type "1", the pushed content is replaced with content fetched from the server by
        // message id. If that fetch fails, the push is logged and dropped, and nothing is saved or
        // posted.
        if ("1".equals(entity.getMsgType())) {
            SoapRequest.Result<String> result = PublicNumberApi.getPicWordMessage(id, entity.getMsgId());
            if (!result.isSuccess()) {
                Log.e("PublicNumberStore", "Fail GetPicWordMessage: " + result.getError());
                return;
            }
            entity.setContent(result.getData());
        } else if ("9".equals(entity.getMsgType())) {
            if (!entity.getItemList().isEmpty()) {
                entity.setTitle(entity.getItemList().get(0).getTitle());
            }
        }
        // A push with no items after parsing is dropped before any database write.
        if (entity.getItemList().isEmpty()) {
            Log.e("PublicNumberStore", "Push Message is EMPTY, Ignore");
            return;
        }
        PublicNumberMsgHelper.prepareMessage(entity);
        // 避免出现未订阅而收到消息的异常情况
        PublicNumberBean bean = fillEntityFromBean(id, entity);
        if (bean != null && bean.hasSubscribed()) {
            // saveMessage returns the conversation thread. A notification appears only when that
            // thread is non-null and shown, and the message's receive flag, copied from the bean,
            // is true. The item event is posted whenever the message is saved, notified or not.
            ImThread thread = PublicNumberDao.saveMessage(entity);
            if (thread != null && thread.isShow()) {
                if (entity.isReceiveMsg()) {
                    PublicNumberNotifier.getPublicNumberInstance().show(ImConfig.getAppContext(), thread);
                }
            }
            Flux.postEvent(PublicNumberMsgEvent.ofItem(action.getName(), entity));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_LOAD_MENU")
    public void loadPublicNumberMenuList(Flux.FluxAction action) {
        String id = action.get("id");
        // 先从缓存里取一份
        List<PublicNumberMenuBean> cache = PublicNumberCache.getMenus(id);
        // A cached menu is posted first for quick display. The server result follows as a second
        // event and replaces the cache. If the server call fails, listeners may get the cached
        // menu followed by an error.
        if (cache != null) {
            Flux.postEvent(PublicNumberMenuEvent.ofList(action.getName(), cache));
        }
        SoapRequest.Result<List<PublicNumberMenuBean>> result = PublicNumberApi.getPublicNumberMenu(id);
        if (result.isSuccess()) {
            List<PublicNumberMenuBean> menus = result.getData();
            Flux.postEvent(PublicNumberMenuEvent.ofList(action.getName(), menus));
            PublicNumberCache.putMenus(id, menus);
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_LOAD_UNREADNOTICECOUNT")
    public void loadPublicNumberUnReadNoticeCount(Flux.FluxAction action) {
        String id = action.get("id");
        // Stores the server's alert count for one public number in the cache. No event is posted,
        // and a failure is ignored.
        SoapRequest.Result<Integer> result = PublicNumberApi.getAlertCount(id);
        if (result.isSuccess()) {
            PublicNumberCache.setUnreadCount(id, result.getData());
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_LOAD_UNREADNOTICECOUNT_LIST")
    public void loadPublicNumberUnReadNoticeCountList(Flux.FluxAction action) {
        String id = action.get("id");
        // Replaces the cached unread counts with the server's list for all public numbers. Like
        // the single-count handler, it posts no event and does nothing on failure.
        SoapRequest.Result<List<PublicNumberUnReadCountBean>> result = PublicNumberApi.getUnreadCounts();
        if (result.isSuccess()) {
            PublicNumberCache.setUnreadCounts(result.getData());
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_SEND_MENU_EVENT")
    public void sendPublicNumberMenuEvent(Flux.FluxAction action) {
        // Sends the chosen menu id for the public number to the server. Only success or the error
        // goes back to the caller.
        SoapRequest.Result<Boolean> result = PublicNumberApi.sendMenuMessage(action.get("id"), action.get("menuId"));
        if (result.isSuccess()) {
            Flux.postEvent(ResponseEvent.ofName(action.getName()));
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_GET_SSO_TOKEN")
    public void getSsoToken(Flux.FluxAction action) {
        SoapRequest.Result<String> result = PublicNumberApi.getSsoToken();
        if (result.isSuccess()) {
            // The requested "Url" is echoed back in both outcomes, so the listener can pair the
            // token or error with the page that asked for it.
            Flux.postEvent(ResponseEvent.ofName(action.getName()).putParam("Token", result.getData()).putParam("Url", action.get("Url")));
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()).putParam("Url", action.get("Url")));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_SET_SESSION_STICK")
    public void setPublicNumberSessionStick(Flux.FluxAction action) {
        String id = action.get("id");
        boolean stick = action.get("stick");
        // Applies the change optimistically: the cache, the database and a success event are all
        // updated before the server is asked. On failure each is rolled back and an error event
        // carries the restored value.
        PublicNumberBean bean = PublicNumberCache.getBean(id);
        // If the bean is not cached, the previous value is taken to be the opposite of the
        // request. Example: stick=true with no cached bean gives savedStick=false, so a failed
        // call writes false back to the database.
        boolean savedStick = !stick;
        if (bean != null) {
            savedStick = bean.isSessionStick();
            bean.setSessionStick(stick);
        }
        long time = TimeSyncManager.getInstance().getCurrentTime();
        PublicNumberDao.updateSessionStick(id, stick, time);
        Flux.postEvent(ResponseEvent.ofName(action.getName()).putParam("id", id).putParam("stick", stick));
        // The stick flag is sent to the server through setPushEnabled. The rollback reuses the
        // original timestamp rather than reading the clock again.
        SoapRequest.Result<Boolean> result = PublicNumberApi.setPushEnabled(id, stick);
        if (!result.isSuccess()) {
            if (bean != null) {
                bean.setSessionStick(savedStick);
            }
            PublicNumberDao.updateSessionStick(id, savedStick, time);
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()).putParam("id", id).putParam("stick", savedStick));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_SET_RECEIVE_MSG")
    public void setPublicNumberReceiveMsg(Flux.FluxAction action) {
        String id = action.get("id");
        boolean receive = action.get("receive");
        // Same optimistic update and rollback as the stick handler, applied to the receive flag
        // and sent through setPushDetail. With no cached bean, the assumed previous value is
        // !receive.
        PublicNumberBean bean = PublicNumberCache.getBean(id);
        boolean saveReceive = !receive;
        if (bean != null) {
            saveReceive = bean.isReceiveMsg();
            bean.setReceiveMsg(receive);
        }
        PublicNumberDao.updateSessionReceive(id, receive);
        Flux.postEvent(ResponseEvent.ofName(action.getName()).putParam("id", id).putParam("receive", receive));
        SoapRequest.Result<Boolean> result = PublicNumberApi.setPushDetail(id, receive);
        if (!result.isSuccess()) {
            if (bean != null) {
                bean.setReceiveMsg(saveReceive);
            }
            PublicNumberDao.updateSessionReceive(id, saveReceive);
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()).putParam("id", id).putParam("receive", saveReceive));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_FIX_MSG_TIME_ISSUE")
    public void fixMsgDateTimeIssue(Flux.FluxAction action) {
        // Runs the database correction for stored message times and then posts a completion event.
        // It has no error path.
        PublicNumberDao.fixMessageDateTimeIssue();
        Flux.postEvent(ResponseEvent.ofName(action.getName()));
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_PNPUBLISH")
    public void publishPn(Flux.FluxAction action) {
        // Every field defaults to an empty string, so a missing parameter is sent as "" rather
        // than failing. The keys, including "suffx", must match what callers put in the action.
        SoapRequest.Result<Boolean> result = PublicNumberApi.createPictureWord(
                action.getOrDefault("publicNumID", ""),
                action.getOrDefault("title", ""),
                action.getOrDefault("comment", ""),
                action.getOrDefault("organId", ""),
                action.getOrDefault("base64", ""),
                action.getOrDefault("suffx", ""));
        if (result.isSuccess()) {
            Flux.postEvent(ResponseEvent.ofName(action.getName()));
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_LOAD_NOTICE")
    public void loadPnNoticceList(Flux.FluxAction action) {
        String publicNumID = action.getOrDefault("publicNumID", "");
        int index = action.getOrDefault("index", 0);
        int count = action.getOrDefault("count", 10);
        // The success event carries the requested index along with the page, so the listener can
        // tell a first page (index 0) from a later one.
        SoapRequest.Result<List<PublicNumberNoticeBean>> result = PublicNumberApi.getAlertList(publicNumID, index, count);
        if (result.isSuccess()) {
            Flux.postEvent(ResponseEvent.ofName(action.getName()).putParam("index", index).putParam("datalist", result.getData()));
        } else {
            Flux.postEvent(ResponseEvent.ofValue(action.getName(), result.getError()));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "ACTION_SET_NOTICE_READ")
    public void setNoticeRead(Flux.FluxAction action) {
        // Marks a notice read on the server. The result is not checked and no event is posted, so
        // callers get no confirmation.
        PublicNumberApi.markMessageRead(
                action.getOrDefault("publicNumID", ""),
                action.getOrDefault("twId", "")
        );
    }

}
