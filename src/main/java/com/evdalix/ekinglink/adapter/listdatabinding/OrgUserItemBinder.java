/*
 * OrgUserViewBinder calls this binder for each position and works out whether the row starts a new
 * run of item types (spacer) or continues one (bottom line). getView hides the phone and chat
 * icons and applies picker or plain mode. It then applies the divider and spacer flags, and binds
 * the name, organisation, optional position and org-user avatar. Each visibility it owns is set on
 * every call, so a recycled row carries nothing over from its previous user.
 */
package com.evdalix.ekinglink.adapter.listdatabinding;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.AppSettings;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;

/**
 * Fills an EvdalixOrgUser row of me_item_newfriend. It uses the same picker and divider rules as
 * ContactItemViewBinder, plus an optional spacer and no section header.
 */
public class OrgUserItemBinder {
    /**
     * Null for a plain list; otherwise selections are keyed by the user's account.
     */
    private PickerIntents.PickerSelection pickerCallback;

    public OrgUserItemBinder(PickerIntents.PickerSelection callback) {
        this.pickerCallback = callback;
    }

    /**
     * Convenience overload for callers that never show the spacer; it passes isShowSpace as false.
     */
    public View getView(Context context, View view, EvdalixOrgUser user, boolean showBottomLine) {
        return getView(context,view,user,showBottomLine,false);

    }

    /**
     * The two flags are independent here, so a caller could show both the divider and the spacer,
     * though OrgUserViewBinder never sets both.
     */
    public View getView(Context context, View view, EvdalixOrgUser user, boolean showBottomLine,boolean isShowSpace) {

        //预先定义全部要用的控件...
        View viewTmp = null;
        TextView layoutMsgPhone;//电话
        TextView layoutMsgChat;//消息
        TextView tv_position;//职位
        CheckBox check;
        TextView textContactDis;//单位+部门
        TextView textContactName;//名称
        ImageView imageContactHead;//头像
        View layoutLine;//下划线
        View layoutLineEx;
        View layoutSpace; //分割处的间隔

        viewTmp = view;
        if (viewTmp == null) {
            viewTmp = LayoutInflater.from(context).inflate(R.layout.me_item_newfriend, null);
        }
        layoutLine = ViewHolderUtils.findViewCached(viewTmp, R.id.layout_line);
        layoutLineEx = ViewHolderUtils.findViewCached(viewTmp, R.id.layout_line_ex);
        imageContactHead = ViewHolderUtils.findViewCached(viewTmp, R.id.me_imageview_headicon);
        textContactDis = ViewHolderUtils.findViewCached(viewTmp, R.id.me_textview_mycompany);
        textContactName = ViewHolderUtils.findViewCached(viewTmp, R.id.me_textview_myname);
        tv_position = ViewHolderUtils.findViewCached(viewTmp, R.id.text_position);
        layoutMsgPhone = ViewHolderUtils.findViewCached(viewTmp, R.id.text_msg_phone);
        layoutMsgChat = ViewHolderUtils.findViewCached(viewTmp, R.id.text_msg_chat);
        check = ViewHolderUtils.findViewCached(viewTmp, R.id.selected_check);
        layoutSpace = ViewHolderUtils.findViewCached(viewTmp, R.id.layout_item_space);

        //默认不显示右边两个图标
        layoutMsgPhone.setVisibility(View.GONE);
        layoutMsgChat.setVisibility(View.GONE);

        //2.选人模式
        if (pickerCallback != null) {
            layoutLine.setVisibility(View.VISIBLE);
            layoutLineEx.setVisibility(View.GONE);
            check.setVisibility(View.VISIBLE);
            // Picker mode uses layout_line as the divider and the account as the check box's key.
            PickerIntents.bindCheckBox(pickerCallback, check, user.getUserAccount());
        } else {
            layoutLine.setVisibility(View.GONE);
            layoutLineEx.setVisibility(View.VISIBLE);
            check.setVisibility(View.GONE);
            check.setChecked(false);
            check.setEnabled(false);
            // From here layoutLine is the extended divider, so the showBottomLine step never makes
            // layout_line visible outside picker mode.
            layoutLine = layoutLineEx;
        }

        if(showBottomLine){
            layoutLine.setVisibility(View.VISIBLE);
        }
        else{
            layoutLine.setVisibility(View.GONE);
        }
        // layout_item_space separates this row from the rows above it; its visibility does not
        // depend on the divider.
        if(isShowSpace){
            layoutSpace.setVisibility(View.VISIBLE);
        }
        else{
            layoutSpace.setVisibility(View.GONE);
        }

        //3.绑定数据
        String name = user.getUserName();
        // A null or empty name clears any text left from a recycled row.
        if (!TextUtils.isEmpty(name)) {
            textContactName.setText(name);
        } else {
            textContactName.setText("");
        }

        // The organisation is set even when empty; the position line follows the app setting on
        // each bind.
        textContactDis.setText(user.getDisplayOrganName());
        if(AppSettings.isShowContactPosition(context)){
            tv_position.setVisibility(View.VISIBLE);
            tv_position.setText(user.getDisplayPositionName());
        }else{
            tv_position.setVisibility(View.GONE);
        }

        // Avatar filling is given the whole org user rather than a single URL.
        ImageFillUtils.fillOrgUser(context,imageContactHead,user);

        return viewTmp;
    }


}
