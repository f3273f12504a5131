/*
 * Finance-only version of the to-do screen. The list holds only the finance items from DocTodoDao,
 * and both the empty banner and empty view are always hidden. The screen closes whenever there are
 * no items. A finance change event rebuilds the list, and loadData asks FinanceReportRefresher to
 * refresh. Tapping an item fetches an SSO token, then opens the item's URL in ACT_OpenWebUrl with
 * a slide transition.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.cordova.nav.TransitionStarter;
import com.evdalix.cordova.nav.TransitionType;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.TodoItemRenderer;
import com.evdalix.ekinglink.api.FinanceReportRefresher;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.dao.DocTodoDao;
import com.evdalix.ekinglink.javabean.FinanceBean;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 财务待办
 */

public class ACT_FinanceScheduleTodo extends ACT_BaseTodo {

    @Override
    protected void setupTitle() {
        titleText.setText(getString(R.string.finance_name));
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }

    @Override
    protected void reloadList() {
        // The list is rebuilt from scratch each time, so repeated events do not duplicate items.
        todoList.clear();

        List<FinanceBean> financeItems = DocTodoDao.getFinanceItems();

        boolean hasNoData = true;

        // A null or empty result leaves hasNoData true.
        if (financeItems != null && financeItems.size() > 0) {
            todoList.addAll(financeItems);
            hasNoData = false;
        }

        adapter.notifyDataSetChanged();

        // There is no recalled banner here, so both empty views are always hidden.
        emptyText.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // Closes the screen when there are no finance items, even on the first load.
        if (hasNoData) {
            finish();
        }
    }

    @Subscriber(tag = "UpdateMessagePanel", mode = ThreadMode.MAIN)
    public void onEventUpdateMessagePanel(String event) {
        // Only the finance panel event clears the inherited flag; other strings are ignored.
        if ("WORKBENCH_FINANCE".equals(event)) {
            resumeRefresh = false;
        }
    }

    @Subscriber(tag = "onFinanceSchedule", mode = ThreadMode.MAIN)
    public void onEventFinanceTodoChange(String event) {
        // Rebuilds the list from DocTodoDao; the payload is unused.
        reloadList();
    }

    @Override
    protected void loadData(boolean forceLoad) {
        // Refreshes finance data; the force flag is passed through unchanged.
        FinanceReportRefresher.refreshIfDue(this, forceLoad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // The clicked item is kept in a field; the async callback uses the URL copied below.
            selectedItem = (TodoItemRenderer) adapter.getItem(position);
            // Only finance items react to a tap; any other item type does nothing.
            if (selectedItem instanceof FinanceBean) {
                final String itemUrl = ((FinanceBean) selectedItem).getUrl();
                String userAccount = UserSession.getCurrentUserAccount();
                String userId = UserSession.getUserId();
                String userName = UserSession.getUserName();
                String[] keys = new String[]{"UserAccount", "Parameter"};

                // Values are HTML-encoded inside the CDATA block; a null session value is sent as
                // the text "null".
                String parameterXml = String.format("<![CDATA[<Parameter><UserAccount>%s</UserAccount><UserID>%s</UserID><UserName>%s</UserName></Parameter>]]>", TextUtils.htmlEncode(String.valueOf(userAccount)), TextUtils.htmlEncode(String.valueOf(userId)), TextUtils.htmlEncode(String.valueOf(userName)));
                String account = UserSession.getCurrentUserAccount();
                String[] vals = new String[]{account, parameterXml};

                NetRequest.create("GetTokenBySSO").addParams(keys, vals).executeAsync(this,

                        new MessageListener() {

                            @Override
                            public void onMessage(String result) {
                                try {
                                    // An empty reply, a reply with no Token tag, or an exception
                                    // while handling it all show the same open-failed toast.
                                    if (!TextUtils.isEmpty(result)) {
                                        String token = DeviceUtils.extractTag(result, "Token");
                                        if (TextUtils.isEmpty(token)) {
                                            ToastHelper.getInstance().show(getString(R.string.lightapp_open_fail));
                                        } else {
                                            // The token is wrapped as {"SsoToken":"<token>"} and
                                            // passed as the page parameters.
                                            token = "{" + "\"SsoToken" + "\":" + "\"" + token + "\"" + "}";
                                            Intent intent = new Intent(ACT_FinanceScheduleTodo.this, ACT_OpenWebUrl.class);
                                            intent.putExtra("URL_KEY", itemUrl);
                                            intent.putExtra("PARAMS_KEY", token);

                                            // Unlike the document screen, this page opens with a
                                            // slide transition and is not started for a result.
                                            TransitionStarter.startWithTransition(
                                                    ACT_FinanceScheduleTodo.this, intent, TransitionType.SILDE_RIGHT);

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
}
