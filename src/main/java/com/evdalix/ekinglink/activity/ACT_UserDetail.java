/*
 * Shows a colleague's profile for an account passed in the intent, and can draw it twice: first
 * from the locally cached chat contact, then from the detail fetched by UserApi2, which overwrites
 * the same views. The loading dialog appears only when no cached contact exists. Intent extras for
 * company and position feed the company, department and position text. Chat, voice call, QR code,
 * department list, save to contacts, friend toggling and the avatar viewer all need the fetched
 * userDetail and do nothing until it arrives, while the phone fields can dial with either source.
 * Friend toggling sends a SOAP request and flips the cached relation flag locally when the reply
 * reports success.
 */
package com.evdalix.ekinglink.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.api.UserRequestFactory;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.javabean.KeyValue2;
import com.evdalix.ekinglink.request.GetRelationRequest;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.ContactsUtil;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.UserApi2;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.TransitionType;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.im.cache.UserInfoLoader;
import com.evtavia.javabean.ChatContact;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class ACT_UserDetail extends ACT_Base implements View.OnClickListener {
    private ImageView avatarView;
    private ImageView qrCodeView;
    private TextView nameView;
    private TextView employeeIdView;
    private TextView accountView;
    private TextView companyView;
    private TextView deptView;
    private TextView positionView;
    private TextView phoneView;
    private TextView mobileView;
    private TextView emailView;
    private TextView addFriendView;
    private View chatLayout;
    private View voiceLayout;
    private View saveContactLayout;
    /**
     * Detail fetched from the server; null until loadUser succeeds, and most click actions return
     * early while it is null.
     */
    private EvdalixUserDetail userDetail;
    /**
     * Cached chat contact for the account, or null; used for the first render and as the fallback
     * source for dialing and the friend label.
     */
    private ChatContact localUser;
    /**
     * Passed to the display helpers for the company and department text; null if the extra is
     * missing.
     */
    private String companyFullName;
    private String companyName;
    /**
     * When non-empty, buildPositionText uses this name and level in place of the user's own,
     * whichever source is bound, and the saved phone contact uses it too.
     */
    private String positionName;
    private String level;
    public CallHelper voiceCaller = new CallHelper();   // 声音电话dou dou

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_user_detail_new;
    }

    @Override
    protected void onContentViewReady(View parent) {
        avatarView = (ImageView) findViewById(R.id.image_userinfo_person);
        qrCodeView = (ImageView) findViewById(R.id.image_userinfo_qrcode);
        nameView = (TextView) findViewById(R.id.tv_userinfo_person_name);
        employeeIdView = (TextView) findViewById(R.id.tv_userinfo_employid);
        accountView = (TextView) findViewById(R.id.tv_userinfo_account);
        companyView = (TextView) findViewById(R.id.text_company);
        positionView = (TextView) findViewById(R.id.text_position);
        deptView = (TextView) findViewById(R.id.text_dept);
        phoneView = (TextView) findViewById(R.id.text_phone);
        mobileView = (TextView) findViewById(R.id.text_mobile);
        emailView = (TextView) findViewById(R.id.text_email);

        saveContactLayout = findViewById(R.id.save_to_contact);
        addFriendView = (TextView) findViewById(R.id.tv_contact);
        // setTextSize exists only on CompositionAvatarView, so the avatar is type-checked before
        // the cast.
        if (avatarView instanceof CompositionAvatarView) {
            ((CompositionAvatarView) avatarView).setTextSize(24);
        }

        chatLayout = findViewById(R.id.layout_chat);
        voiceLayout = findViewById(R.id.layout_voice_phone);

        setTitle(getString(R.string.title_userinfo));
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        // The same account keys both the local cache lookup and the remote fetch.
        String account = intent.getStringExtra("USER_ACCOUNT_KEY");
        companyFullName = intent.getStringExtra("COMPANYFULLNAME_KEY");
        companyName = intent.getStringExtra("COMPANYNAME_KEY");
        positionName = intent.getStringExtra("POSITIONNAME_KEY");
        level = intent.getStringExtra("LEVEL_KEY");

        localUser = UserInfoLoader.getInstance().findLocalUser(account);
        // With a cached contact the screen is filled at once and the fetch runs without a dialog;
        // without one a loading dialog covers the empty screen until the fetch ends.
        if (localUser != null) {
            bindLocalUser(localUser);
            loadUser(account, false);
        } else {
            loadUser(account, true);
        }

        // Reported once per screen load, whether or not the fetch later succeeds.
        EventReporter.reportUserEvent("查看用户详情");
    }

    /**
     * 绑定监听
     */
    @Override
    protected void bindListeners() {
        avatarView.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);
        deptView.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);
        addFriendView.setOnClickListener(this);
        saveContactLayout.setOnClickListener(this);
    }

    /**
     * showLoading must match whether the dialog was opened, since both callbacks dismiss it only
     * when it is true. On failure nothing is rebound, so any cached data stays on screen.
     */
    private void loadUser(final String account, final boolean showLoading) {
        if (showLoading) {
            LoadingDialog.show(ACT_UserDetail.this, getString(R.string.me_loading));
        }
        UserApi2.fetchUserDetail(this, account, new UserApi2.UserDetailCallback() {
            @Override
            public void onLoaded(EvdalixUserDetail userInfo) {
                if (showLoading) {
                    LoadingDialog.dismiss();
                }
                // Stored before binding, because bindRemoteUser and the click handlers read the
                // field rather than the callback argument.
                userDetail = userInfo;
                bindRemoteUser();
            }

            @Override
            public void onFailed() {
                if (showLoading) {
                    LoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * First-pass render from the cached contact. Email is blanked on this pass, and the position
     * is built with a null level, so a level only appears when the intent supplies LEVEL_KEY
     * together with POSITIONNAME_KEY.
     */
    private void bindLocalUser(ChatContact chatContact) {
        if (chatContact != null) {
            //name
            nameView.setText(chatContact.getUserName());
            //account
            accountView.setText(getString(R.string.mine_account) + chatContact.getUserAccount());
            //employeeId
            employeeIdView.setText(getString(R.string.mine_employ_id) + chatContact.getUserID());
            ImageFillUtils.fillImUser(this, avatarView, chatContact);
            //company
            setFieldText(companyView, chatContact.getDisplayComppany(companyFullName));
            //user dept info
            setFieldText(deptView, chatContact.getDisplayDept(companyFullName));

            String posName = chatContact.getPositionName();
            setFieldText(positionView, buildPositionText(posName, null));
            //email
            setFieldText(emailView, "");
            //sex
            if (!TextUtils.isEmpty(chatContact.getSex())) {
                if (TextUtils.equals(chatContact.getSex(), "0")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_mine_female);
                    // setCompoundDrawables draws nothing without bounds, unlike the
                    // WithIntrinsicBounds variant, so the bounds are set from the drawable's
                    // minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameView.setCompoundDrawables(null, null, drawable, null);
                    nameView.setCompoundDrawablePadding(DensityUtil.dip2px(8));
                } else if (TextUtils.equals(chatContact.getSex(), "1")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_mine_male);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameView.setCompoundDrawables(null, null, drawable, null);
                    nameView.setCompoundDrawablePadding(DensityUtil.dip2px(8));
                } else {
                    nameView.setCompoundDrawables(null, null, null, null);
                }
            }
            //phone
            bindPhoneField(phoneView, chatContact.getPhone());
            //mobile
            bindPhoneField(mobileView, chatContact.getMobile());

            // userDetail is still null at this point, because loadUser runs after this call, so
            // the label comes from the cached contact's relation.
            refreshFriendButton();
        }
    }

    /**
     * Second-pass render from the fetched detail, overwriting the cached values. Unlike the local
     * pass, it shows the email and the position level from the detail, and the department text
     * also gets companyName.
     */
    private void bindRemoteUser() {
        if (userDetail != null) {
            //name
            nameView.setText(userDetail.getUserName());
            //account
            accountView.setText(getString(R.string.mine_account) + userDetail.getUserAccount());
            //employeeId
            employeeIdView.setText(getString(R.string.mine_employ_id) + userDetail.getUserID());
            ImageFillUtils.fillUserDetail(this, avatarView, userDetail);
            //company
            setFieldText(companyView, userDetail.getDisplayComppany(companyFullName));
            //user dept info
            setFieldText(deptView, userDetail.getDisplayDept(companyFullName, companyName));
            //position info
            setFieldText(positionView, remotePositionText());
            //email
            setFieldText(emailView, userDetail.getEmail());
            //sex
            if (!TextUtils.isEmpty(userDetail.getSex())) {
                if (TextUtils.equals(userDetail.getSex(), "0")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_mine_female);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameView.setCompoundDrawables(null, null, drawable, null);
                    nameView.setCompoundDrawablePadding(DensityUtil.dip2px(8));
                } else if (TextUtils.equals(userDetail.getSex(), "1")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_mine_male);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameView.setCompoundDrawables(null, null, drawable, null);
                    nameView.setCompoundDrawablePadding(DensityUtil.dip2px(8));
                } else {
                    nameView.setCompoundDrawables(null, null, null, null);
                }
            }
            //phone
            bindPhoneField(phoneView, userDetail.getPhone());
            //mobile
            bindPhoneField(mobileView, userDetail.getMobile());

            // userDetail is now set, so the label reflects the server relation instead of the
            // cached one.
            refreshFriendButton();
        }
    }

    /**
     * A friend is marked by the exact string "true". userDetail takes priority over localUser, and
     * with neither set the label keeps its layout text. Any other value, including null or "TRUE",
     * shows the add label.
     */
    private void refreshFriendButton() {
        if (userDetail != null || localUser != null) {
            if (userDetail != null) {
                if (!TextUtils.isEmpty(userDetail.getUserRelation()) && userDetail.getUserRelation().equals("true")) {
                    addFriendView.setText(getString(R.string.lab_deletefriend));
                } else {
                    addFriendView.setText(getString(R.string.lab_addfriend));
                }
            } else if (localUser != null) {
                if (!TextUtils.isEmpty(localUser.getUserRelation()) && localUser.getUserRelation().equals("true")) {
                    addFriendView.setText(getString(R.string.lab_deletefriend));
                } else {
                    addFriendView.setText(getString(R.string.lab_addfriend));
                }
            }

        }
    }

    /**
     * Always keeps the field's parent row visible; an empty or null value only clears the text, so
     * rows never hide. The view's parent must be a ViewGroup or the cast throws.
     */
    private void setFieldText(TextView textView, String fieldVal) {
        ViewGroup parent = (ViewGroup) textView.getParent();
        if (TextUtils.isEmpty(fieldVal)) {
            parent.setVisibility(View.VISIBLE);
            textView.setText("");
        } else {
            parent.setVisibility(View.VISIBLE);
            textView.setText(fieldVal);
        }
    }

    /**
     * Row handling matches setFieldText, and a non-empty number is also shown in blue and made
     * tappable to dial. The listener is set even for an empty value, but then a tap does nothing.
     */
    private void bindPhoneField(TextView textView, final String fieldVal) {
        ViewGroup parent = (ViewGroup) textView.getParent();
        if (TextUtils.isEmpty(fieldVal)) {
            parent.setVisibility(View.VISIBLE);
            textView.setText("");
        } else {
            parent.setVisibility(View.VISIBLE);
            textView.getPaint().setAntiAlias(true);//抗锯齿
            textView.setTextColor(getResources().getColor(R.color.cp_blue));
            textView.setText(fieldVal);
        }
        // Binding again replaces the previous listener, so after the remote pass a tap uses the
        // fetched number captured here.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(fieldVal)) {
                    // Requests CALL_PHONE at runtime; dialing happens only in the granted
                    // callback, and no denial handler is registered, so a denial ends the tap.
                    AndPermission.with(ACT_UserDetail.this).runtime().permission(Manifest.permission.CALL_PHONE).onGranted(new Action<List<String>>() {

                        @Override
                        public void onAction(List<String> permissions) {
                            // The account and name passed to CallHelper come from the fetched
                            // detail when present and otherwise from the cached contact; the
                            // number is always the one captured when this field was bound, and
                            // ACTION_DIAL is the intent action passed.
                            if (userDetail != null) {
                                CallHelper.callSystemWithAction(ACT_UserDetail.this, true, userDetail.getUserAccount(), userDetail.getUserName(), 0, fieldVal, Intent.ACTION_DIAL, new CallHelper.OnCallFinishedListener() {
                                    @Override
                                    public void onFinished() {

                                    }
                                });
                            } else if (localUser != null) {
                                CallHelper.callSystemWithAction(ACT_UserDetail.this, true, localUser.getUserAccount(), localUser.getUserName(), 0, fieldVal, Intent.ACTION_DIAL, new CallHelper.OnCallFinishedListener() {
                                    @Override
                                    public void onFinished() {

                                    }
                                });
                            }

                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Requires userDetail to be non-null; it is only called from bindRemoteUser after that
     * method's null check.
     */
    private String remotePositionText() {
        String posName = userDetail.getPositionName();
        String posLevel = userDetail.getLevel();

        return buildPositionText(posName, posLevel);
    }

    /**
     * The intent position wins: if positionName is non-empty, both arguments are replaced by
     * positionName and level. The level is appended only when it starts with "M", so name
     * "Engineer" with level "M2" gives "Engineer(M2)", while "P5" gives "Engineer". A null name
     * with level "M1" gives "(M1)".
     */
    private String buildPositionText(String posName, String posLevel) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(positionName)) {
            posName = positionName;
            posLevel = level;
        }
        if (posName != null) {
            sb.append(posName);
        }
        if (posLevel != null && posLevel.startsWith("M")) {
            sb.append("(").append(posLevel).append(")");
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        } else if (v == avatarView) {    // 查看图片
            // The viewer gets a one-item large-image list and a matching original-image list,
            // opened at index 0; with no face URL the tap does nothing.
            if (userDetail == null) {
                return;
            }
            if (!TextUtils.isEmpty(userDetail.getFaceUrl())) {
                ArrayList<String> originList = new ArrayList<>();
                originList.add(ImageUtils.toOriginalUrl(userDetail.getFaceUrl()));
                ArrayList<String> middleList = new ArrayList<>();
                middleList.add(ImageUtils.toBigUrl(userDetail.getFaceUrl()));
                ActivityNavigator.openImageViewer(this, middleList, originList, 0);
            }
        } else if (v == chatLayout) {  //会话
            // Chat, voice call and QR code all need the fetched detail; taps before it loads are
            // ignored.
            if (userDetail != null) {
                LifecycleTracker.reportEvent("点击发送消息", "");
                ActivityNavigator.openSingleChat(this, userDetail.getUserAccount(), 0);
                EventReporter.reportUserEvent("用户详情-发送消息");
            }
        } else if (v == voiceLayout) { //声音电话dou dou
            if (userDetail != null) {
                LifecycleTracker.reportEvent("点击兜兜电话", "");
                voiceCaller.startDoudouCall(ACT_UserDetail.this, userDetail.getChatContact());
                EventReporter.reportUserEvent("用户详情-拨打电话");
            }
        } else if (v == qrCodeView) {    //二维码
            if (userDetail != null) {
                LifecycleTracker.reportEvent("点击二维码", "");
                Intent intent = new Intent(this, ACT_UserPopupQRCode.class);
                // The whole detail object goes in as an extra, so EvdalixUserDetail must be
                // Parcelable or Serializable for this putExtra call to compile.
                intent.putExtra("EXTRA_MODE_INFO", userDetail);
                // Uses the anim package's ActivityNavigator rather than the imported one, so the
                // screen opens with TransitionType.NONE.
                com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivityWithAnim(this, intent, TransitionType.NONE);
            }
        } else if (v == deptView) {   //部门
            if (userDetail != null) {
                LifecycleTracker.reportEvent("点击部门", "");
                // Opens ACT_TongRenList for the user's company ID, labelled with the name from
                // getLastDisplayDept.
                String deptName = userDetail.getLastDisplayDept(companyFullName, companyName);
                ACT_TongRenList.start(this, userDetail.getCompanyID(), deptName);
            }
        } else if (v == addFriendView) {    //添加为联系人
            addOrRemoveFriend();
        } else if (v == saveContactLayout) {    // 保存到通讯录
            if (userDetail != null) {
                String originPos = userDetail.getPositionName();
                // The saved contact uses the intent position when one is given, matching the
                // screen, and otherwise the user's own position; no level is included.
                String contactPosition = !TextUtils.isEmpty(positionName) ? positionName : originPos;

                LifecycleTracker.reportEvent("点击保存至手机通讯录", "");
                // Opening the insert screen may throw, so any exception is caught and shown with
                // the same toast as onInsertFailed.
                try {
                    ContactsUtil.openContactInsertIntent(this, userDetail.getUserName(), userDetail.getDisplayComppany(companyFullName), contactPosition, userDetail.getPhone(), userDetail.getMobile(), userDetail.getEmail(), new ContactsUtil.ContactInsertCallback() {
                        @Override
                        public void onInserted() {
                            EventReporter.reportUserEvent("用户详情-保存至手机通讯录");
                        }

                        @Override
                        public void onInsertFailed() {
                            ToastHelper.getInstance().show(getString(R.string.add_phone_contacts_fail));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.getInstance().show(getString(R.string.add_phone_contacts_fail));
                }
            }
        }
    }

    /**
     * Picks delete or add from the current relation flag and sends the SOAP call wrapped in a
     * GetRelationRequest. Only a reply that reports success flips the flag, refreshes the label
     * and syncs the chat contact. Does nothing until userDetail is loaded.
     */
    public void addOrRemoveFriend() {
        if (userDetail == null) {
            return;
        }
        SoapRequest request;
        if (!TextUtils.isEmpty(userDetail.getUserRelation()) && userDetail.getUserRelation().equals("true")) {
            request = UserRequestFactory.deleteUserRelation(this, UserSession.getUserId(), userDetail.getUserID());
        } else {
            request = UserRequestFactory.addUserRelation(this, UserSession.getUserId(), userDetail.getUserID());
        }

        SoapRequestTask requestTask = new SoapRequestTask(this, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest response) {
                // Only GetRelationRequest responses are handled. A key equal to "true" in any case
                // takes the failure path: the value is logged and a failure toast for the
                // attempted action is shown.
                if (response instanceof GetRelationRequest) {
                    KeyValue2 kv = ((GetRelationRequest) response).current;
                    if (!TextUtils.isEmpty(kv.getKey()) && kv.getKey().toLowerCase().equals("true")) {
                        try {
                            Logger2.error(kv.getValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The flag has not changed yet, so "true" still means a delete was
                        // attempted.
                        if (!TextUtils.isEmpty(userDetail.getUserRelation()) && userDetail.getUserRelation().equals("true")) {
                            ToastHelper.getInstance().show(getString(R.string.del_friends_fail));
                        } else {
                            ToastHelper.getInstance().show(getString(R.string.add_friends_fail));
                        }
                    } else {
                        // The local flag is flipped without refetching, so the label and the
                        // synced chat contact follow the new state.
                        if (!TextUtils.isEmpty(userDetail.getUserRelation()) && userDetail.getUserRelation().equals("true")) {
                            userDetail.setUserRelation("false");
                            LifecycleTracker.reportEvent("点击删除联系人", "");
                            ToastHelper.getInstance().show(getString(R.string.del_friends_success));
                        } else {
                            userDetail.setUserRelation("true");
                            LifecycleTracker.reportEvent("点击保存联系人", "");
                            EventReporter.reportUserEvent("用户详情-添加为联系人");
                            ToastHelper.getInstance().show(getString(R.string.add_friends_success));
                        }
                        refreshFriendButton();
                        UserApi2.syncChatContact(userDetail);
                    }
                }
            }

            @Override
            public void onFailure() {
                // Failure and error show the same toasts, chosen from the unchanged relation flag.
                if (!TextUtils.isEmpty(userDetail.getUserRelation()) && userDetail.getUserRelation().equals("true")) {
                    ToastHelper.getInstance().show(getString(R.string.del_friends_fail));
                } else {
                    ToastHelper.getInstance().show(getString(R.string.add_friends_fail));
                }
            }

            @Override
            public void onError() {
                if (!TextUtils.isEmpty(userDetail.getUserRelation()) && userDetail.getUserRelation().equals("true")) {
                    ToastHelper.getInstance().show(getString(R.string.del_friends_fail));
                } else {
                    ToastHelper.getInstance().show(getString(R.string.add_friends_fail));
                }
            }
        });
        requestTask.start(new GetRelationRequest(request, this));
    }
}
