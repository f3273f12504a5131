/*
 * Hosts the two MFA screens, SSO and SMS, as fragments in one container, switched by a radio
 * group; SSO is shown first. The login result arrives as a serializable extra and is passed to
 * both fragments. Only SSO is added at start; SMS is added the first time it is picked, and after
 * that switching hides and shows. When the activity is recreated, fragments already restored under
 * their tags are reused rather than added again. Back press cancels the pending static login
 * callback and then clears it.
 */
package com.drabera.sdk.verify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.drabera.sdk.R;
import com.drabera.sdk.core.Constants;
import com.drabera.sdk.core.ui.BaseActivity;
import com.drabera.sdk.user.bean.UserResultBean;
import com.drabera.sdk.verify.VerifyApi;
import com.drabera.sdk.verify.fragment.SmsVerifyFragment;
import com.drabera.sdk.verify.fragment.SsoVerifyFragment;

/***
 * 验证 eg. sms sso
 */
public class VerifyActivity extends BaseActivity {

    private RadioGroup radioGroup;//单选框
    private Bundle extras;
    private FragmentManager fragmentManager;//定义了中间的fragment的管理对象

    private SsoVerifyFragment ssoFragment;//fragment对象，用来管理返回fragment对象
    private SmsVerifyFragment smsFragment;
    private Fragment currentFragment;//fragment对象，点击特定的单选框就显示特定的fragment
    private UserResultBean userResult;

    /**
     * Index 0 is the SSO tag and 1 the SMS tag; switchContent's position argument and the restore
     * lookups in initFragments both rely on this order.
     */
    private String[] fragmentTags = {"SsoVerifyFragment", "SMSVerifyFragment"};

    //设置本Activity的背景颜色
    @Override
    protected int getBackgroundColorRes() {
        return R.color.loginsdk_login_bg;
    }

    //设置本ACtivity的主界面
    @Override
    protected int getLayoutRes() {
        return R.layout.loginsdk_activity_verify;
    }

    //重写了onCreate方法，初始化了中间的fragment对象
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before bindRadioListener, which uses radioGroup, and initFragments
        // sets fragmentManager before any switch can occur.
        super.onCreate(savedInstanceState);
        findViews();
        initFragments();
        bindRadioListener();
    }


    /**
     * 处理返回键
     */
    @Override
    public void onBackPressed() {
        // The slot may already be null because a fragment's success path cleared it; clearing it
        // here means the cancel is reported only once.
        if (Constants.loginCallback != null) {
            Constants.loginCallback.onCancel();
            Constants.loginCallback = null;
        }

        super.onBackPressed();
    }


    /**
     * 设置点击事件，根据id进行判断，若是相应的id,则显示相应的fragment
     */
    private void bindRadioListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //根据id判断点击的fragment
                if (checkedId == R.id.loginsdk_rb_verify_sso) {
                    showSsoFragment();
                } else {
                    showSmsFragment();
                }
            }
        });
    }

    /**
     * 替换，显示sso模块到fragment中
     */
    private void showSsoFragment() {
        switchContent(smsFragment, ssoFragment, 0);
    }

    private void showSmsFragment() {
        switchContent(ssoFragment, smsFragment, 1);
    }


    /**
     * 初始化被加载到Activity上的控件
     */
    private void findViews() {
        radioGroup = (RadioGroup) findViewById(R.id.loginsdk_radio_group_verify);
    }

    /**
     * 初始化中间的fragment对象
     */
    private void initFragments() {
        // Initializes VerifyApi with this activity as its context before SsoVerifyFragment can
        // call verify.
        VerifyApi.getInstance().init(this);
        //获取验证信息
        Intent intent = getIntent();
        //判断验证信息
        if (intent != null) {
            //判断验证信息是否为空
            extras = intent.getExtras();
            if (extras != null) {
                //获取登录结果
                userResult = (UserResultBean) extras.getSerializable("UserResultBean");
                if (userResult != null) {
                    //如果登录信息不为空，则创建两个fragment对象，并传入相应的参数
                    ssoFragment = SsoVerifyFragment.newInstance(userResult);
                    smsFragment = SmsVerifyFragment.newInstance(userResult);
                }
            }
        }

        //设置fragment管理对象，初始化管理属性
        fragmentManager = getSupportFragmentManager();
        // On a fresh start both lookups return null and the first-start path below runs.
        Fragment restoredSso = fragmentManager.findFragmentByTag(fragmentTags[0]);
        Fragment restoredSms = fragmentManager.findFragmentByTag(fragmentTags[1]);
        // Restoration is keyed on the SSO tag, which is always added first; the SMS fragment
        // exists only if the user opened it before recreation.
        if (restoredSso instanceof SsoVerifyFragment) {
            //重建时复用已恢复的fragment
            ssoFragment = (SsoVerifyFragment) restoredSso;
            if (restoredSms instanceof SmsVerifyFragment) {
                smsFragment = (SmsVerifyFragment) restoredSms;
            }
            // Example: the user switched to SMS and then rotated the device, so SMS is restored
            // unhidden and becomes current; otherwise SSO does.
            currentFragment = (restoredSms != null && !restoredSms.isHidden()) ? restoredSms : ssoFragment;
            // Returning here avoids adding a second SSO fragment over the restored one.
            return;
        }
        // Only SSO is added here; SMS is added lazily by switchContent the first time it is
        // picked.
        fragmentManager.beginTransaction().add(R.id.loginsdk_fl_content, ssoFragment, fragmentTags[0]).commit();
        currentFragment = ssoFragment;
        // currentFragment already equals ssoFragment, so this call makes no change.
        showSsoFragment();
    }


    /**
     * fragment的切换，隐藏原界面，显示或添加目标界面
     *
     * @param from     前一个fragment对象
     * @param to       后一个切换之后的控制对象
     * @param position tag数组的索引
     */
    public void switchContent(Fragment from, Fragment to, int position) {
        // Picking the fragment that is already current does nothing.
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) {    //判断该fragment是否已经被添加过
                // Hiding instead of replacing keeps each fragment's views and state alive between
                // switches.
                transaction.hide(from).add(R.id.loginsdk_fl_content, to, fragmentTags[position]).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }
}
