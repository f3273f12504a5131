package com.evdalix.ekinglink.pn;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.pn.biz.MessageActions;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.pn.biz.event.PublicNumberEvent;
import com.evdalix.ekinglink.pn.biz.event.ResponseEvent;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;

import org.simple.eventbus.Subscriber;

/**
 * Profile of one public number: head, name and description from the server (ACTION_LOAD_ITEM),
 * subscribing or unsubscribing, the receive-messages and stick-session switches, and the way
 * into its chat.
 */
public class ACT_PublicNumberInfo extends ACT_Base implements View.OnClickListener {
    private String publicNumberId;
    private PublicNumberBean publicNumber;

    private ImageView headImage;
    private TextView nameText;
    private TextView descText;
    private CompoundButton receiveSwitch;
    private CompoundButton stickSwitch;
    private Button enterButton;
    private Button subscribeButton;
    private Button unsubscribeButton;

    public static void start(Context context, PublicNumberBean bean) {
        Intent intent = new Intent(context, ACT_PublicNumberInfo.class);
        intent.putExtra("EXTRA_PublicNumber", bean);
        intent.putExtra("EXTRA_PublicNumberId", bean.getPublicNumID());
        ActivityNavigator.startActivity(context, intent);
    }

    public static void start(Context context, String publicNumberId) {
        Intent intent = new Intent(context, ACT_PublicNumberInfo.class);
        intent.putExtra("EXTRA_PublicNumberId", publicNumberId);
        ActivityNavigator.startActivity(context, intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_pn_info;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(getString(R.string.pn_name));
        headImage = (ImageView) findViewById(R.id.iv_pn_head);
        nameText = (TextView) findViewById(R.id.tv_pn_name);
        descText = (TextView) findViewById(R.id.tv_pn_desc);
        receiveSwitch = (CompoundButton) findViewById(R.id.sw_pn_receive);
        stickSwitch = (CompoundButton) findViewById(R.id.sw_pn_stick);
        enterButton = (Button) findViewById(R.id.btn_pn_enter);
        subscribeButton = (Button) findViewById(R.id.btn_pn_subscribe);
        unsubscribeButton = (Button) findViewById(R.id.btn_pn_unsubscribe);
    }

    @Override
    protected void loadData() {
        publicNumberId = getIntent().getStringExtra("EXTRA_PublicNumberId");
        Object bean = getIntent().getSerializableExtra("EXTRA_PublicNumber");
        if (bean instanceof PublicNumberBean) {
            publicNumber = (PublicNumberBean) bean;
            showPublicNumber();
        }
        MessageActions.getFlux(this).setKeepRegistered(true);
        MessageActions.loadItem(publicNumberId, true);
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        unsubscribeButton.setOnClickListener(this);
        receiveSwitch.setOnClickListener(this);
        stickSwitch.setOnClickListener(this);
    }

    private void showPublicNumber() {
        ImageFillUtils.fillUrlWithName(this, headImage, publicNumber.getPicUrl(), publicNumber.getPublicNumName());
        nameText.setText(publicNumber.getPublicNumName());
        descText.setText(publicNumber.getDescription());
        boolean subscribed = publicNumber.hasSubscribed();
        subscribeButton.setVisibility(subscribed ? View.GONE : View.VISIBLE);
        unsubscribeButton.setVisibility(subscribed ? View.VISIBLE : View.GONE);
        enterButton.setVisibility(subscribed ? View.VISIBLE : View.GONE);
        receiveSwitch.setVisibility(subscribed ? View.VISIBLE : View.GONE);
        stickSwitch.setVisibility(subscribed ? View.VISIBLE : View.GONE);
        receiveSwitch.setChecked(publicNumber.isReceiveMsg());
        stickSwitch.setChecked(publicNumber.isSessionStick());
    }

    @Subscriber(tag = "EVENT_ITEM")
    public void onPublicNumberEvent(PublicNumberEvent event) {
        if ("ACTION_LOAD_ITEM".equals(event.getAction()) && event.getItem() != null
                && event.getItem().getPublicNumID().equals(publicNumberId)) {
            publicNumber = event.getItem();
            showPublicNumber();
        }
    }

    @Subscriber(tag = "EVENT_RESPONSE")
    public void onResponseEvent(ResponseEvent event) {
        if (!publicNumberId.equals(event.getParam("id"))) {
            return;
        }
        switch (event.getName()) {
            case "ACTION_SUBSCRIBE":
            case "ACTION_UNSUBSCRIBE":
                if (event.getSimple()) {
                    MessageActions.loadItem(publicNumberId, true);
                }
                break;
            case "ACTION_SET_RECEIVE_MSG":
                receiveSwitch.setChecked((Boolean) event.getParam("receive"));
                break;
            case "ACTION_SET_SESSION_STICK":
                stickSwitch.setChecked((Boolean) event.getParam("stick"));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            finish();
        } else if (publicNumber == null) {
            return;
        } else if (v == enterButton) {
            ACT_PublicNumberChat.launch(this, publicNumber);
        } else if (v == subscribeButton) {
            MessageActions.subscribe(publicNumberId);
        } else if (v == unsubscribeButton) {
            MessageActions.unsubscribe(publicNumberId);
        } else if (v == receiveSwitch) {
            MessageActions.setReceiveMsg(publicNumberId, receiveSwitch.isChecked());
        } else if (v == stickSwitch) {
            MessageActions.setSessionStick(publicNumberId, stickSwitch.isChecked());
        }
    }
}
