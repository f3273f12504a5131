package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.cordova.nav.TransitionStarter;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.TodoItemRenderer;
import com.evdalix.ekinglink.api.DocumentToDoManager;
import com.evdalix.ekinglink.api.FinanceReportRefresher;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.dao.DocTodoDao;
import com.evdalix.ekinglink.dao.TodoDao;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.javabean.DocTodoItem;
import com.evdalix.ekinglink.javabean.FinanceBean;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;
import com.evtavia.javabean.ChatContact;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 信函待办
 */

public class ACT_DocTodo extends ACT_BaseTodo {

    @Override
    protected void setupTitle() {
        titleText.setText(getString(R.string.str_doc_name));
        // The title starts as the default document name. The loader sets it back to that name
        // while the contact is pending, then replaces it with the contact's user name once loaded.
        AccountLoader<DocTodoItem> loader = new AccountLoader<>(this, "ddsystemmsg", new DocTodoItem(), titleText);
        loader.load(new AccountLoader.LoadCallback<DocTodoItem>() {
            @Override
            public void onPending(String id, View view, DocTodoItem key) {
                if (view != null && view instanceof TextView) {
                    ((TextView) view).setText(getString(R.string.str_doc_name));
                }
            }

            @Override
            public void onLoaded(ChatContact contact, View view, DocTodoItem key) {
                if (view != null && view instanceof TextView) {
                    ((TextView) view).setText(contact.getUserName());
                }
            }
        });

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Force delete stays off while this screen is open; onDestroy turns it back on.
        TodoDao.setForceDelete(false);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Registration happens here and unregistration in onDestroy, so the subscriber methods
        // below only fire while the screen exists.
        EventBus.getDefault().register(this);

    }

    @Subscriber(tag = "deleteDocId", mode = ThreadMode.MAIN)
    public void onEventDeleteDocId(String mode) {
        // Clears the inherited resumeRefresh flag whatever the payload is.
        resumeRefresh = false;
    }


    @Subscriber(tag = "UpdateMessagePanel", mode = ThreadMode.MAIN)
    public void onEventUpdateMessagePanel(String event) {
        // Only these two panel events clear the flag; any other event string is ignored.
        if ("WORKBENCH_DOCTRANSITION_LIST".equals(event) ||
                "WORKBENCH_FINANCE".equals(event)) {
            resumeRefresh = false;
        }
    }

    @Subscriber(tag = "onDocTodoChange", mode = ThreadMode.MAIN)
    public void onEventDocTodoChange(String event) {
        // Rebuilds the list from the DAOs; the event payload is not used.
        reloadList();
    }

    @Subscriber(tag = "onFinanceSchedule", mode = ThreadMode.MAIN)
    public void onEventFinanceTodoChange(String event) {
        reloadList();
    }

    @Override
    protected void reloadList() {
        // Rebuilds the list from scratch on every call, so repeated events never duplicate
        // entries.
        todoList.clear();
        List<DocTodoItem> data = TodoDao.getPendingItems();
        if (data != null && data.size() > 0) {
            todoList.addAll(data);
        }

        List<FinanceBean> financeItems = DocTodoDao.getFinanceItems();
        if (financeItems != null && financeItems.size() > 0) {
            todoList.addAll(financeItems);
        }

        // Emptiness is measured before recalled items are queried, because recalled items only
        // feed the banner and never enter the list.
        boolean hasNoData = todoList.size() <= 0;
        adapter.notifyDataSetChanged();

        boolean hasNoRecalled = true;
        data = TodoDao.getRecalledItems();
        if (data != null && data.size() > 0) {
            hasNoRecalled = false;
            // The recalled count fills the format string; with 2 recalled items, the banner shows
            // 2 and the screen stays open even if the list is empty.
            emptyText.setText(getString(R.string.str_doc_chehui_notify, data.size()));
            emptyText.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

        // Closes only when there are no list items and no recalled items, e.g. 0 pending, 0
        // finance, 0 recalled.
        if (hasNoData && hasNoRecalled) {
            //两种数据均为空
            finish();
        }
    }

    @Override
    protected void loadData(boolean forceLoad) {
        // Both refreshers get the force flag; refreshed data reaches the list only when the event
        // handlers above call reloadList.
        DocumentToDoManager.getInstance().refresh(this, forceLoad);
        FinanceReportRefresher.refreshIfDue(this, forceLoad);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // The clicked item is kept in a field; the async token callback uses the URL copied below.
            selectedItem = (TodoItemRenderer) adapter.getItem(position);
            // Document items go to the base handler; any other item type does nothing.
            if (selectedItem instanceof DocTodoItem) {
                super.onItemClick(adapterView, view, position, id);
            } else if (selectedItem instanceof FinanceBean) {
                final String itemUrl = ((FinanceBean) selectedItem).getUrl();
                String userAccount = UserSession.getCurrentUserAccount();
                String userId = UserSession.getUserId();
                String userName = UserSession.getUserName();
                String[] keys = new String[]{"UserAccount", "Parameter"};

                // Each value is HTML-encoded inside the CDATA block; a null session value becomes
                // the text "null" through String.valueOf.
                String parameterXml = String.format("<![CDATA[<Parameter><UserAccount>%s</UserAccount><UserID>%s</UserID><UserName>%s</UserName></Parameter>]]>", TextUtils.htmlEncode(String.valueOf(userAccount)), TextUtils.htmlEncode(String.valueOf(userId)), TextUtils.htmlEncode(String.valueOf(userName)));
                String account = UserSession.getCurrentUserAccount();
                String[] vals = new String[]{account, parameterXml};

                NetRequest.create("GetTokenBySSO").addParams(keys, vals).executeAsync(this,

                        new MessageListener() {

                            @Override
                            public void onMessage(String result) {
                                try {
                                    if (!TextUtils.isEmpty(result)) {
                                        String token = DeviceUtils.extractTag(result, "Token");
                                        if (TextUtils.isEmpty(token)) {
                                            ToastHelper.getInstance().show(getString(R.string.lightapp_open_fail));
                                        } else {
                                            // The extracted token is wrapped as a one-field JSON
                                            // object {"SsoToken":"<token>"} and passed as the page
                                            // parameters.
                                            token = "{" + "\"SsoToken" + "\":" + "\"" + token + "\"" + "}";
                                            Intent intent = new Intent(ACT_DocTodo.this, ACT_OpenWebUrl.class);
                                            intent.putExtra("URL_KEY", itemUrl);
                                            intent.putExtra("PARAMS_KEY", token);
                                            // Started for a result with request code 20005.
                                            TransitionStarter.startForResult(ACT_DocTodo.this, intent, 20005);
                                        }
                                    } else {
                                        ToastHelper.getInstance().show(getString(R.string.lightapp_open_fail));
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    ToastHelper.getInstance().show(getString(R.string.lightapp_open_fail));
                                }
                            }

                            @Override
                            public void onEvent(String appName, String port, String errorMsg) {
                                ToastHelper.getInstance().show(getString(R.string.lightapp_open_fail));
                            }
                        }
                );
            }
        } catch (NullPointerException ex1) {
            ex1.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException ex2) {
            ex2.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Clears recalled items on exit, as the original comment notes.
        TodoDao.clearRecalled(true);    //退出时，要清除
        // Restores the force-delete setting turned off in bindListeners.
        TodoDao.setForceDelete(true);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
