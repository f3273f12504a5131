/*
 * Second MFA screen, which checks a code sent by SMS to the phone number held in the login result.
 * The bind status from that result decides which layout is inflated. Only the bound layout gets
 * its views, the SmsViewHandler and the click wiring. SmsViewHandler handles requesting the code
 * and reading its input, and it turns the verify button on through a callback. A true check result
 * closes the page, reports success to the static login callback and clears that callback. A false
 * result or an error only shows a message, so the user can try again.
 */
package com.drabera.sdk.verify.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabera.sdk.R;
import com.drabera.sdk.core.Constants;
import com.drabera.sdk.core.async.AbstractAsyncCallback;
import com.drabera.sdk.core.error.SdkError;
import com.drabera.sdk.core.error.SdkErrorCode;
import com.drabera.sdk.core.ui.BaseFragment;
import com.drabera.sdk.user.bean.UserResultBean;
import com.drabera.sdk.verify.VerifyApi;
import com.drabera.sdk.verify.bean.RequestSmsType;
import com.drabera.sdk.verify.params.CheckSmsParam;
import com.drabera.sdk.verify.util.SmsViewHandler;
import com.drabera.sdk.verify.util.VerifyHelper;

/**
 * 短信验证的Fragment类
 */
public final class SmsVerifyFragment extends BaseFragment {

    private UserResultBean userResult;

    private Button verifyButton;//验证按钮
    private EditText phoneEdit;//电话编辑框
    private EditText smsCodeEdit;//短信验证码编辑框
    private TextView requestSmsText;//验证短信显示文本
    private SmsViewHandler smsHandler;

    private String phone;
    private boolean bindStatus;

    //此处重写onAttach方法，获取了验证信息（包括了手机号和绑定状态）
    @Override
    public void onAttach(Context context) {
        // onAttach runs before onCreateView, so phone and bindStatus are set before the layout is
        // chosen.
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            // newInstance always supplies this key, so userResult comes from the login result
            // passed to VerifyActivity.
            userResult = (UserResultBean) args.getSerializable("UserResultBean");
            UserResultBean.UserInfo userInfo = userResult.getUserInfo();
            //从登录结果的用户信息中取出手机号和绑定状态
            phone = userInfo.getPhone();
            bindStatus = userInfo.isBindStatus();
        }
    }

    /**
     * 初始化fragment界面，根据绑定状态选择验证界面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The choice depends on bindStatus being read in onAttach above.
        if (bindStatus) {
            mRootView = inflater.inflate(R.layout.loginsdk_fragment_sms, null);
        } else {    //未绑定时加载无数据的短信验证界面
            mRootView = inflater.inflate(R.layout.loginsdk_fragment_sms_no_data, null);
        }

        return mRootView;
    }

    /**
     * 已绑定时找到控件并初始化
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the bound layout holds these views, so all setup is skipped otherwise and
        // smsHandler stays null.
        if (bindStatus) {
            findViews();
            setupSmsHandler();
            bindVerifyClick();
        }
    }

    /**
     * 配置短信验证的事件处理器
     */
    private void setupSmsHandler() {
        if (!TextUtils.isEmpty(phone)) {
            // The field shows VerifyHelper's display form of the number, the real number is kept
            // in the view's tag, and disabling the field stops the user from editing the target.
            phoneEdit.setText(VerifyHelper.getSecretPhone(phone));
            phoneEdit.setTag(phone);
            phoneEdit.setEnabled(false);
        }

        // Starts disabled; SmsViewHandler enables it through onTargetEnableChanged once its
        // conditions are met.
        verifyButton.setEnabled(false);
        smsHandler = new SmsViewHandler(mContext, RequestSmsType.verify, phoneEdit, smsCodeEdit, requestSmsText, new SmsViewHandler.SmsHandlerProvider() {
            @Override
            public void onTargetEnableChanged(boolean enable) {
                verifyButton.setEnabled(enable);
            }
        });
    }

    /**
     * 点击验证后的响应事件
     */
    private void bindVerifyClick() {
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSms();
            }
        });
    }

    /**
     * 短信验证
     */
    public void checkSms() {
        //新建验证信息参数实例，将从界面输入的信息拿到，并放入验证信息中
        CheckSmsParam param = new CheckSmsParam();
        // The mobile number is the one from the login result, not text typed by the user.
        param.setMobile(phone);
        param.setCode(smsHandler.getSmsCode());
        //调用api校验验证码
        VerifyApi.getInstance().checkSms(param, new AbstractAsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                handleCheckResult(result);
            }

            @Override
            public void onPreExecute() {
                showDialog();
            }

            public void handleCheckResult(Boolean result) {
                dismissDialog();
                if (result) {
                    // The page is closed first, then the pending login flow is completed.
                    finishPage();
                    //回调登录成功，然后清空静态回调
                    Constants.loginCallback.onSuccess(userResult);
                    // Clearing the slot stops VerifyActivity's back handling from also reporting a
                    // cancel.
                    Constants.loginCallback = null;
                } else {
                    //若是返回认证失败
                    this.onFail(SdkErrorCode.CHECK_SMSCODE_FAIL);
                }
            }

            @Override
            public void onFail(SdkError error) {
                dismissDialog();
                // Errors are only shown to the user; the static login callback is not notified, so
                // the flow remains pending.
                if (error != null) {
                    showMessage(error.getMsg());
                }
            }
        });
    }

    /**
     * 初始化需要的view
     */
    private void findViews() {
        verifyButton = (Button) mRootView.findViewById(R.id.loginsdk_btn_sms_verify);
        phoneEdit = (EditText) mRootView.findViewById(R.id.loginsdk_et_phone);
        smsCodeEdit = (EditText) mRootView.findViewById(R.id.loginsdk_et_sms);
        requestSmsText = (TextView) mRootView.findViewById(R.id.loginsdk_tv_sms_request);

        // Sets the text that showDialog displays while the check runs.
        mLoadingDialog.setLoadingText(getString(R.string.loginsdk_hint_verifyInfo));
    }

    /**
     * 释放短信处理器
     */
    @Override
    public void onDestroy() {
        // smsHandler is null when the unbound layout was used.
        if (smsHandler != null) {
            smsHandler.release();
        }

        super.onDestroy();
    }

    /**
     * 新建回调fragment对象
     * @param userResult 用户登录的返回信息
     * @return smsverifyfragment对象
     */
    public static SmsVerifyFragment newInstance(UserResultBean userResult) {
        SmsVerifyFragment fragment = new SmsVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("UserResultBean", userResult);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        // onCreateView is overridden here and picks between two layouts itself, so this value
        // isn't the one that gets inflated.
        return -1;
    }
}
