/*
 * Represents a person or organization contact by account and type, and resolves display data for
 * it. Changing the account or type clears the cached user info and contact and reloads them
 * through refresh: type 0 uses the session's own details or an asynchronous user info lookup, and
 * type 1 searches local contacts. Display name, sort letter and sort key prefer loaded user info,
 * then the contact, then fallbacks. bindView fills an avatar and up to three text views from this
 * state. For a person whose info is not loaded yet, it shows placeholders and binds again when the
 * loader returns. Equality and hashing use only the account and contact type.
 */
package com.evdalix.ekinglink.javabean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.util.AppSettings;
import com.evdalix.ekinglink.util.ContactManager;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.phonewidget.PinyinConverter;
import com.evtavia.javabean.ChatContact;
import com.im.cache.UserInfoLoader;

/**
 * 云通信用的通用用户对象
 */
public class EKSuperUser implements Parcelable {

    /**
     * 自定义文本显示接口，返回true表示已自行处理文本
     */
    public interface TextMatcher{
        /**
         * May receive a null view, because bindView passes its textView argument through without
         * checking it.
         */
        boolean matchText(TextView view, String text);
    }

    /** 通信地址 */
    protected String account = "";
    /** 显示名称 */
    protected String displayName = "";
    /** 类型 0-个人 1-组织 */
    protected int contactType = 0;
    /** 是否选中 */
    private boolean selected = false;
    /** 是否加载用户信息，包括头像，姓名 等其他信息 */
    protected boolean autoLoad = true;

    /**
     * Loaded info for a person (type 0). refresh clears it, and an asynchronous callback may fill
     * it later.
     */
    protected ChatContact userInfo;
    /**
     * Local contact for an organization (type 1), found by loadContact and cleared by refresh.
     */
    protected ContactItem contact;

    public boolean isAutoLoad() {
        return autoLoad;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        // Only a changed account triggers a reload. Null is stored as "", so the field is never
        // null for the equals calls made on it.
        if (!this.account.equals(account)) {
            this.account = account == null ? "" : account;
            //更新用户信息
            refresh(MainApplication.getInstance());
        }
    }

    public void setAccountAndType(String account, int contactType) {
        // Reloads once when either the account or the type changed, instead of twice as separate
        // setAccount and setContactType calls would.
        if (!this.account.equals(account) || this.contactType != contactType) {
            this.account = account == null ? "" : account;
            this.contactType = contactType;
            //更新用户信息
            refresh(MainApplication.getInstance());
        }
    }

