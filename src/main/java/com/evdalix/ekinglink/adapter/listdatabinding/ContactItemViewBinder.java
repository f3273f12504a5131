/*
 * Binds a ChatContact into a row of item_sort_listview, reusing the passed row or inflating a new
 * one. getView first picks a divider and the check box state, based on whether a picker callback
 * was given. The section flag and the bottom-line flag then decide whether that divider shows.
 * Last, it fills the name, organisation, optional position and avatar. Every visibility is set on
 * each call, so a recycled row keeps nothing from the contact it showed before.
 */
package com.evdalix.ekinglink.adapter.listdatabinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.AppSettings;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evtavia.javabean.ChatContact;

public class ContactItemViewBinder {


    /**
     * Null means plain list mode; non-null puts every row into picker mode, with each check box
     * tied to this selection.
     */
    private PickerIntents.PickerSelection pickerCallback;

    public ContactItemViewBinder(PickerIntents.PickerSelection callback) {
        this.pickerCallback = callback;
    }

    /**
     * Returns the filled row; view may be null or a row previously returned here, since only
     * item_sort_listview ids are looked up in it.
     */
    public View getView(Context context, View view, ChatContact user, boolean showSection, boolean showBottomLine) {

        //预先定义全部要用的控件...
        View viewTmp = null;
        TextView tv_position;//职位
        CheckBox check;
        TextView catalog;//区字母
        TextView textContactDis;//单位+部门
        TextView textContactName;//名称
        ImageView imageContactHead;//头像
        View layoutLine;//下划线
        View layoutLineEx;
        View layoutUser;

        viewTmp = view;
        if (viewTmp == null) {
            viewTmp = LayoutInflater.from(context).inflate(R.layout.item_sort_listview, null);
        }


        //1.绑定各个控件...
        check = ViewHolderUtils.findViewCached(viewTmp, R.id.selected_check);
        catalog = ViewHolderUtils.findViewCached(viewTmp, R.id.text_catalog);
        layoutUser = ViewHolderUtils.findViewCached(viewTmp, R.id.layout_user);
        imageContactHead = ViewHolderUtils.findViewCached(viewTmp, R.id.image_contact_head);
        textContactName = ViewHolderUtils.findViewCached(viewTmp, R.id.text_contact_name);
        textContactDis = ViewHolderUtils.findViewCached(viewTmp, R.id.text_contact_dis);
        tv_position = ViewHolderUtils.findViewCached(viewTmp, R.id.text_contact_position);

        layoutLine = ViewHolderUtils.findViewCached(viewTmp, R.id.layout_line);
        layoutLineEx = ViewHolderUtils.findViewCached(viewTmp, R.id.layout_line_ex);

        //2.选人模式
        if (pickerCallback != null) {
            layoutLine.setVisibility(View.VISIBLE);
            layoutLineEx.setVisibility(View.GONE);
            check.setVisibility(View.VISIBLE);
            // The contact's account is the key the picker selection uses for this check box.
            PickerIntents.bindCheckBox(pickerCallback, check, user.getUserAccount());
        } else {
            layoutLine.setVisibility(View.GONE);
            layoutLineEx.setVisibility(View.VISIBLE);
            check.setVisibility(View.GONE);
            check.setChecked(false);
            check.setEnabled(false);
            // From here on layoutLine names the divider actually in use, so the section and
            // bottom-line steps below touch only that one while the other stays hidden.
            layoutLine = layoutLineEx;
        }

        //3.显示首字母
        if (showSection) {
            catalog.setVisibility(View.VISIBLE);
            // A section header replaces the divider: with showSection true the line is hidden even
            // when showBottomLine is also true.
            layoutLine.setVisibility(View.GONE);
            catalog.setText(user.getFirstLetterNotNull());
        } else {
            catalog.setVisibility(View.GONE);
            //判断是否显示下划线
            if (showBottomLine) {
                layoutLine.setVisibility(View.VISIBLE);
            } else {
                layoutLine.setVisibility(View.GONE);
            }
        }


        layoutUser.setVisibility(View.VISIBLE);
        textContactName.setText(user.getUserName());
        textContactDis.setText(user.getDisplayOrganName());
        // The position line depends on an app setting read on each bind, so a change to the
        // setting shows up as rows are rebound.
        if(AppSettings.isShowContactPosition(context)){
            tv_position.setVisibility(View.VISIBLE);
            tv_position.setText(user.getDisplayPositionName());
        }else{
            tv_position.setVisibility(View.GONE);
        }

        ImageFillUtils.fillImUser(context, imageContactHead, user);

        return viewTmp;
    }


}
