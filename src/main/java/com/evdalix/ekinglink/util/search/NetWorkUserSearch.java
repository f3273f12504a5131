/*
 * Searches the organisation directory on the server. search cancels any task still held, checks
 * that the key holds at least two basic CJK characters, and starts a SOAP request using the
 * inherited pageIndex and pageSize. The response arrives through SoapRequestTask.RequestListener:
 * matching users are saved locally through ContactManager and turned into NETWORKUSER items. The
 * callback runs on success, failure and error alike, so callers learn that a search has ended even
 * when it produced nothing.
 */
package com.evdalix.ekinglink.util.search;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.api.UserRequestFactory;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.javabean.ListItem;
import com.evdalix.ekinglink.request.OrgUserRequest;
import com.im.dao.ContactManager;

import java.util.ArrayList;

public class NetWorkUserSearch extends BaseSearch {

    private Context context;
    /**
     * Holds the only pending task; it is replaced on every search.
     */
    private SoapRequestTask searchRequest;

    public NetWorkUserSearch(Context context) {
        this.context = resolveContext(context);
        type = ListItem.ItemType.NETWORKUSER;
    }

    @Override
    public void search(final String key, final SearchCallback callback) {
        // Cleared before validation, so a rejected key still wipes earlier results, yet no
        // callback follows in that case.
        results.clear();

        // Cancelling and dropping the previous task before creating a new one means at most one
        // task is referenced at a time.
        if (null != searchRequest) {
            searchRequest.cancel();
            searchRequest = null;
        }
        if (isQueryValid(key)) {
            SoapRequest soap = UserRequestFactory.getUserListByInfo(context,
                    key, "" + pageIndex, "" + pageSize);
            searchRequest = new SoapRequestTask(context,
                    new SoapRequestTask.RequestListener() {

                        @Override
                        public void onSuccess(ApiRequest request) {
                            // A response of any other request type ends here, with no results and
                            // no callback.
                            if (request instanceof OrgUserRequest) {
                                OrgUserRequest orgUserRequest = (OrgUserRequest) request;
                                ArrayList<EvdalixOrgUser> networkUsers = orgUserRequest
                                        .getList();
                                if (networkUsers != null
                                        && networkUsers.size() > 0) {
                                    ContactManager
                                            .saveOrgUsers(networkUsers);
                                    for (EvdalixOrgUser contact : networkUsers) {
                                        ListItem item = new ListItem();
                                        item.setType(ListItem.ItemType.NETWORKUSER);
                                        String userName = contact
                                                .getUserName();
                                        item.setSubtitle(highlight(userName, key));
                                        item.setPlainText(contact.getUserName());
                                        item.setText(contact.getFaceUrl());
                                        item.setTag(contact
                                                .getDisplayOrganName());
                                        item.setData(contact);
                                        item.setTitle(contact
                                                .getUserAccount());
                                        results.add(item);
                                    }
                                }
                                if (null != callback) {
                                    callback.onSearchFinished(NetWorkUserSearch.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            // On failure or error, results stay as cleared at the start of search.
                            if (null != callback) {
                                callback.onSearchFinished(NetWorkUserSearch.this);
                            }
                        }

                        @Override
                        public void onError() {
                            if (null != callback) {
                                callback.onSearchFinished(NetWorkUserSearch.this);
                            }
                        }
                    });
            searchRequest.start(new OrgUserRequest(soap, context));
        }
    }

    protected boolean isQueryValid(String query) {
        return !TextUtils.isEmpty(query) && hasEnoughChinese(query);
    }

    /**
     * 最少输入两个中文字符才触发搜索
     */
    public static boolean hasEnoughChinese(String query) {
        boolean handle = false;
        int count = 0;
        // Counts characters in the U+4E00 to U+9FA5 block and stops at the second one. "张三abc"
        // returns true at index 1, while "张abc" or "abc" returns false. CJK characters outside
        // that block are not counted.
        for (int i = 0; i < query.length(); i++) {
            if (isChineseChar(query.charAt(i))) {
                count++;
            }
            if (count > 1) {
                handle = true;
                break;
            }
        }
        return handle;
    }

    private static boolean isChineseChar(char c) {
        return c >= 0x4E00 && c <=  0x9FA5;// 基本汉字区间
    }

    @Override
    protected String getTitleText() {
        return context.getString(R.string.str_global_search_networkuser);
    }

    @Override
    protected String getMoreText() {
        return context.getString(R.string.str_global_search_more_networkuser);
    }

}