    /**
     * The name is read live from userInfo or contact, and the stored displayName is only a
     * fallback. setDisplayName therefore has no visible effect while either of them is loaded.
     */
    public String getDisplayName() {
        //优先从userInfo和contact里读
        if (userInfo != null) {
            return userInfo.getUserName();
        } else if (contact != null) {
            return contact.getUserName();
        } else {
            return displayName;
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        if (this.contactType != contactType) {
            this.contactType = contactType;
            //更新用户信息
            refresh(MainApplication.getInstance());
        }
    }

    public ChatContact getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(ChatContact userInfo) {
        this.userInfo = userInfo;
        if (this.userInfo != null) {
            this.displayName = userInfo.getUserName();
        }
    }

    public void refresh(Context context) {
        // Both caches are cleared before loading. With autoLoad false, or type 0 with an empty
        // account, the object keeps neither and shows only displayName. For other users' accounts
        // setUserInfo runs later in the loader callback, so userInfo may still be null when
        // refresh returns.
        contact = null;
        userInfo = null;
        if (autoLoad) {
            if (contactType == 0) {
                if (!TextUtils.isEmpty(this.account)) {
                    if (this.account.equals(UserSession.getCurrentUserAccount())) {
                        //如果是自己，就用UserSession得信息
                        setUserInfo(UserSession.getUserDetail().getChatContact());
                    } else {
                        UserInfoLoader.getInstance().fetchUserInfo(context, this.account, new UserInfoLoader.UserInfoListener() {
                            @Override
                            public void onUserInfoLoaded(ChatContact userInfo) {
                                setUserInfo(userInfo);
                            }
                        });
                    }
                }
            } else {
                loadContact(context);
            }
        }
    }

    public ContactItem getContact() {
        return contact;
    }

    public void setContact(ContactItem contact) {
        this.contact = contact;
        if (this.contact != null) {
            this.displayName = this.contact.getUserName();
        }
    }

    public ContactItem loadContact(Context context) {
        // Searches only when no contact is cached, the type is organization and a context is
        // given: first by account and display name, then by account with an empty name. Otherwise
        // it returns the cached contact field, which may be null.
        if (this.contact == null && getContactType() == 1
                && context != null) {
            // 1. 直接通过号码查询
            ContactItem contact = ContactManager.getInstance().findContact(context, getAccount(), getDisplayName());
            if (contact == null) {// 未找到，尝试使用空名字查询
                contact = ContactManager.getInstance().findContact(context, getAccount(), "");
            }
            setContact(contact);
        }

        return contact;
    }

    public String getSortLetter() {
        if (this.userInfo != null) {
            //优先按userInfo
            return this.userInfo.getFirstLetterNotNull().toUpperCase();
        } else if(this.contact != null){
            //其次才是contact里
            return this.contact.getFirstLetterNotNull().toUpperCase();
        } else {
            // "#" is the sort letter when neither user info nor a contact is loaded.
            return "#";
        }
    }

    public String getSortKey() {
        if (this.userInfo != null) {
            //优先按userInfo
            return this.userInfo.getPinyinListNotNull();
        } else if(this.contact != null){
            //其次才是contact里
            return this.contact.getPinyinListNotNull();
        } else {
            // Without loaded data, the key is built from the account by converting each character
            // to pinyin, uppercasing it and appending "*". Characters whose pinyin is empty are
            // dropped. Example: if the converter returns "zhang" and "san" for two characters, the
            // key is "ZHANG*SAN*".
            String account = getAccount();
            if (TextUtils.isEmpty(account)) {
                return "#";
            } else {
                final int n = account.length();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < n; ++i) {
                    String piy = PinyinConverter.getInstance().toPinyin(account.charAt(i));
                    if (!TextUtils.isEmpty(piy)) {
                        sb.append(piy.toUpperCase() + "*");
                    }
                }
                return sb.toString();
            }
        }
    }

    public String getOrganName() {
        if (userInfo != null) {
            return userInfo.getDisplayOrganName();
        } else {
            return "";
        }
    }

    public String getPositionName() {
        if (userInfo != null) {
            return userInfo.getDisplayPositionName();
        } else {
            return "";
        }
    }

    public void bindView(ImageView imageView) {
        bindView(imageView, null, null, null);
    }

    public void bindView(ImageView imageView, TextView textView) {
        bindView(imageView, textView, null, null);
    }

    public void bindView(ImageView imageView, TextView textView, TextView accountView) {
        bindView(imageView, textView, accountView, null);
    }

    public void bindView(ImageView imageView, TextView textView, TextView accountView, TextView positionView) {
        bindView(imageView, textView, accountView, positionView, null);
    }

