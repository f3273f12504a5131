package com.evdalix.ekinglink.javabean;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待阅文件 (reply element ArchToDoData of GetNoteDoc_GetPages)
 */
public class NoteDocBean extends TodoItemRenderer {
    /**
     * Sender account of the schedule entry built by toScheduleBean.
     */
    public static final String NOTEDOCACCOUNT = "NOTEDOCACCOUNT";

    private String id;
    private String strArchID;
    private String noteId;
    private String strArchTitle;
    private long cndSendTime;
    private String cnvcSpeedName;
    private String fileType;
    private String cnvcSecName;
    private String appID;
    private String pageURL;
    private String pagePara;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStrArchID() {
        return strArchID;
    }

    public void setStrArchID(String strArchID) {
        this.strArchID = strArchID;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getStrArchTitle() {
        return strArchTitle;
    }

    public void setStrArchTitle(String strArchTitle) {
        this.strArchTitle = strArchTitle;
    }

    public long getCndSendTime() {
        return cndSendTime;
    }

    public void setCndSendTime(long cndSendTime) {
        this.cndSendTime = cndSendTime;
    }

    public void setCnvcSpeedName(String cnvcSpeedName) {
        this.cnvcSpeedName = cnvcSpeedName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setCnvcSecName(String cnvcSecName) {
        this.cnvcSecName = cnvcSecName;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setPageURL(String pageURL) {
        this.pageURL = pageURL;
    }

    public void setPagePara(String pagePara) {
        this.pagePara = pagePara;
    }

    @Override
    public String getAppID() {
        return appID;
    }

    @Override
    public String getStartPath() {
        return pageURL;
    }

    /**
     * A non-empty pagePara is passed through; otherwise the note is described by its ids.
     */
    @Override
    public String getStartParams() {
        if (!TextUtils.isEmpty(this.pagePara)) {
            return this.pagePara;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("docID", strArchID);
            jsonObject.put("noteId", noteId);
            jsonObject.put("fileType", fileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same row as the other to-do documents: title, send time, urgency badge (or secrecy badge in
     * "SecretaryKind"), type avatar.
     */
    @Override
    public void showItem(Context mContext, int position, View convertView, String kind) {
        ImageView imageHead = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.image_head);
        TextView textName = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_name);
        TextView textDes = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_des);
        TextView textTime = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_time);
        ImageView ivSpeed = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.iv_speed);

        textName.setText(strArchTitle);
        textTime.setText(DateUtils.formatMillis(cndSendTime, dateFormat));

        ivSpeed.setVisibility(View.GONE);
        if ("SecretaryKind".equalsIgnoreCase(kind)) {
            if ("秘密".equals(cnvcSecName)) {
                ivSpeed.setImageResource(R.drawable.doc_mimi);
                ivSpeed.setVisibility(View.VISIBLE);
            } else if ("机密".equals(cnvcSecName)) {
                ivSpeed.setImageResource(R.drawable.doc_jimi);
                ivSpeed.setVisibility(View.VISIBLE);
            } else if ("绝密".equals(cnvcSecName)) {
                ivSpeed.setImageResource(R.drawable.doc_juemi);
                ivSpeed.setVisibility(View.VISIBLE);
            }
        } else if ("特急".equals(cnvcSpeedName)) {
            ivSpeed.setImageResource(R.drawable.doc_teji);
            ivSpeed.setVisibility(View.VISIBLE);
        } else if ("急件".equals(cnvcSpeedName)) {
            ivSpeed.setImageResource(R.drawable.doc_jijian);
            ivSpeed.setVisibility(View.VISIBLE);
        }

        if (imageHead instanceof CompositionAvatarView) {
            CompositionAvatarView avatarView = (CompositionAvatarView) imageHead;
            avatarView.setText(TextUtils.isEmpty(fileType) ? "待阅" : fileType);
            avatarView.setColorText(strArchTitle);
            imageHead.setImageDrawable(null);
        } else {
            imageHead.setImageResource(R.drawable.main_default_contact_head);
        }
        if (ivSpeed.getVisibility() == View.VISIBLE) {
            textDes.setPadding(textDes.getPaddingLeft(), textDes.getPaddingTop(), DensityUtil2.dip2px(mContext, 52.0F), textDes.getPaddingBottom());
        } else {
            textDes.setPadding(textDes.getPaddingLeft(), textDes.getPaddingTop(), 0, textDes.getPaddingBottom());
        }
        textDes.setText(TextUtils.isEmpty(cnvcSecName) ? "" : cnvcSecName);
    }

    /**
     * Schedule entry for the to-do message list, marked with NOTEDOCACCOUNT.
     */
    public ScheduleBean toScheduleBean() {
        ScheduleBean mScheduleBean = new ScheduleBean();
        mScheduleBean.setSenderAccount(NOTEDOCACCOUNT);
        mScheduleBean.setLastItemID(getId());
        mScheduleBean.setModuleID(getAppID());
        mScheduleBean.setSendTime(getCndSendTime());
        mScheduleBean.setTodoContent(getStrArchTitle());
        return mScheduleBean;
    }
}
