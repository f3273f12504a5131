/*
 * Handles ACTION_VIEW deep links: the URI path picks one of six ACT_NotifyIntent factory methods,
 * fed from query values or decrypted parameters. A route only starts when its required values are
 * present and parse; otherwise control falls through to the main intent. Two routes take the
 * account from the current session and finish without starting anything when nobody is signed in.
 * The chosen intent goes to startTargetActivity, which launches it in a new task and then finishes
 * this activity.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evdalix.net.crypto.AesHelper;
import com.evdalix.ekinglink.base.Base64Util;
import com.evdalix.ekinglink.util.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.xutils.common.util.MD5;

public class ACT_WebPullUp extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            // /personinfo uses useraccount as getQueryParameter returns it, already
            // percent-decoded once; the other routes decode their values a second time with
            // URLDecoder.
            if (uri != null &&
                    "/personinfo".equals(uri.getPath())) {
                String uid = uri.getQueryParameter("useraccount");
                if (!TextUtils.isEmpty(uid)) {
                    Intent tempIntent = ACT_NotifyIntent.createPersonInfoIntent(this, uid, true);
                    startTargetActivity(tempIntent);
                    return;
                }
            } else if (uri != null && "/joinmeeting".equals(uri.getPath())) {
                String uid = uri.getQueryParameter("useraccount");
                String meetingId = uri.getQueryParameter("mtid");
                String memberId = uri.getQueryParameter("memberid");
                // A failed decode keeps the value as read; all three values must be non-empty to
                // start the join.
                if (!TextUtils.isEmpty(uid)) {
                    try {
                        uid = URLDecoder.decode(uid, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    }
                }
                if (!TextUtils.isEmpty(meetingId)) {
                    try {
                        meetingId = URLDecoder.decode(meetingId, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                if (!TextUtils.isEmpty(memberId)) {
                    try {
                        memberId = URLDecoder.decode(memberId, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(meetingId) && !TextUtils.isEmpty(memberId)) {
                    Intent tempIntent = ACT_NotifyIntent.createJoinMeetingIntent(this, uid, meetingId, memberId);
                    startTargetActivity(tempIntent);
                    return;
                }
            } else if (uri != null && "/gotomicroapp".equals(uri.getPath())) {
                String uid = uri.getQueryParameter("useraccount");
                String params = uri.getQueryParameter("params");
                if (!TextUtils.isEmpty(uid)) {
                    try {
                        uid = URLDecoder.decode(uid, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    }
                }
                // params is percent-decoded, then Base64-decoded into JSON text; if a step throws,
                // params keeps the last successful result, and text that is not JSON fails the
                // parse below and falls through to the main intent.
                if (!TextUtils.isEmpty(params)) {
                    try {
                        params = URLDecoder.decode(params, "UTF-8");
                        params = new String(Base64Util.decode(params));
                    } catch (Exception e) {
                    }
                }
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(params)) {
                    try {
                        final JSONObject jsonObject = new JSONObject(params);
                        // optString returns "" for a missing key, so only appid is required;
                        // startpath and startparams may be empty.
                        String appId = jsonObject.optString("appid");
                        String startPath = jsonObject.optString("startpath");
                        String startParams = jsonObject.optString("startparams");
                        if (!TextUtils.isEmpty(appId))
                        {
                            Intent tempIntent = ACT_NotifyIntent.createLightAppIntent(this, uid, appId, startPath, startParams);
                            startTargetActivity(tempIntent);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (uri != null && "/wakeupa".equals(uri.getPath())) {
                // The account comes from the current session, not from the link; with nobody
                // signed in the activity just finishes.
                String params = uri.getQueryParameter("encodeparams");
                String uid = UserSession.getCurrentUserAccount();
                if (TextUtils.isEmpty(uid)) {
                    finish();
                    return;
                }
                if (!TextUtils.isEmpty(params)) {
                    // The key is cut from the upper-cased MD5 hex of the account: a 32-character
                    // digest gives characters 8 to 15, eight in all; a 9 to 16 character string
                    // gives everything from index 8, and eight or fewer is used whole.
                    String key = MD5.md5(uid);
                    if (!TextUtils.isEmpty(key)) {
                        key = key.toUpperCase();
                        if (key.length() > 16) {
                            key = key.substring(8, 16);
                        } else if (key.length() > 8) {
                            key = key.substring(8);
                        }
                        // An empty decryption result falls through to the main intent; otherwise
                        // the JSON is read as for /gotomicroapp.
                        String dis = AesHelper.decrypt(params, key);
                        if (!TextUtils.isEmpty(dis))
                        {
                            try {
                                final JSONObject jsonObject = new JSONObject(dis);
                                String appId = jsonObject.optString("appid");
                                String startPath = jsonObject.optString("startpath");
                                String startParams = jsonObject.optString("startparams");
                                if (!TextUtils.isEmpty(appId))
                                {
                                    Intent tempIntent = ACT_NotifyIntent.createLightAppIntent(this, uid, appId, startPath, startParams);
                                    startTargetActivity(tempIntent);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (uri != null && "/group".equals(uri.getPath())) {
                String uid = uri.getQueryParameter("useraccount");
                String params = uri.getQueryParameter("params");
                if (!TextUtils.isEmpty(uid)) {
                    try {
                        uid = URLDecoder.decode(uid, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    }
                }
                if (!TextUtils.isEmpty(params)) {
                    try {
                        params = URLDecoder.decode(params, "UTF-8");
                        params = new String(Base64Util.decode(params));
                    } catch (Exception e) {
                    }
                }
                // Only codeId is read from the JSON, and it must be non-empty.
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(params)) {
                    try {
                        final JSONObject jsonObject = new JSONObject(params);
                        String codeId = jsonObject.optString("codeId");
                        if (!TextUtils.isEmpty(codeId))
                        {
                            Intent tempIntent = ACT_NotifyIntent.createJoinGroupIntent(this, uid, codeId);
                            startTargetActivity(tempIntent);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (uri != null && "/inspecttodolist".equals(uri.getPath())) {
                String params = uri.getQueryParameter("encodeparams");
                String uid = UserSession.getCurrentUserAccount();
                if (TextUtils.isEmpty(uid)) {
                    finish();
                    return;
                }
                if (!TextUtils.isEmpty(params)) {
                    String key = MD5.md5(uid);
                    if (!TextUtils.isEmpty(key)) {
                        key = key.toUpperCase();
                        if (key.length() > 16) {
                            key = key.substring(8, 16);
                        } else if (key.length() > 8) {
                            key = key.substring(8);
                        }
                        // Decryption only gates this route: the decrypted text must be non-empty
                        // but is not used otherwise, and the intent gets only the account.
                        String dis = AesHelper.decrypt(params, key);
                        if (!TextUtils.isEmpty(dis))
                        {
                            try {
                                Intent tempIntent = ACT_NotifyIntent.createInspectTodoIntent(this, uid);
                                startTargetActivity(tempIntent);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // Reached for a non-VIEW action, a null or unmatched path, or any route whose checks
        // failed; the main intent gets null as its second argument.
        Intent todoIntent = ACT_NotifyIntent.createMainIntent(this, null);
        startTargetActivity(todoIntent);
    }

    /**
     * Marks the launch source in the intent_from_type extra, starts the target with
     * FLAG_ACTIVITY_NEW_TASK, then finishes this activity so it is not left in the back stack.
     */
    private void startTargetActivity(Intent intent) {
        intent.putExtra("intent_from_type", "intent_from_destwidget");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