    public void bindView(ImageView imageView, TextView textView, TextView accountView, TextView positionView, final TextMatcher textMatcher) {
        String displayName = getDisplayName();
        String account = getAccount();
        // Organization branch: the avatar comes from the contact or a default image, the name
        // falls back to the account when the display name is empty, and the position view is
        // always hidden.
        if (getContactType() == 1) {
            //如果是组织用户
            if (imageView != null) {
                if (this.contact == null) {
                    //没找到联系人
                    imageView.setImageResource(R.drawable.main_default_contact_head);
                } else {
                    ImageFillUtils.fillUserAvatar(MainApplication.getInstance(), imageView, this.contact);
                }
            }
            final String name = TextUtils.isEmpty(displayName) ? account : displayName;
            if (textMatcher == null || !textMatcher.matchText(textView, name)) {
                if (textView != null) {
                    textView.setText(name);
                }
            }
            if (accountView != null) {
                // The account line is hidden when it would repeat the shown text. Example: with an
                // empty display name the name view already shows the account, so the account view
                // is hidden.
                if (TextUtils.isEmpty(displayName) || account.equals(displayName)) {
                    accountView.setVisibility(View.GONE);
                } else {
                    accountView.setVisibility(View.VISIBLE);
                    accountView.setText(account);
                }
            }
            if (positionView != null) {
                positionView.setVisibility(View.GONE);
            }
        } else {
            //如果是个人用户
            if (this.userInfo != null) {
                //已找到用户信息
                if (imageView != null) {
                    ImageFillUtils.fillImUser(MainApplication.getInstance(), imageView, getUserInfo());
                }
                if (textMatcher == null || !textMatcher.matchText(textView, displayName)) {
                    if (textView != null) {
                        textView.setText(displayName);
                    }
                }
                if (accountView != null) {
                    accountView.setVisibility(View.VISIBLE);
                    accountView.setText(getOrganName());
                }
                if (positionView != null) {
                    if (!AppSettings.isShowContactPosition(MainApplication.getInstance())) {
                        positionView.setVisibility(View.GONE);
                    } else {
                        positionView.setVisibility(View.VISIBLE);
                        positionView.setText(getPositionName());
                    }
                }
            } else {
                //没找到用户信息
                if (imageView != null) {
                    // Placeholder avatar built from an empty URL and the display name. The account
                    // and position views stay hidden until the info arrives.
                    ImageFillUtils.fillUrlWithName(MainApplication.getInstance(), imageView, "", getDisplayName());
                }
                if (textMatcher == null || !textMatcher.matchText(textView, displayName)) {
                    if (textView != null) {
                        textView.setText(displayName);
                    }
                }
                if (accountView != null) {
                    accountView.setVisibility(View.GONE);
                }
                if (positionView != null) {
                    positionView.setVisibility(View.GONE);
                }
                // The views travel to the loader as an array and are cast back in onLoaded by
                // index: image, name, account, position. The callback stores the info and calls
                // bindView again, which then takes the loaded-info branch. onPending does nothing.
                AccountLoader<View[]> loader = new AccountLoader<>(MainApplication.getInstance(), this.account, new View[]{imageView, textView, accountView, positionView});
                loader.load(new AccountLoader.LoadCallback<View[]>() {
                    @Override
                    public void onLoaded(ChatContact userInfo, View view, View[] param) {
                        setUserInfo(userInfo);
                        bindView((ImageView) param[0], (TextView) param[1], (TextView) param[2], (TextView)param[3], textMatcher);
                    }

                    @Override
                    public void onPending(String requestAccount, View view, View[] param) {

                    }
                });
            }
        }
    }

    public EKSuperUser() {
    }

    public EKSuperUser(EKSuperUser user) {
        // setAccountAndType triggers a refresh, then the copied user info and contact overwrite
        // what it set. autoLoad is copied last, so that refresh runs with this object's default of
        // true. An asynchronous fetch started by the refresh may later replace userInfo.
        if (user != null) {
            this.setAccountAndType(user.getAccount(), user.getContactType());
            this.setDisplayName(user.getDisplayName());
            this.setUserInfo(user.getUserInfo());
            this.setContact(user.getContact());
            this.setSelected(user.isSelected());
            this.setAutoLoad(user.isAutoLoad());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only type, display name, account and selection are parcelled; user info, contact and
        // autoLoad are not. The order must match the Parcel constructor.
        dest.writeInt(this.contactType);
        dest.writeString(this.displayName);
        dest.writeString(this.account);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected EKSuperUser(Parcel in) {
        // contactType and displayName are restored before setAccount, so the refresh it triggers
        // uses the right type and, for type 1, searches with the name. An empty account matches
        // the initial "" and skips the refresh.
        this.contactType = in.readInt();
        this.displayName = in.readString();
        this.setAccount(in.readString());
        this.selected = in.readByte() != 0;
    }

    public static final Creator<EKSuperUser> CREATOR = new Creator<EKSuperUser>() {
        @Override
        public EKSuperUser createFromParcel(Parcel source) {
            return new EKSuperUser(source);
        }

        @Override
        public EKSuperUser[] newArray(int size) {
            return new EKSuperUser[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Comparing getClass means a subclass instance never equals a base instance, even with the
        // same account and type.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        EKSuperUser user = (EKSuperUser) obj;

        if (contactType != user.contactType) {
            return false;
        }
        return account != null ? account.equals(user.account) : user.account == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, account and contactType; selection, name and loaded data
        // are ignored.
        int result = account != null ? account.hashCode() : 0;
        result = 31 * result + contactType;
        return result;
    }
}
