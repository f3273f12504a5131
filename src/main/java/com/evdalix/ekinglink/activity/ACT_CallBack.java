/*
 * Requests a callback call between the user's own mobile number and a target number through
 * VoipCallManager, and shows a flipping avatar while the request is pending. loadData registers a
 * call-state listener, reads the target and contact details from the intent, and then sends the
 * request. A failure shows an error and finishes the screen. A success writes a call-history
 * record and a last-contact entry, then finishes after 3.5 s, or 0.7 s after a ringing call whose
 * number equals the returned call id. From the first window focus, the in and out flips alternate:
 * the in pass shows the app icon and the out pass shows the contact's avatar.
 */
package com.evdalix.ekinglink.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.util.ContactManager;
import com.evdalix.ekinglink.util.RotationYAnimator;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.im.cache.ImErrorHelper;
import com.im.dao.LastChatContactDao;
import com.im.dao.PhoneHistoryDao;
import com.im.message.ConnectionManager;
import com.im.message.VoipCallManager;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.LastContact;
import com.evtavia.javabean.PhoneHistory;
import com.nineoldandroids.animation.Animator;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.util.UUID;

/**
 * 回拨
 */
public class ACT_CallBack extends ACT_Base implements View.OnClickListener {

    /**
     * The only view both animators rotate; each pass replaces its content just before rotating it.
     */
    private ImageView headView;
    private Handler handler;
    private RotationYAnimator inAnimator;
    private RotationYAnimator outAnimator;

    /**
     * callId holds what makeCallBack returns, and the phone listener compares it with the number
     * of a ringing call.
     */
    private String targetNumber, callId;
    private String userAccount, userName;
    /**
     * 0 selects the AccountLoader avatar path in loadAvatar and any other value selects the
     * ContactManager path; 0 is also used when the intent lacks the extra.
     */
    private int contactType = 0;
    /**
     * Gates the ringing check in the phone listener; onCallConnected sets it to true.
     */
    private boolean awaitingRing = true;
    /**
     * Window focus can be gained many times, so this flag keeps the flip loop from being started
     * more than once.
     */
    private boolean animationStarted = false;
    /**
     * Set in onDestroy so the flip loop stops after the pass that is running.
     */
    private boolean destroyed = false;
    /**
     * Only the first in pass differs, because the head starts facing the user and needs only a
     * quarter turn.
     */
    private boolean firstRun = true;

    private ContactItem contactInfo;

