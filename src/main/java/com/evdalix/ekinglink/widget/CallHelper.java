/*
 * Turns a contact, an account, a call record or a list of raw numbers into an outgoing call of one
 * of three kinds: an in-app call through ACT_DoudouPhone, a VoIP voice, video or direct call
 * through placeCall, or a system dialer call through callSystemWithAction. Number lists are
 * deduplicated, and when more than one number remains a NumberChooserDialog lets the user pick one
 * before the same path continues. placeCall refuses while a system or VoIP call is active or IM is
 * disconnected; otherwise it starts the call and writes a DbEkCall record. The system path writes
 * its records first and fires the dial intent 100 ms later on the main thread. Account-based calls
 * pass contactType 0 and number-based calls pass 1.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_DoudouPhone;
import com.evdalix.ekinglink.activity.ACT_VideoCall;
import com.evdalix.ekinglink.activity.ACT_VoiceCall;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.CallHistoryBean;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.javabean.DbEkCall;
import com.evdalix.ekinglink.session.LoginState;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.im.cache.UserInfoLoader;
import com.im.dao.CallMeetingManager;
import com.im.dao.LastChatContactDao;
import com.im.dao.PhoneHistoryDao;
import com.im.message.MessageUtils;
import com.im.message.VoipCallManager;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.LastContact;
import com.evtavia.javabean.PhoneHistory;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager.CallType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class CallHelper {

    /**
     * 豆豆通信
     */
    public void startDoudouCallByAccount(final Context context, final String account) {
        // The contact is resolved asynchronously, and the call starts only when the loader
        // delivers it.
        UserInfoLoader.getInstance().fetchUserInfo(context, account, new UserInfoLoader.UserInfoListener() {
            @Override
            public void onUserInfoLoaded(ChatContact contact) {
                startDoudouCall(context, contact);
            }
        });
    }

    /**
     * 豆豆通信通信
     */
    public void startDoudouCall(Context context, ChatContact phoneUser) {
        ArrayList<EKMeetMember> list = new ArrayList<>();
        // A single member built from the account makes this a one-to-one call.
        list.add(new EKMeetMember(phoneUser.getUserAccount()));
        ACT_DoudouPhone.startWithP2P(context, list, true);
    }

    /**
     * 豆豆通信电话
     */
    public void startDoudouCallToPhones(final Context context, final ContactItem phoneUser) {
        // Returns silently when there is no contact or it has no numbers.
        if (phoneUser == null || phoneUser.getUserNumberList() == null || phoneUser.getUserNumberList().isEmpty()) {
            return;
        }

        List<String> items = new ArrayList<>();
        for (String k : phoneUser.getUserNumberList()) {
            items.add(k);
        }
        //去重
        Set<String> set = new HashSet<>(items);
        // Going through a HashSet drops duplicates but does not keep the original order, so the
        // chooser lists numbers in set iteration order; ["138", "138", "139"] becomes two entries
        // and opens the chooser.
        items = new ArrayList<>(set);

        if (items.size() == 1) {
            ArrayList<EKMeetMember> list = new ArrayList<>();
            // The member is built from the number and the contact's name, with contact type 1 for
            // a phone number.
            list.add(new EKMeetMember(items.get(0), phoneUser.getUserName(), 1));
            ACT_DoudouPhone.startWithP2P(context, list, true);
        } else {
            String[] itemsArr = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                itemsArr[i] = items.get(i);
            }

            // The chooser shows itself from its constructor; the picked number goes through the
            // same single-member start.
            new NumberChooserDialog(context, itemsArr, new OnNumberSelectedListener() {
                @Override
                public void onNumberSelected(String number) {
                    ArrayList<EKMeetMember> list = new ArrayList<>();
                    list.add(new EKMeetMember(number, phoneUser.getUserName(), 1));
                    ACT_DoudouPhone.startWithP2P(context, list, true);
                }
            });
        }
    }

    public void callContact(final Context context, LastContact contactBean) {
        if (contactBean == null) {
            return;
        }

        // Contact type 0 is an app account and is called through account lookup; any other value
        // resolves a phone contact and calls its numbers.
        if (contactBean.getContactType() == 0) {
            //账号
            startDoudouCallByAccount(context, contactBean.getUserAccount());
        } else {
            //电话
            ContactItem phoneUser = contactBean.getOrCreatePhoneUser(context);
            if (phoneUser != null) {
                startDoudouCallToPhones(context, phoneUser);
            }
        }
    }

    public void callMember(final Context context, EKMeetMember bean) {
        if (bean == null) {
            return;
        }

        // Same split as callContact, applied to a meeting member.
        if (bean.getContactType() == 0) {
            //账号
            startDoudouCallByAccount(context, bean.getAccount());
        } else {
            //电话
            ContactItem phoneUser = bean.loadContact(context);
            if (phoneUser != null) {
                startDoudouCallToPhones(context, phoneUser);
            }
        }
    }

    public void callRecord(Context context, CallHistoryBean record, boolean isSingleCall) {
        if (isSingleCall) {
            //单人通话
            DbEkCall call = record.getDbEkCall();

            // For a one-to-one record the other party is called back: the caller of an incoming
            // call, otherwise the called side.
            if (call.isCallIn()) {
                startDoudouCallByAccount(context, call.getCaller().getAccount());
            } else {
                startDoudouCallByAccount(context, call.getCalled().getAccount());
            }
        } else {
            //多人通话
            ArrayList<EKMeetMember> list = new ArrayList<>();
            // A group record redials all its recorded members at once, with the flag false instead
            // of true.
            list.addAll(record.getDbEkMeeting().getMeetMemberList());
            ACT_DoudouPhone.startWithP2P(context, list, false);
        }
    }

    /**
     * 电话
     */
    public void callAccount(final Context context, final String account, final OnCallFinishedListener listener) {
        // Like startDoudouCallByAccount, but the resolved contact goes to the system dialer path.
        UserInfoLoader.getInstance().fetchUserInfo(context, account, new UserInfoLoader.UserInfoListener() {
            @Override
            public void onUserInfoLoaded(ChatContact contact) {
                callUser(context, contact, listener);
            }
        });
    }

    /**
     * Dials the contact's own numbers with the busy check turned on.
     */
    public void callUser(final Context context, ChatContact contact, final OnCallFinishedListener listener) {
        //普通电话
        callPhoneUser(context, true, contact, listener);
    }

    public void callPhoneUser(final Context context,
                              final boolean checkBusy,
                              final ChatContact contact,
                              final OnCallFinishedListener listener) {
        if (contact == null) {
            return;
        }

        // The event is reported before the numbers are checked, so it is logged even when the
        // contact has no number.
        EventReporter.reportUserEvent("普通电话");
        //有名字、可能有不同的手机号，电话
        List<String> items = new ArrayList<>();
        // Both mobile and landline are candidates; empty ones are skipped.
        if (!TextUtils.isEmpty(contact.getMobile())) {
            items.add(contact.getMobile());
        }
        if (!TextUtils.isEmpty(contact.getPhone())) {
            items.add(contact.getPhone());
        }

        // With no number at all the user gets a toast and nothing is dialed.
        if (items.isEmpty()) {
            ToastHelper.getInstance().show(context.getString(R.string.call_othernum_empty));
            return;
        }

        //去重
        Set<String> set = new HashSet<>(items);
        // If mobile and phone hold the same string they collapse to one entry, which dials
        // straight away instead of asking.
        items = new ArrayList<>(set);

        if (items.size() == 1) {
            // The contact's account and contactType 0 are recorded together with the dialed
            // number.
            callSystem(context, checkBusy, contact.getUserAccount(), contact.getUserName(), 0, items.get(0), listener);
        } else {
            String[] itemsArr = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                itemsArr[i] = items.get(i);
            }

            new NumberChooserDialog(context, itemsArr, new OnNumberSelectedListener() {
                @Override
                public void onNumberSelected(String number) {
                    callSystem(context, checkBusy, contact.getUserAccount(),
                            contact.getUserName(), 0, number, listener);
                }
            });
        }
    }

    public void callVideo(Context context, String account, String name) {
        EventReporter.reportUserEvent("视频电话");

        // The VoIP number is the account passed through MessageUtils.encodeKey, while the plain
        // account is kept as the record's party.
        String callNumber = MessageUtils.encodeKey(account);
        placeCall(context, ECVoIPCallManager.CallType.VIDEO, account, name, 0, callNumber);
    }

    public void callVoice(Context context, String account, String name) {
        EventReporter.reportUserEvent("语音电话");

        String callNumber = MessageUtils.encodeKey(account);
        placeCall(context, ECVoIPCallManager.CallType.VOICE, account, name, 0, callNumber);
    }

    /**
     * Wraps one number in a list to reuse the dedupe and chooser logic of callNumbers.
     */
    public void callNumber(final Context context, final String name, String number, final OnCallFinishedListener listener) {
        List<String> items = new ArrayList<>();
        items.add(number);
        callNumbers(context, name, items, listener);
    }

    public void callNumbers(final Context context, final String name, List<String> items, final OnCallFinishedListener listener) {
        // A null or empty list does nothing, and the listener is not called.
        if (items != null && !items.isEmpty()) {

            //去重
            Set<String> set = new HashSet<>(items);
            items = new ArrayList<>(set);

            if (items.size() == 1) {
                // Direct VoIP call in which the number also serves as the account, with
                // contactType 1; onFinished runs right after placeCall returns, including when
                // placeCall stopped at one of its checks.
                placeCall(context, ECVoIPCallManager.CallType.DIRECT, items.get(0), name, 1, items.get(0));
                if (listener != null) {
                    listener.onFinished();
                }
            } else {
                String[] itemsArr = new String[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    itemsArr[i] = items.get(i);
                }

                new NumberChooserDialog(context, itemsArr, new OnNumberSelectedListener() {
                    @Override
                    public void onNumberSelected(String number) {
                        placeCall(context, ECVoIPCallManager.CallType.DIRECT, number, name, 1, number);
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same as callDirectWithFlag with the busy check on.
     */
    public void callDirect(final Context context, final String name, String number, final OnCallFinishedListener listener) {
        callDirectWithFlag(context, true, name, number, listener);
    }

    public void callDirectWithFlag(final Context context,
                                   final boolean checkBusy,
                                   final String name,
                                   String number,
                                   final OnCallFinishedListener listener) {
        List<String> items = new ArrayList<>();
        items.add(number);
        callDirectNumbers(context, checkBusy, name, items, listener);
    }

    /**
     * Like callNumbers, but dials through the system phone app, and the listener is handed to
     * callSystem instead of being called here.
     */
    public void callDirectNumbers(final Context context,
                                  final boolean checkBusy,
                                  final String name, List<String> items,
                                  final OnCallFinishedListener listener) {
        if (items != null && !items.isEmpty()) {
            //去重
            Set<String> set = new HashSet<>(items);
            items = new ArrayList<>(set);

            if (items.size() == 1) {
                callSystem(context, checkBusy, items.get(0), name, 1, items.get(0), listener);
            } else {
                String[] itemsArr = new String[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    itemsArr[i] = items.get(i);
                }

                new NumberChooserDialog(context, itemsArr, new OnNumberSelectedListener() {
                    @Override
                    public void onNumberSelected(String number) {
                        callSystem(context, checkBusy, number, name, 1, number, listener);
                    }
                });
            }
        }
    }

    /**
     * The checks run in this order, and each stops with a toast: a system phone call in progress,
     * a VoIP call in progress, then a missing IM connection.
     */
    private static void placeCall(Context context,
                                  CallType type,
                                  String account,
                                  String name,
                                  int contactType,
                                  String number) {
        //系统电话
        if (VoipCallManager.getInstance().isSystemCallActive()) {
            ToastHelper.getInstance().show(context.getString(R.string.lab_system_calling));
            return;
        }

        //判断是否正在通话中
        if (VoipCallManager.getInstance().isInCall()) {
            ToastHelper.getInstance().show(context.getString(R.string.lab_calling));
            return;
        }

        //判断是否已经登录IM
        if (!LoginState.isImConnected()) {
            ToastHelper.getInstance().show(context.getString(R.string.common_loginstatu_error));
            return;
        }

        try {
            //跳转到指定Activity
            Intent intent1 = new Intent(context, ACT_VoiceCall.class);
            // Only VIDEO opens the video screen; VOICE and DIRECT both use the voice call screen.
            Intent intent2;
            if (type == CallType.VIDEO) {
                //视频通话
                intent2 = new Intent(context, ACT_VideoCall.class);
            } else {
                //语音通话
                intent2 = intent1;
            }

            // The call is started in CallMeetingManager before the screen opens; an exception from
            // either step is printed and swallowed, and the record below is still written.
            CallMeetingManager.getInstance().startCall(type, account, name, contactType, number);
            ActivityNavigator.startActivity(context, intent2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int callType;
        String called = null;
        // Direct calls store the normalized dial number as the called party; voice and video store
        // the value as given, which for callVoice and callVideo is the encoded account.
        if (type == CallType.DIRECT) {
            called = VoipCallManager.normalizeDialNumber(number);
            callType = DbEkCall.CALLTYPE_DIRECT;
        } else if (type == CallType.VIDEO) {
            called = number;
            callType = DbEkCall.CALLTYPE_VIDEO;
        } else {
            called = number;
            callType = DbEkCall.CALLTYPE_VOICE;
        }

        // The record's caller is the signed-in user's account.
        DbEkCall call = new DbEkCall(
                UserSession.getCurrentUserAccount(),
                callType,
                account,
                called,
                contactType,
                name);

        VoipCallManager.createMeetingRecord(call, null);
    }

    /**
     * 系统电话拨号
     */
    public static void callSystemWithAction(final Context context,
                                            final boolean checkBusy,
                                            final String account,
                                            final String name,
                                            final int contactType,
                                            final String number,
                                            final String action,
                                            final OnCallFinishedListener listener) {
        // Only the VoIP in-call state is checked, and only when checkBusy is true; unlike
        // placeCall there is no system-call or IM check.
        EventReporter.reportUserEvent("系统电话");
        //判断是否正在通话中
        if (checkBusy && VoipCallManager.getInstance().isInCall()) {
            ToastHelper.getInstance().show(context.getString(R.string.lab_calling));
            return;
        }

        // A history entry for an outgoing system call is prepared with a random id, the current
        // start time and zero duration, and marked released; it is changed to failed below if
        // dialing throws.
        final PhoneHistory history = new PhoneHistory();
        history.setId("" + UUID.randomUUID());
        history.setBeginTime(System.currentTimeMillis());
        history.setTotalTime(0L);
        history.setCallType(PhoneHistory.CALLTYPE_NORMAL);//系统通话
        history.setCallDirect(ECVoIPCallManager.ECCallDirect.EC_OUTGOING.ordinal());
        // The stored number is normalized, while the tel: URI below uses number exactly as passed
        // in.
        history.setCallNumber(VoipCallManager.normalizeDialNumber(number));
        history.setCallStatus(ECVoIPCallManager.ECCallState.ECCALL_RELEASED.ordinal());
        history.setUserAccount(account);
        history.setContactType(contactType);
        history.setUserName(name);

        //豆信通话记录
        DbEkCall call = new DbEkCall(history);
        // The caller phone is set only when the signed-in user's normalized mobile is non-empty.
        String mobile = VoipCallManager.normalizeDialNumber(UserSession.getUserDetail().getMobile());
        if (!TextUtils.isEmpty(mobile)) {
            call.setCallerPhone(mobile);
        }
        VoipCallManager.createMeetingRecord(call, null);

        // Dialing runs 100 ms later on the main looper; the history and last-contact entries are
        // saved only then, whether dialing succeeded or not.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    // A non-empty action replaces ACTION_CALL; callSystem passes "" to keep
                    // ACTION_CALL.
                    if (!TextUtils.isEmpty(action)) {
                        intent.setAction(action);
                    }
                    Uri data = Uri.parse("tel:" + number);
                    intent.setData(data);
                    // ACTION_CALL needs the CALL_PHONE permission; a refusal or a missing handler
                    // throws here and is caught below.
                    context.startActivity(intent);

                    // onFinished runs only after the intent has started.
                    if (listener != null) {
                        listener.onFinished();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    history.setCallStatus(ECVoIPCallManager.ECCallState.ECCALL_FAILED.ordinal());
                    ToastHelper.getInstance().show(context.getString(R.string.system_call_fail));
                }

                PhoneHistoryDao.addPhoneHistory(history);
                // The person is saved as a recent contact with the same account, name and
                // contactType.
                LastChatContactDao.saveContact(new LastContact(account, name, contactType));
            }
        }, 100);
    }

    public static void callSystem(Context context,
                                  boolean checkBusy,
                                  String account,
                                  String name,
                                  int contactType,
                                  String number,
                                  OnCallFinishedListener listener) {
        // The empty action makes callSystemWithAction keep the default ACTION_CALL.
        callSystemWithAction(context, checkBusy, account, name, contactType, number, "", listener);
    }

    /**
     * 系统电话
     */
    public static void callSystemNumber(final Context context, final String number, final OnCallFinishedListener listener) {
        // Dials through the system phone app with no busy check and without writing any history or
        // call record.
        EventReporter.reportUserEvent("系统电话");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + number);
                    intent.setData(data);
                    context.startActivity(intent);

                    if (listener != null) {
                        listener.onFinished();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.getInstance().show(context.getString(R.string.system_call_fail));
                }
            }
        }, 100);
    }

    public interface OnCallFinishedListener {
        void onFinished();
    }

    private interface OnNumberSelectedListener {
        void onNumberSelected(String number);
    }

    /**
     * Shows the numbers in a CommonDialog list as soon as it is constructed and hands the tapped
     * number to its listener; callers keep no reference to it.
     */
    private class NumberChooserDialog {
        private Context context;
        private String[] numbers;
        private OnNumberSelectedListener listener;
        private CommonDialog dialog;

        public NumberChooserDialog(Context context, String[] numbers, OnNumberSelectedListener listener) {
            this.context = context;
            this.numbers = numbers;
            this.listener = listener;

            dialog = new CommonDialog(context);
            dialog.showItemList(context, numbers, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    LifecycleTracker.reportEvent("选择号码", "");
                    if (NumberChooserDialog.this.listener != null) {
                        // The click position indexes the same array the list was built from.
                        NumberChooserDialog.this.listener.onNumberSelected(NumberChooserDialog.this.numbers[i]);
                    }
                    dialog.dismiss();
                }
            });
            // With the buttons hidden, tapping an item is the only way to choose.
            dialog.setButtonsVisible(false);
        }
    }
}
