/*
 * Fetches the functions granted to the current account and decides from them whether the HnaFile
 * summary is updated or cleared. The fetched list is kept in a static field shared by all callers.
 * updateMenu runs after every reply and after every error event, so the summary follows the last
 * list that was loaded.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.dao.HnaFileDao;
import com.evdalix.ekinglink.javabean.ValueBean;
import com.evdalix.ekinglink.request.FunctionListRequest;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;

import java.util.ArrayList;
import java.util.List;

public class FunctionMenuLoader {

    private static String fileMessageTag = "HnaFile4Msg";
    /**
     * Replaced only when a reply parses to a non-null list; an empty reply or an error event keeps
     * the previous list. Before the first load the list is empty, so the feature reads as off.
     */
    private static List<ValueBean> functions = new ArrayList<>();


    public static void loadFunctions(final Context context) {
        NetRequest.create("GetFunctionsByAccount")
                .addParam("account", UserSession.getCurrentUserAccount())
                .executeAsync(context, new MessageListener() {
                    @Override
                    public void onMessage(String soapMsg) {
                        if (!TextUtils.isEmpty(soapMsg)) {
                            FunctionListRequest request = new FunctionListRequest(context, new SoapRequest());
                            request.handleResponse(soapMsg);
                            if (request.getList() != null) {
                                functions.clear();
                                functions.addAll(request.getList());
                            }
                        }
                        updateMenu();
                    }

                    @Override
                    public void onEvent(String name, String type, String error) {
                        updateMenu();
                    }
                });
    }

    private static void updateMenu() {
        if (isHnaFileEnabled()) {
            HnaFileDao.updateSummary();
        } else {
            HnaFileDao.clearSummary();
        }
    }

    /**
     * Matches the function values case-insensitively against the tag, so "hnafile4msg" also
     * counts.
     */
    public static boolean isHnaFileEnabled() {
        boolean hasServer = false;
        for (ValueBean vb : functions) {
            if (fileMessageTag.equalsIgnoreCase(vb.getValue())) {
                hasServer = true;
                break;
            }
        }
        return hasServer;
    }
}