    /**
     * Created on the first out pass that has an account, then reused by every later pass.
     */
    private AccountLoader<String> avatarLoader = null;


    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_chat_call_back;
    }

    @Override
    protected void onContentViewReady(View view) {

        // Created on the main thread; it runs finishRunnable for both the 3.5 s and the 0.7 s
        // delays.
        handler = new Handler();

        setTitleBarVisible(false);

        headView = (ImageView) findViewById(R.id.image_callback_head);

    }

    @Override
    protected void bindListeners() {

        titleLeftLayout.setOnClickListener(this);

    }


    @Override
    protected void loadData() {

        // Registered before the request is sent, so a ring that follows quickly is still seen;
        // onDestroy removes it with LISTEN_NONE.
        TelephonyManager manager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        Intent dataIntent = getIntent();
        if (dataIntent != null) {
            // Missing extras leave these fields null; startCallback then fails on the empty target
            // number, shows a hint and finishes.
            targetNumber = dataIntent.getStringExtra("TARGETNUMBER_KEY");
            userAccount = dataIntent.getStringExtra("USERACCOUNT_KEY");
            userName = dataIntent.getStringExtra("USERNAME_KEY");
            contactType = dataIntent.getIntExtra("CONTACTTYPE_KEY", 0);
        }

        startCallback();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && !animationStarted) {
            animationStarted = true;
            startInAnimation();
        }

    }

    private void startInAnimation() {

        if (inAnimator == null) {
            inAnimator = new RotationYAnimator();
            inAnimator.setInterpolator(new LinearInterpolator());
            inAnimator.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The in and out listeners start each other, so the flip repeats until the
                    // screen is destroyed.
                    if (!destroyed) startOutAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        // First pass: 800 ms from 0 to 90 degrees. Every later in pass: 1200 ms from -90 through 0
        // to 90, the same path as the out pass.
        if (firstRun) {
            firstRun = false;
            inAnimator.setDuration(800);
            inAnimator.setRotationAngles(new float[]{0.0f, 90.0f});
        } else {
            inAnimator.setDuration(1200);
            inAnimator.setRotationAngles(new float[]{-90.0f, 0.0f, 90.0f});
        }

        // Both passes end at 90 degrees and later ones start at -90, so the image is swapped while
        // the view is turned on edge.
        loadDefaultHead();

        inAnimator.animate(headView);

    }


    private void loadDefaultHead() {

        ImageFillUtils.fillFromResource(this, headView, R.drawable.ic_app_link);

    }


    private void startOutAnimation() {

        if (outAnimator == null) {
            outAnimator = new RotationYAnimator();
            outAnimator.setInterpolator(new LinearInterpolator());
            outAnimator.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!destroyed) startInAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        outAnimator.setDuration(1200);
        outAnimator.setRotationAngles(new float[]{-90.0f, 0.0f, 90.0f});

        // The out pass shows the contact; if loadAvatar changes nothing, the app icon from the in
        // pass stays.
        loadAvatar();

        outAnimator.animate(headView);

    }

    private void loadAvatar() {

        // Without an account neither lookup runs, so the head keeps the app icon for every out
        // pass.
        if (TextUtils.isEmpty(userAccount)) return;

        if (contactType == 0) {

            if (avatarLoader == null) {
                avatarLoader = new AccountLoader<String>(this, userAccount, "");
            }

            // onPending does nothing, so until onLoaded runs the head keeps its previous image;
            // onLoaded fills the face URL with the user name.
            avatarLoader.load(new AccountLoader.LoadCallback<String>() {
                @Override
                public void onLoaded(ChatContact chatContact, View view, String targetUri) {
                    ImageFillUtils.fillUrlWithName(
                            ACT_CallBack.this,
                            headView, chatContact.getFaceUrl(),
                            chatContact.getUserName());
                }

                @Override
                public void onPending(String s, View view, String targetUri) {

                }
            });

        } else {

            // A found contact is cached; a null result is looked up again on each out pass.
            if (contactInfo == null) {
                contactInfo = ContactManager.getInstance().findContact(this, userAccount, userName);
            }

            if (contactInfo != null) {
                ImageFillUtils.fillUserAvatar(this, headView, contactInfo);
            } else {
                // Fallback text is userName, or userAccount when the name is empty. A
                // CompositionAvatarView shows that text with its drawable cleared, and a plain
                // ImageView gets the default contact head.
                String text = userName;
                if (TextUtils.isEmpty(text)) {
                    text = userAccount;
                }
                if (headView instanceof CompositionAvatarView) {
                    ((CompositionAvatarView) headView).setText(text);
                    headView.setImageDrawable(null);
                } else {
                    headView.setImageResource(R.drawable.main_default_contact_head);
                }
            }

        }

    }


    /**
     * 回拨
     */
    private void startCallback() {

        // Both local checks call onCallFailed with a null error, so they only show a toast and
        // finish, with no history record.
        String selfnum = UserSession.getUserDetail().getMobile();

        if (TextUtils.isEmpty(selfnum)) {
            onCallFailed(null, getString(R.string.call_callback_selfnum_empty));
            return;
        }

        if (TextUtils.isEmpty(targetNumber)) {
            onCallFailed(null, getString(R.string.call_callback_othernum_empty));
            return;
        }

        // The result comes back through the listener. A success goes to onCallConnected and
        // anything else goes to onCallFailed with the SDK error.
        callId = VoipCallManager.getInstance().makeCallBack(
                selfnum, targetNumber,
                new ECVoIPCallManager.OnMakeCallBackListener() {
                    @Override
                    public void onMakeCallback(ECError error, String callid,
                                               String callType) {
                        if (ConnectionManager.isSuccess(error)) {
                            onCallConnected();
                        } else {
                            onCallFailed(error, getString(R.string.call_callback_fail));
                        }
                    }
                }
        );

    }


    /**
     * An SDK error is shown through ImErrorHelper and stored as a failed call. A null error, from
     * the local checks, only gets a toast. Either way the screen finishes.
     */
    private void onCallFailed(ECError error, String errorHint) {

        if (error != null) {
            ImErrorHelper.showError(this, errorHint, error);
            saveCallRecord(error);
        } else {
            ToastHelper.getInstance().show(errorHint);
        }

        finish();

    }


    /**
     * 保存通话记录
     */
    private void saveCallRecord(ECError error) {

        // Only records when an error object exists. Status is ECCALL_RELEASED when the error
        // counts as success, otherwise ECCALL_FAILED with the error code stored as the reason.
        if (error != null) {
            PhoneHistory record = new PhoneHistory();
            record.setId(UUID.randomUUID() + "");
            record.setBeginTime(System.currentTimeMillis());
            record.setTotalTime(0);
            record.setCallType(4);
            record.setCallDirect(ECVoIPCallManager.ECCallDirect.EC_OUTGOING.ordinal());
            record.setCallNumber(targetNumber);
            if (ConnectionManager.isSuccess(error)) {
                record.setCallStatus(ECVoIPCallManager.ECCallState.ECCALL_RELEASED.ordinal());
            } else {
                record.setCallStatus(ECVoIPCallManager.ECCallState.ECCALL_FAILED.ordinal());
                record.setErrorreason(error.errorCode);
            }

            record.setUserAccount(userAccount);
            record.setContactType(contactType);
            record.setUserName(userName);

            PhoneHistoryDao.addPhoneHistory(record);

            // The contact is also saved as a last contact, alongside the history record.
            LastChatContactDao.saveContact(new LastContact(userAccount, userName, contactType));
        }
    }


    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Any exception is printed and swallowed, so it never escapes the telephony callback.
            try {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Logger2.error("挂断电话");
                        break;
                    // 接听
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Logger2.error("接听电话");
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Logger2.error("响铃:来电号码" + incomingNumber);
                        // Only a ringing call whose incoming number equals callId shortens the
                        // exit; an empty number is ignored.
                        if (awaitingRing && !TextUtils.isEmpty(incomingNumber)
                                && incomingNumber.equals(callId)) {
                            scheduleFinish();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Writes the record at once and schedules finish 3.5 s later unless a matching ring moves it
     * earlier.
     */
    private void onCallConnected() {
        awaitingRing = true;
        saveConnectedRecord();
        handler.postDelayed(finishRunnable, 3500);
    }

    /**
     * Always stores status ECCALL_RELEASED with no error reason, unlike saveCallRecord's failure
     * branch.
     */
    private void saveConnectedRecord() {

        PhoneHistory record = new PhoneHistory();
        record.setId(UUID.randomUUID() + "");
        record.setBeginTime(System.currentTimeMillis());
        record.setTotalTime(0);
        record.setCallType(4);
        record.setCallDirect(ECVoIPCallManager.ECCallDirect.EC_OUTGOING.ordinal());
        record.setCallNumber(targetNumber);
        record.setCallStatus(ECVoIPCallManager.ECCallState.ECCALL_RELEASED.ordinal());

        record.setUserAccount(userAccount);
        record.setContactType(contactType);
        record.setUserName(userName);

        PhoneHistoryDao.addPhoneHistory(record);

        LastChatContactDao.saveContact(new LastContact(userAccount, userName, contactType));

    }

    private void scheduleFinish() {
        // Replaces any pending finish with a 700 ms one. A ring 1 s after success finishes at 1.7
        // s instead of 3.5 s.
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(finishRunnable, 700);
    }

    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued copy of this runnable so finish runs once from it.
            handler.removeCallbacks(finishRunnable);
            finish();
        }
    };

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Stops a queued finish from running after destroy.
        handler.removeCallbacks(finishRunnable);

        // The running animation still completes, but its end listener sees this flag and starts no
        // further pass.
        destroyed = true;

        TelephonyManager manager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

    }



    @Override
    public void onClick(View view) {
        if (view == titleLeftLayout) {
            onBackPressed();
        }
    }


}
