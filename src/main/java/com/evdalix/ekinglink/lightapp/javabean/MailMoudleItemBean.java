/*
 * The "邮件" tile at position 7. It is a SettingMoudleItemBean built with enabled false, so hasNew
 * defaults to false unless a "MailJiaoBiaoNew" preference is stored. Launching only shows a toast
 * and returns true. Setting visibility just calls refreshView(null); attach and detach do nothing.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import android.content.Context;
import android.widget.Toast;

import com.evdalix.ekinglink.R;

public class MailMoudleItemBean extends SettingMoudleItemBean {

    private static MailMoudleItemBean instance;

    public static MailMoudleItemBean getInstance() {
        if (instance == null) {
            instance = new MailMoudleItemBean();
        }

        return instance;
    }

    public MailMoudleItemBean() {
        // The false becomes the default for the tag + "New" preference read in hasNew.
        super("MailJiaoBiao",false);
        itemBean.setId("Mail");
        itemBean.setName("邮件");
        itemBean.setIconResId(R.drawable.ic_mail);
        itemBean.setType(3);
        itemBean.setDeletetype(1);
        itemBean.setPosition(7);
        itemBean.setVersion("1.0");

    }

    @Override
    public boolean launch(Context launcher) {
        Toast.makeText(launcher, "模块开发中",Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        // The visible argument is ignored; every call triggers a view refresh with null.
        refreshView(null);
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }

}
