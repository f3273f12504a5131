/*
 * Shows stored preferences as switches and writes each change back as soon as a switch is toggled.
 * onContentViewReady reads each value through PreferenceUtil, MessageNotifyHelper, ImConfig or
 * FingerPrintManager, and sets the checked state before registering the listener, so these first
 * setChecked calls do not trigger saves. onCheckedChanged then sends each switch to its store, and
 * for some of them reports an analytics event. The screen also opens the language picker and a
 * developer login page, and passes the language result on to its own caller.
 */
package com.evdalix.ekinglink.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.cordovaplugin.ACT_LoginCordova;
import com.evdalix.ekinglink.fingerprint.FingerPrintManager;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.im.cache.ImConfig;
import com.im.cache.MessageNotifyHelper;

public class ACT_Setting extends ACT_Base implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Switch msgVoiceSwitch;  // 消息声音
    private Switch msgVibrateSwitch; //消息震动
    private Switch msgDetailSwitch; //消息详情
    private Switch phoneVoiceSwitch;  // 来电声音
    private Switch phoneVibrateSwitch; //来电震动
    private Switch autoOpenVideoSwitch;//入会自动打开视频
    private Switch lightAppAutoSwitch;//微应用自动更新
    private Switch imDebugSwitch;//IM调试模式
    private Switch showBadgeSwitch;//显示badge
    private Switch statisticSwitch;//统计接口信息UI
    /**
     * Only gets a listener when the device reports fingerprint hardware.
     */
    private Switch fingerprintSwitch;
    private TextView languageText;
    private View fingerprintLayout;
    private View debugLayout;
    private View userDebugLayout;
    private FingerPrintManager fingerPrintManager;


    @Override
    protected void onContentViewReady(View view) {
        setTitle(getString(R.string.setting_name));
        fingerprintLayout = view.findViewById(R.id.layout_fingerprint);
        fingerprintSwitch = (Switch) view.findViewById(R.id.switch_fingerprint);

        msgVoiceSwitch = (Switch) view.findViewById(R.id.switch_msg_voice);
        msgVibrateSwitch = (Switch) view.findViewById(R.id.switch_msg_vibrate);
        showBadgeSwitch = (Switch) view.findViewById(R.id.switch_msg_showbadger);
        msgDetailSwitch = (Switch) view.findViewById(R.id.switch_msg_detail);

        phoneVoiceSwitch = (Switch) view.findViewById(R.id.switch_phone_voice);
        phoneVibrateSwitch = (Switch) view.findViewById(R.id.switch_phone_vibrate);
        autoOpenVideoSwitch = (Switch) view.findViewById(R.id.switch_auto_openvideo);
        lightAppAutoSwitch = (Switch) view.findViewById(R.id.switch_auto_lightapp);

        imDebugSwitch = (Switch) view.findViewById(R.id.switch_im_debug);

        statisticSwitch = (Switch) view.findViewById(R.id.switch_statistic_show);


        fingerPrintManager = new FingerPrintManager(this);
        // Without fingerprint hardware the whole row is hidden and the switch stays unwired.
        if (fingerPrintManager.isHardwareSupported()) {
            fingerprintLayout.setVisibility(View.VISIBLE);
            fingerprintSwitch.setChecked(FingerPrintManager.isFingerPrintEnabled(this));
            fingerprintSwitch.setOnCheckedChangeListener(this);
        } else {
            fingerprintLayout.setVisibility(View.GONE);
        }

        // The default given to each getBooleanPref call sets the switch when nothing is stored
        // yet. For example, auto video and message voice start on, while phone vibrate and the
        // statistics display start off.
        boolean autoOpenVideo = PreferenceUtil.getBooleanPref(this, "CONF_ENTER_AUTO_VIDEO", true);
        autoOpenVideoSwitch.setChecked(autoOpenVideo);
        autoOpenVideoSwitch.setOnCheckedChangeListener(this);
        autoOpenVideoSwitch.setVisibility(View.VISIBLE);

        boolean lightAppAuto = PreferenceUtil.getBooleanPref(this, "LIGHT_APP_AUTO_UPDATE", true);
        lightAppAutoSwitch.setChecked(lightAppAuto);
        lightAppAutoSwitch.setOnCheckedChangeListener(this);

        boolean msgVoice = PreferenceUtil.getBooleanPref(this, "MSG_VOICE_KEY", true);
        msgVoiceSwitch.setChecked(msgVoice);
        msgVoiceSwitch.setOnCheckedChangeListener(this);

        boolean msgVibrate = PreferenceUtil.getBooleanPref(this, "MSG_VIBRATE_KEY", true);
        msgVibrateSwitch.setChecked(msgVibrate);
        msgVibrateSwitch.setOnCheckedChangeListener(this);

        // Badge and message-detail state come from MessageNotifyHelper rather than PreferenceUtil,
        // and onCheckedChanged writes them back through the same helper.
        boolean showBadge = MessageNotifyHelper.isShowBadgeNum(this);
        showBadgeSwitch.setChecked(showBadge);
        showBadgeSwitch.setOnCheckedChangeListener(this);

        boolean msgDetail = MessageNotifyHelper.isShowMsgDetail(this);
        msgDetailSwitch.setChecked(msgDetail);
        msgDetailSwitch.setOnCheckedChangeListener(this);

        boolean phoneVoice = PreferenceUtil.getBooleanPref(this, "PHONE_VOICE", true);
        phoneVoiceSwitch.setChecked(phoneVoice);
        phoneVoiceSwitch.setOnCheckedChangeListener(this);

        boolean phoneVibrate = PreferenceUtil.getBooleanPref(this, "PHONE_VIBRATE", false);
        phoneVibrateSwitch.setChecked(phoneVibrate);
        phoneVibrateSwitch.setOnCheckedChangeListener(this);

        titleLeftLayout.setOnClickListener(this);

        languageText = (TextView) findViewById(R.id.text_setting_language);
        languageText.setOnClickListener(this);

        userDebugLayout = findViewById(R.id.layout_user_debug_model);
        debugLayout = findViewById(R.id.layout_setting_debug);
        debugLayout.setOnClickListener(this);
        // Read with getBoolean rather than getBooleanPref. It only decides whether the debug
        // section shows, and nothing on this screen writes it.
        boolean devModel = PreferenceUtil.getBoolean(this, "DevModel", false);//开发模式
        if (devModel) {
            userDebugLayout.setVisibility(View.VISIBLE);
        } else {
            userDebugLayout.setVisibility(View.GONE);
        }

        // IM debug mode is read and written through ImConfig, not through a preference key here.
        boolean imDebugMode = ImConfig.isDebugMode(this);
        imDebugSwitch.setChecked(imDebugMode);
        imDebugSwitch.setOnCheckedChangeListener(this);

        boolean statisticShow = PreferenceUtil.getBooleanPref(this, "SHOW_STATISTIC_INFO", false);
        statisticSwitch.setChecked(statisticShow);
        statisticSwitch.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches are matched by identity. Each branch saves under the same key or helper used to
        // read that switch, so a key changed on only one side would stop the switch from
        // remembering its state.
        if (buttonView == autoOpenVideoSwitch) {
            LifecycleTracker.reportEvent("入会自动打开视频", "");
            PreferenceUtil.saveBoolean(this, "CONF_ENTER_AUTO_VIDEO", isChecked);
        } else if (buttonView == msgVoiceSwitch) {
            LifecycleTracker.reportEvent("消息提醒声音设置", "");
            PreferenceUtil.saveBoolean(this, "MSG_VOICE_KEY", isChecked);
        } else if (buttonView == msgVibrateSwitch) {
            LifecycleTracker.reportEvent("消息提醒振动设置", "");
            PreferenceUtil.saveBoolean(this, "MSG_VIBRATE_KEY", isChecked);
        } else if (buttonView == msgDetailSwitch) {
            MessageNotifyHelper.setShowMsgDetail(this, isChecked);
        } else if (buttonView == phoneVoiceSwitch) {
            PreferenceUtil.saveBoolean(this, "PHONE_VOICE", isChecked);
        } else if (buttonView == phoneVibrateSwitch) {
            PreferenceUtil.saveBoolean(this, "PHONE_VIBRATE", isChecked);
        } else if (buttonView == lightAppAutoSwitch) {
            LifecycleTracker.reportEvent("微应用自动更新", "");
            PreferenceUtil.saveBoolean(this, "LIGHT_APP_AUTO_UPDATE", isChecked);
        } else if (buttonView == imDebugSwitch) {
            ImConfig.setDebugMode(this, isChecked);
        } else if (buttonView == statisticSwitch) {
            PreferenceUtil.saveBoolean(this, "SHOW_STATISTIC_INFO", isChecked);
        } else if (buttonView == showBadgeSwitch) {
            LifecycleTracker.reportEvent("桌面显示未读消息数", "");
            MessageNotifyHelper.setShowBadgeNum(this, isChecked);
        } else if (buttonView == fingerprintSwitch) {
            // The fingerprint event carries the new on/off state as its value; the other events
            // send an empty string.
            LifecycleTracker.reportEvent("设置指纹密码开关", "" + isChecked);
            FingerPrintManager.setEnabled(this, isChecked);
        }

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public void onClick(View v) {
        if (titleLeftLayout == v) {
            onBackPressed();
        } else if (languageText == v) {
            // Request code 1200 is matched in onActivityResult.
            startActivityForResult(new Intent(this, ACT_Language.class), 1200);
        } else if (v == debugLayout) {
            ActivityNavigator.openActivity(this, ACT_LoginCordova.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a language is chosen, this screen passes the same data on to its caller with
        // RESULT_OK and closes. Any other result leaves it open.
        if (requestCode == 1200 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_setting;
    }

    @Override
    protected void loadData() {
    }

}
