/*
 * Binds a recent-contact entry, held in an AccountLoader<LastContact>, into a row of
 * item_sort_listview with no section header. After the selection and divider setup, the entry
 * decides the path. Contact type 1 is resolved at once through getOrCreatePhoneUser. Any other
 * type is resolved through the loader, whose callbacks write the name, organisation, position and
 * avatar into the row they are given.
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
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.util.AppSettings;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.LastContact;

public class SortedContactItemBinder {

    /**
     * Fixed at construction; decides for every row whether the check box shows and which divider
     * is in use.
     */
    private boolean selectable = false;

    public SortedContactItemBinder(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * checked matters only when selectable is true; imLoader supplies the entry and is also the
     * loader used for entries that are not type 1.
     */
    public View getView(final Context context, View view, final AccountLoader<LastContact> imLoader, boolean checked, boolean showBottomLine) {

        //预先定义全部要用的控件...
        View viewTmp = null;
        TextView catalog;//区字母
        CheckBox selectedCheck;

        viewTmp = view;
        if (viewTmp == null) {
            viewTmp = LayoutInflater.from(context).inflate(R.layout.item_sort_listview, null);
        }


        //1.绑定各个控件...
        selectedCheck = ViewHolderUtils.findViewCached(viewTmp, R.id.selected_check);
        catalog = ViewHolderUtils.findViewCached(viewTmp, R.id.text_catalog);
        View layoutUser = ViewHolderUtils.findViewCached(viewTmp, R.id.layout_user);

        View layoutLine = ViewHolderUtils.findViewCached(viewTmp, R.id.layout_line);
        View layoutLineEx = ViewHolderUtils.findViewCached(viewTmp, R.id.layout_line_ex);

        //2.选人模式
        if (selectable) {
            selectedCheck.setVisibility(View.VISIBLE);
            layoutLine.setVisibility(View.VISIBLE);
            layoutLineEx.setVisibility(View.GONE);
            // In selectable mode the check box shows the checked flag.
            selectedCheck.setChecked(checked);
        } else {
            selectedCheck.setVisibility(View.GONE);
            layoutLine.setVisibility(View.GONE);
            layoutLineEx.setVisibility(View.VISIBLE);
            // Outside selectable mode the extended divider takes over for the bottom-line step;
            // the check box is hidden, but its checked state is not changed.
            layoutLine = layoutLineEx;
        }

        //3.显示首字母
        catalog.setVisibility(View.GONE);
        //判断是否显示下划线
        if (showBottomLine) {
            layoutLine.setVisibility(View.VISIBLE);
        } else {
            layoutLine.setVisibility(View.GONE);
        }


        layoutUser.setVisibility(View.VISIBLE);
        LastContact lastContact = imLoader.getData();
        // With no entry, only the check box, dividers, catalog and user layout have been set when
        // the row is returned.
        if (lastContact == null) {
            return viewTmp;
        }
        // Type 1 entries are resolved through getOrCreatePhoneUser and filled here without the
        // loader; all other types go through the loader below.
        if(lastContact.getContactType()== 1) {

            ImageView headView = ViewHolderUtils.findViewCached(viewTmp, R.id.image_contact_head);
            TextView nameView = ViewHolderUtils.findViewCached(viewTmp, R.id.text_contact_name);
            TextView disView = ViewHolderUtils.findViewCached(viewTmp, R.id.text_contact_dis);
            TextView positionView = ViewHolderUtils.findViewCached(viewTmp,R.id.text_contact_position);
            // The position line is not shown on this path.
            positionView.setVisibility(View.GONE);
            ContactItem contactViewModel = lastContact.getOrCreatePhoneUser(context);
            // Without a contact model, the entry's own name is the title and its account is the
            // second line unless the two are equal; a name of Ann with account ann01 gives two
            // lines, while a name equal to the account gives one.
            if (contactViewModel == null) {
                nameView.setText(lastContact.getUserName());
                if (lastContact.getUserAccount().equals(lastContact.getUserName()))
                    disView.setVisibility(View.GONE);
                else {
                    disView.setVisibility(View.VISIBLE);
                    disView.setText(lastContact.getUserAccount());
                }
                // Without a model the default head image is shown.
                headView.setImageResource(R.drawable.main_default_contact_head);
            } else {
                // An empty model name falls back to the account as the title with no second line;
                // otherwise the account is the second line only when it is non-empty and differs
                // from the model name.
                if (TextUtils.isEmpty(contactViewModel.getUserName())) {
                    nameView.setText(lastContact.getUserAccount());
                    disView.setVisibility(View.GONE);
                } else {
                    nameView.setText(contactViewModel.getUserName());
                    if (!TextUtils.isEmpty(lastContact.getUserAccount()) && !lastContact.getUserAccount().equals(contactViewModel.getUserName())) {
                        disView.setVisibility(View.VISIBLE);
                        disView.setText(lastContact.getUserAccount());
                    } else {
                        disView.setVisibility(View.GONE);
                    }
                }

                ImageFillUtils.fillUserAvatar(context, headView, contactViewModel);
            }
        }
        else{
            // The loader is handed this row before loading, and both callbacks look up child views
            // from the view they receive rather than from viewTmp.
            imLoader.setView(viewTmp);
            imLoader.load(new AccountLoader.LoadCallback<LastContact>() {
                // For a resolved contact, the second line is made visible and filled with the
                // organisation, the position follows the app setting, and the avatar is filled
                // only if the head view exists.
                @Override
                public void onLoaded(ChatContact contact, View view, LastContact lastContact) {
                    if(view!=null){
                        ImageView headView = ViewHolderUtils.findViewCached(view, R.id.image_contact_head);
                        TextView nameView = ViewHolderUtils.findViewCached(view, R.id.text_contact_name);
                        TextView disView = ViewHolderUtils.findViewCached(view, R.id.text_contact_dis);
                        TextView positionView = ViewHolderUtils.findViewCached(view,R.id.text_contact_position);
                        disView.setVisibility(View.VISIBLE);
                        nameView.setText(contact.getUserName());
                        disView.setText(contact.getDisplayOrganName());
                        if(AppSettings.isShowContactPosition(context)){
                            positionView.setVisibility(View.VISIBLE);
                            positionView.setText(contact.getDisplayPositionName());
                        }else{
                            positionView.setVisibility(View.GONE);
                        }
                        if(headView!=null)
                            ImageFillUtils.fillImUser(context, headView, contact);

                    }
                }

                // While pending, the account fills both the name and the second line, the head
                // shows the default image, and the position line is made visible but left empty.
                @Override
                public void onPending(String account, View view, LastContact lastContact) {
                    if(view!=null){
                        ImageView headView = ViewHolderUtils.findViewCached(view, R.id.image_contact_head);
                        TextView nameView = ViewHolderUtils.findViewCached(view, R.id.text_contact_name);
                        TextView disView = ViewHolderUtils.findViewCached(view, R.id.text_contact_dis);
                        TextView positionView = ViewHolderUtils.findViewCached(view,R.id.text_contact_position);
                        nameView.setText(account);
                        headView.setImageResource(R.drawable.main_default_contact_head);
                        disView.setVisibility(View.VISIBLE);
                        disView.setText(account);
                        positionView.setVisibility(View.VISIBLE);
                        positionView.setText("");
                    }
                }
            });
        }

        return viewTmp;
    }


}
