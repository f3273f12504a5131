/*
 * Shows a user's profile, filled first from a locally cached contact when one exists and then from
 * a detail fetched from the server. When the shown user is the signed-in user, it also lets them
 * edit phone, mobile and email and upload a new head image. After any successful save or upload it
 * fetches the detail again, and bindUserDetail repaints the fields from that reload. Most actions
 * depend on the userDetail field being loaded and on the isSelf flag, which is set in loadData and
 * recomputed on every bind. A title button shares a business card and is hidden unless a colleague
 * card URL was obtained; picked contacts receive cards through ContactCardLoader, with progress
 * shown in a loading dialog.
 */
package com.evdalix.ekinglink.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.ImageUploadApi;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.base.BitmapUtils;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.javabean.FeedbackResult;
import com.evdalix.ekinglink.javabean.OptionBean;
import com.evdalix.ekinglink.lightapp.utils.LightAppLauncher;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.request.CardRequest;
import com.evdalix.ekinglink.request.UpdateMyInfoRequest;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.PhotoPicker;
import com.evdalix.ekinglink.util.UserApi2;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.ekinglink.widget.QrCodeDialog;
import com.evdalix.net.callback.MessageListener;
import com.im.cache.UserInfoLoader;
import com.evtavia.javabean.ChatContact;
import com.im.message.ContactCardLoader;
import com.im.message.StringFlagPair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ACT_MyUserDetail extends ACT_Base implements View.OnClickListener {

    public CallHelper callHelper = new CallHelper();
    private ImageView headImage;
    private TextView  userNameText;

    private TextView companyText;
    private TextView deptText;
    private TextView positionText;
    private TextView phoneText;
    private TextView mobileText;
    private TextView emailText;
    private TextView sexText;
    //userAccount
    private TextView accountText;
    //userId
    private TextView employIdText;

    private View headRow;
    private View phoneRow;
    private View mobileRow;
    private View emailRow;
    private View qrCodeRow;

    private EditText        editInput;
    /**
     * Stays null until the server fetch succeeds, so the head image viewer, QR code row and card
     * sharing do nothing before then, and saves fall back to the current session account.
     */
    private EvdalixUserDetail userDetail;
    /**
     * Gates the edit dialogs and the photo picker. loadData sets it from the intent, and each bind
     * recomputes it by comparing accounts with the session.
     */
    private boolean         isSelf      = false;
    private PhotoPicker     photoPicker;
    /**
     * The company values come from the intent and are passed to the display helpers of both the
     * cached contact and the fetched detail.
     */
    private String          companyFullName;
    private String          companyName;
    /**
     * When non-empty, these intent values override the position and level of whichever user is
     * bound; see buildPositionText.
     */
    private String          positionName;
    private String          level;

    /**
     * Holds the card sending in progress. It is set by shareCards and cleared in
     * updateShareProgress once every receiver has finished, so callbacks that arrive later are
     * ignored.
     */
    private ContactCardLoader shareCardTask;

    @Override protected int getContentLayoutId() {
        return R.layout.ui_my_userdetail;
    }

    /**
     * Only finds views here; setTextOrPlaceholder later relies on each text view having a
     * ViewGroup as its parent.
     */
    @Override protected void onContentViewReady(View contentView) {
        EventReporter.reportUserEvent("我的模块");
        setTitle(getString(R.string.title_userinfo));
        headImage = (ImageView) findViewById(R.id.image_userhead);
        mobileText = (TextView) findViewById(R.id.text_mobile_name);
        phoneText = (TextView) findViewById(R.id.text_phone_name);
        emailText = (TextView) findViewById(R.id.text_email_name);

        headRow = findViewById(R.id.layout_row_userhead);
        mobileRow = findViewById(R.id.layout_row_mobile);
        phoneRow = findViewById(R.id.layout_row_phone);
        emailRow = findViewById(R.id.layout_row_email);
        qrCodeRow = findViewById(R.id.layout_row_qrcode);

        userNameText = (TextView) findViewById(R.id.text_user_name);
        companyText = (TextView) findViewById(R.id.text_company_name);
        deptText = (TextView) findViewById(R.id.text_dept_name);
        positionText = (TextView) findViewById(R.id.text_position_name);

        accountText = (TextView) findViewById(R.id.text_user_account);
        sexText = (TextView) findViewById(R.id.text_user_sex);
        employIdText = (TextView) findViewById(R.id.text_employid_name);
    }

    /**
     * The USER_ACCOUNT_KEY extra is dereferenced directly, so callers must supply it.
     * IS_USER_ACCOUNT_KEY defaults to true, which means the extra is compared as an account rather
     * than as a user id.
     */
    @Override protected void loadData() {
        Intent intent = getIntent();
        String userAccount = intent.getStringExtra("USER_ACCOUNT_KEY");
        boolean isAccount = intent.getBooleanExtra("IS_USER_ACCOUNT_KEY", true);
        companyFullName = intent.getStringExtra("COMPANYFULLNAME_KEY");
        companyName = intent.getStringExtra("COMPANYNAME_KEY");
        positionName = intent.getStringExtra("POSITIONNAME_KEY");
        level = intent.getStringExtra("LEVEL_KEY");
        photoPicker = PhotoPicker.getInstance();
        if (isAccount) {
            isSelf = userAccount.equals(UserSession.getCurrentUserAccount());
        } else {
            isSelf = (userAccount.equals(UserSession.getUserId()));
        }

        // A cached contact lets the page show data at once, so the server reload then runs without
        // a loading dialog. Only when nothing is cached does the user see the dialog.
        ChatContact localUser = UserInfoLoader.getInstance().findLocalUser(userAccount);
        if (localUser != null) {
            bindImUser(localUser);
            loadUserDetail(userAccount, false);
        } else {
            loadUserDetail(userAccount, true);
        }
        // The card URL request runs alongside the detail load and is keyed on the session account,
        // not on the account being shown.
        loadColleagueCardUrl();
    }

    @Override protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        headRow.setOnClickListener(this);
        phoneRow.setOnClickListener(this);
        mobileRow.setOnClickListener(this);
        emailRow.setOnClickListener(this);
        // The share button starts visible, and loadColleagueCardUrl hides it again if no card URL
        // can be obtained.
        titleRightText.setText(getString(R.string.msg_sharecard_name_title));
        titleRightText.setVisibility(View.VISIBLE);
        qrCodeRow.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
    }

    private String colleagueCardUrl = "";

    /**
     * Stores the subtitle as the card URL only when the response is non-empty and its parsed title
     * is "0". An empty response, any other title or any onEvent callback hides the share button
     * instead, and shareBusinessCard then returns early because the URL is still empty.
     */
    public void loadColleagueCardUrl() {
        NetRequest.create("GetColleagueCardUrl")
                  .addParam("userAccount", UserSession.getCurrentUserAccount())
                  .executeAsync(this, new MessageListener() {
                      @Override public void onEvent(String event, String tag, String msg) {
                          titleRightText.setVisibility(View.GONE);
                      }

                      @Override public void onMessage(String response) {
                          if (!TextUtils.isEmpty(response)) {
                              CardRequest request = new CardRequest(ACT_MyUserDetail.this, new SoapRequest());
                              request.handleResponse(response);
                              if (request.current != null && request.current.getTitle().equals("0")) {
                                  colleagueCardUrl = request.current.getSubtitle();
                                  return;
                              }
                          }
                          titleRightText.setVisibility(View.GONE);
                      }
                  });
    }

    /**
     * The same showLoading flag decides both showing and dismissing the dialog, so each dismiss pairs
     * with a show. On failure, the fields keep what bindImUser put there.
     */
    private void loadUserDetail(String userAccount, boolean showLoading) {
        if (showLoading) {
            LoadingDialog.show(this, getString(R.string.me_loading));
        }
        UserApi2.fetchUserDetail(this, userAccount, new UserApi2.UserDetailCallback() {
            @Override public void onLoaded(EvdalixUserDetail user) {
                if (showLoading) {
                    LoadingDialog.dismiss();
                }
                userDetail = user;
                bindUserDetail();
            }

            @Override public void onFailed() {
                if (showLoading) {
                    LoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * After the upload, the detail is reloaded without a dialog so that the new face URL is picked
     * up, and the server's option value is shown. Without a loaded detail, the current account is
     * reloaded.
     */
    private void uploadHeadImage(String userId, String imageContent, final String imageFormat) {
        ImageUploadApi.uploadImageWithCallback(this, userId, imageContent, imageFormat, new ImageUploadApi.UploadCallback() {
            @Override public void onUploaded(OptionBean option) {
                //提交数据之后
                loadUserDetail(userDetail != null ? userDetail.getUserAccount() : UserSession.getCurrentUserAccount(), false);
                Toast.makeText(ACT_MyUserDetail.this, option.getValue(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * While the photo picker sheet is open, Back closes only the sheet and leaves the activity
     * open.
     */
    @Override public void onBackPressed() {
        if (photoPicker.dismissSheet()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Binds the cached contact, which carries no email, so the email row always shows the
     * placeholder until the server detail arrives. The department helper here gets only the full
     * company name, unlike the fetched detail's two-argument helper.
     */
    private void bindImUser(final ChatContact user) {
        if (user != null) {
            userNameText.setText(user.getUserName());
            ImageFillUtils.fillImUser(this, headImage, user);
            setTextOrPlaceholder(companyText, user.getDisplayComppany(companyFullName));
            String deptName = user.getDisplayDept(companyFullName);
            setTextOrPlaceholder(deptText, deptName);
            setTextOrPlaceholder(positionText, buildPositionText(user.getPositionName(), null));

            setTextOrPlaceholder(phoneText, user.getPhone());
            setTextOrPlaceholder(mobileText, user.getMobile());
            setTextOrPlaceholder(emailText, "");
            setTextOrPlaceholder(accountText, user.getUserAccount());
            // Any sex value other than "1", including an empty one, is shown as female.
            setTextOrPlaceholder(sexText, getString(user.getSex().equals("1") ? R.string.common_male : R.string.common_female));
            setTextOrPlaceholder(employIdText, user.getUserID());
            isSelf = user.getUserAccount().equals(UserSession.getCurrentUserAccount());
        }
    }

    /**
     * Does the same binding from the fetched detail and overwrites everything bindImUser put in
     * place, including the email and the isSelf flag.
     */
    private void bindUserDetail() {
        if (userDetail != null) {
            userNameText.setText(userDetail.getUserName());
            ImageFillUtils.fillUserDetail(this, headImage, userDetail);
            setTextOrPlaceholder(companyText, userDetail.getDisplayComppany(companyFullName));
            String deptName = userDetail.getDisplayDept(companyFullName, companyName);
            setTextOrPlaceholder(deptText, deptName);
            setTextOrPlaceholder(positionText, getPositionText());

            setTextOrPlaceholder(phoneText, userDetail.getPhone());
            setTextOrPlaceholder(mobileText, userDetail.getMobile());
            setTextOrPlaceholder(emailText, userDetail.getEmail());
            setTextOrPlaceholder(accountText, userDetail.getUserAccount());
            setTextOrPlaceholder(sexText, getString(userDetail.getSex().equals("1") ? R.string.common_male : R.string.common_female));
            setTextOrPlaceholder(employIdText, userDetail.getUserID());
            isSelf = userDetail.getUserAccount().equals(UserSession.getCurrentUserAccount());
            refreshLayout();
        }
    }

    /**
     * A null or empty value shows a fixed placeholder text instead. The parent row is made visible
     * in both branches, so no row is ever hidden here.
     */
    private void setTextOrPlaceholder(TextView textView, String string) {
        ViewGroup holder = (ViewGroup) textView.getParent();

        if (TextUtils.isEmpty(string)) {
            holder.setVisibility(View.VISIBLE);
            textView.setText("无");
        } else {
            holder.setVisibility(View.VISIBLE);
            textView.setText(string);
        }
    }

    private void refreshLayout() {
    }

    private String getPositionText() {
        return buildPositionText(userDetail.getPositionName(), userDetail.getLevel());
    }

    /**
     * If the intent supplied a position name, both arguments are replaced by the intent's name and
     * level, even when the intent's level is null. The level is appended in brackets only when it
     * starts with "M": name "Engineer" with level "M2" gives "Engineer(M2)", with level "P5" it
     * gives "Engineer", and null for both gives an empty string that becomes the placeholder.
     */
    private String buildPositionText(String positionName, String level) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(this.positionName)) {
            positionName = this.positionName;
            level = this.level;
        }
        if (positionName != null) {
            sb.append(positionName);
        }
        if (level != null && level.startsWith("M")) {
            sb.append("(");
            sb.append(level);
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Request codes 901 and 902 follow the same path and differ only in where the image path comes
     * from: 901 resolves it from the returned data Uri, while 902 uses the picker's prepared photo
     * path.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 901 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // 获取图片路径
            String path = photoPicker.resolveImagePath(this, uri);
            String imageContent = null;
            // The format is taken from the last four characters of the path, lowercased, so
            // "/x/a.PNG" gives ".png", while "/x/a.jpeg" gives "jpeg" and is then mapped to
            // ".jpg". Any path shorter than four characters would make substring throw.
            String imageFormat = path.substring(path.length() - 4, path.length()).toLowerCase();
            Bitmap bitmap = photoPicker.decodeBitmap(path);
            final int SIZE = 640;
            // The image is scaled to a 640 by 640 bound and shown at once, before the upload
            // finishes, so the new head appears even while the server call is pending.
            bitmap = BitmapUtils.scaleBitmap(bitmap, SIZE, SIZE);
            headImage.setImageBitmap(bitmap);
            if (!imageFormat.endsWith(".png")) {
                imageFormat = ".jpg";
            }
            imageContent = ImageUtils.bitmapToBase64Format(bitmap, imageFormat);
            // The upload always uses the session user id, regardless of which user is displayed;
            // the headRow click only reaches the picker when isSelf is true.
            uploadHeadImage(UserSession.getUserId(), imageContent, imageFormat);
        } else if (requestCode == 902 && resultCode == Activity.RESULT_OK) {
            String photoPath = photoPicker.preparePhotoPath();
            String imageContent = null;
            String imageFormat = photoPath.substring(photoPath.length() - 4, photoPath.length()).toLowerCase();
            Bitmap bitmap = photoPicker.decodeBitmap(photoPath);
            final int SIZE = 640;
            bitmap = BitmapUtils.scaleBitmap(bitmap, SIZE, SIZE);
            headImage.setImageBitmap(bitmap);
            if (!imageFormat.endsWith(".png")) {
                imageFormat = ".jpg";
            }
            imageContent = ImageUtils.bitmapToBase64Format(bitmap, imageFormat);
            uploadHeadImage(UserSession.getUserId(), imageContent, imageFormat);
        } else if (requestCode == 49157 && resultCode == Activity.RESULT_OK) {
            // The picked items are taken from the PickerIntents holder rather than read from the
            // result Intent, and each one becomes a card receiver.
            List<PickerIntents.PickerItem> items = PickerIntents.takePickedItems();
            shareCards(items);
        }
    }

    /**
     * Each click is matched by view identity against the stored rows, so a view not listed here
     * does nothing.
     */
    @Override public void onClick(View view) {
        if (view == phoneRow) {
            if (isSelf) {
                // The three edit dialogs share the editInput field. initWindow must assign it
                // before onLeftClick reads it, and the input is prefilled with whatever the text
                // view shows, which can be the placeholder text.
                final CommonDialog dialog = new CommonDialog(this, getString(R.string.title_edit_phone), "");

                dialog.setCustomView(R.layout.view_edit, new CommonDialog.WindowInitializer() {
                    @Override public void initWindow(Window window) {
                        editInput = (EditText) window.findViewById(R.id.edit_view_dialog_input);
                        String phone = phoneText.getText().toString();
                        editInput.setText(phone);
                        editInput.setSelection(phone.length());
                        editInput.setHint(getString(R.string.hint_edit_phone));
                    }
                });
                dialog.setDialogHeight((int) getResources().getDimension(R.dimen.userdetail_edit_dialog_height));
                dialog.setBottomLineVisible(false);
                dialog.setOnButtonsClick(new CommonDialog.DialogButtonListener() {
                    // The middle button only closes the dialog; saving happens in onLeftClick.
                    @Override public void onMiddleClick() {
                        dialog.dismiss();
                    }

                    @Override public void onLeftClick() {
                        try {
                            dialog.dismiss();
                            String newPhone = editInput.getText().toString();
                            // The label is updated before the server replies. A successful save
                            // then reloads the detail and overwrites it with the server value,
                            // while a failure leaves the edited text showing together with a
                            // failure toast.
                            phoneText.setText(newPhone);
                            // The argument order is account, mobile, phone, email, so this call
                            // passes the new value only in the phone slot and null for the fields
                            // that stay unchanged.
                            saveUserInfo(userDetail != null ? userDetail.getUserAccount() : UserSession.getCurrentUserAccount(), null, newPhone, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (view == mobileRow) {
            if (isSelf) {
                final CommonDialog dialog = new CommonDialog(this, getString(R.string.title_edit_mobile), "");
                dialog.setCustomView(R.layout.view_edit, new CommonDialog.WindowInitializer() {
                    @Override public void initWindow(Window window) {
                        editInput = (EditText) window.findViewById(R.id.edit_view_dialog_input);
                        String mobile = mobileText.getText().toString();
                        editInput.setText(mobile);
                        editInput.setSelection(mobile.length());
                        editInput.setHint(getString(R.string.hint_edit_mobile));
                    }
                });
                dialog.setDialogHeight((int) getResources().getDimension(R.dimen.userdetail_edit_dialog_height));
                dialog.setBottomLineVisible(false);
                dialog.setOnButtonsClick(new CommonDialog.DialogButtonListener() {
                    @Override public void onMiddleClick() {
                        dialog.dismiss();
                    }

                    @Override public void onLeftClick() {
                        try {
                            dialog.dismiss();
                            String newMobile = editInput.getText().toString();
                            mobileText.setText(newMobile);
                            // Here the new value goes in the mobile slot, the second argument,
                            // with phone and email left null.
                            saveUserInfo(userDetail != null ? userDetail.getUserAccount() : UserSession.getCurrentUserAccount(), newMobile, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (view == emailRow) {
            if (isSelf) {
                final CommonDialog dialog = new CommonDialog(this, getString(R.string.title_edit_email), "");
                dialog.setCustomView(R.layout.view_edit, new CommonDialog.WindowInitializer() {
                    @Override public void initWindow(Window window) {
                        editInput = (EditText) window.findViewById(R.id.edit_view_dialog_input);
                        String email = emailText.getText().toString();
                        editInput.setText(email);
                        editInput.setSelection(email.length());
                        editInput.setHint(getString(R.string.hint_edit_email));
                    }
                });
                dialog.setDialogHeight((int) getResources().getDimension(R.dimen.userdetail_edit_dialog_height));
                dialog.setBottomLineVisible(false);
                dialog.setOnButtonsClick(new CommonDialog.DialogButtonListener() {
                    @Override public void onMiddleClick() {
                        dialog.dismiss();
                    }

                    @Override public void onLeftClick() {
                        try {
                            dialog.dismiss();
                            String newEmail = editInput.getText().toString();
                            emailText.setText(newEmail);
                            // Here the new value goes in the email slot, the last argument, with
                            // mobile and phone left null.
                            saveUserInfo(userDetail != null ? userDetail.getUserAccount() : UserSession.getCurrentUserAccount(), null, null, newEmail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (view == headImage) {
            // Opens the image viewer at index 0 with one big URL and one original URL derived from
            // the same face URL, and only when a face URL is known. Viewing the image does not
            // require isSelf.
            if (userDetail != null && !TextUtils.isEmpty(userDetail.getFaceUrl())) {
                LifecycleTracker.reportEvent("更换头像", "");
                ArrayList<String> originalUrls = new ArrayList<String>();
                originalUrls.add(ImageUtils.toOriginalUrl(userDetail.getFaceUrl()));

                ArrayList<String> bigUrls = new ArrayList<String>();
                bigUrls.add(ImageUtils.toBigUrl(userDetail.getFaceUrl()));
                ActivityNavigator.openImageViewer(this, bigUrls, originalUrls, 0);
            }

        } else if (view == headRow) {
            // Anyone can view the head image, but only the signed-in user can replace it. The
            // picker result comes back through onActivityResult.
            if (isSelf) {
                photoPicker.showPicker(this);
            }
        } else if (view == titleRightText) {
            LifecycleTracker.reportEvent("名片分享", "");
            shareBusinessCard();
        } else if (view == titleLeftLayout) {
            onBackPressed();
        } else if (view == qrCodeRow && userDetail != null) {
            new QrCodeDialog(this, userDetail).show();
        }
    }

    /**
     * 册辑用户信息
     *
     * @param phone       null不更改
     * @param email       null不更改
     */
    public void saveUserInfo(String userAccount, String mobile, String phone, String email) {

        // Only a success whose IsAddOK equals "true" reloads the detail and reports success. Any
        // other value, a failure or an error shows the failure toast. The reload uses the loaded
        // detail's account, or the current account when no detail is loaded, not the userAccount
        // argument.
        SoapRequestTask soapRequestTask = new SoapRequestTask(this, new SoapRequestTask.RequestListener() {
            @Override public void onSuccess(ApiRequest request) {
                if (request instanceof UpdateMyInfoRequest) {
                    UpdateMyInfoRequest mecoRequest = (UpdateMyInfoRequest) request;
                    // The result is cast to FeedbackResult, and its IsAddOK text is compared
                    // against "true" exactly.
                    if (((FeedbackResult) mecoRequest.getResult()).IsAddOK.equals("true")) {
                        loadUserDetail(userDetail != null ? userDetail.getUserAccount() : UserSession.getCurrentUserAccount(), false);
                        ToastHelper.getInstance().show(getString(R.string.edit_userinfo_success));
                    } else {
                        ToastHelper.getInstance().show(getString(R.string.edit_userinfo_fail));
                    }
                }
            }

            @Override public void onFailure() {
                ToastHelper.getInstance().show(getString(R.string.edit_userinfo_fail));
            }

            @Override public void onError() {
                ToastHelper.getInstance().show(getString(R.string.edit_userinfo_fail));
            }
        });
        soapRequestTask.start(new UpdateMyInfoRequest(this, userAccount, mobile, phone, email));
    }

    /**
     * The event is reported even when sharing cannot go ahead. Sharing needs both the fetched
     * detail and a non-empty card URL, and passes the shown account together with its encrypted
     * form as JSON to the light app page.
     */
    private void shareBusinessCard() {
        EventReporter.reportUserEvent("用户详情-名片分享");
        if (userDetail == null || TextUtils.isEmpty(colleagueCardUrl)) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("shareAccount", userDetail.getUserAccount());
            object.put("i", userDetail.getEncrypted_Account());
            LightAppLauncher.openUrl(this, "http://card.example/Mobile/CardInfo/businessCardShare.html", object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must only be reached after userDetail is loaded, because the loader's id is read from it. An
     * empty or null item list does nothing.
     */
    private void shareCards(final List<PickerIntents.PickerItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        ContactCardLoader.CardLoadCallback callback = new ContactCardLoader.CardLoadCallback() {
            // A single receiver gets no progress dialog on start; the dialog appears only from
            // updateShareProgress, and the first callback for one receiver already finishes it.
            boolean multiple = items.size() > 1;

            // Both the result and the error callbacks funnel into updateShareProgress on the UI
            // thread, which then works out the overall outcome from the loader's own counters.
            @Override public void onResult(String result) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        updateShareProgress();
                    }
                });
            }

            @Override public void onStart() {
                if (multiple) {
                    LoadingDialog.showOnMainThread(ACT_MyUserDetail.this, getString(R.string.msg_sharecard_begining), false);
                }
            }

            @Override public void onError(String flag, String msg) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        updateShareProgress();
                    }
                });
            }
        };
        shareCardTask = new ContactCardLoader().setId(userDetail.getUserAccount()).setCallback(callback);
        List<StringFlagPair> fromUsers = new ArrayList<>();
        for (PickerIntents.PickerItem item : items) {
            // Each receiver keeps its id together with a flag that marks whether the picked item
            // is a group, so groups and single users can both be sent the card.
            StringFlagPair pair = new StringFlagPair(item.getId(), PickerIntents.isGroupItem(item));
            fromUsers.add(pair);
        }
        shareCardTask.setReceivers(fromUsers);
        shareCardTask.load();
    }

    /**
     * Runs once per finished receiver. While receivers are still pending it updates the dialog
     * with finished and total counts, for example 2 and 5. When all are done it dismisses the
     * dialog and shows one of three toasts: all succeeded, all failed, or a mix.
     */
    private void updateShareProgress() {
        if (shareCardTask == null) {
            return;
        }
        if (shareCardTask.isAllFinished()) {
            LoadingDialog.dismiss();
            if (shareCardTask.isAllSucceeded()) {
                ToastHelper.getInstance().show(getString(R.string.msg_sharecard_success));
            } else if (shareCardTask.isAllFailed()) {
                ToastHelper.getInstance().show(getString(R.string.msg_sharecard_fail));
            } else {
                ToastHelper.getInstance().show(getString(R.string.msg_sharecard_some_finish));
            }
            // Clearing the task makes any later callback return at the null check instead of
            // showing a fresh progress dialog.
            shareCardTask = null;
        } else {
            LoadingDialog.showDialog(this, getString(R.string.msg_sharecard_begining_num, shareCardTask.getFinishedCount(), shareCardTask.getTotalCount()));
        }
    }
}
