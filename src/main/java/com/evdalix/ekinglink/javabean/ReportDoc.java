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
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 信访文件
 */

@Table(name="ReportDocBean")
public class ReportDoc extends TodoItemRenderer {
    public static final String REPORTDOCSCHEDULE_CHANGE_TAG = "onReportDocSchedule";
    /**
     * Used as the sender account in toScheduleBean.
     */
    public static final String REPORTDOCACCOUNT = "REPORTDOCACCOUNT";

    /**
     * Primary key with autoGen false, so the id must be set before the object is saved.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "secName")
    private String secName;
    @Column(name = "title")
    private String title;
    @Column(name = "fileName")
    private String fileName;
    @Column(name = "reporterCName")
    private String reporterCName;
    /**
     * Time in milliseconds, passed to DateUtils.formatMillis for the row and copied as the
     * schedule send time.
     */
    @Column(name = "reportTime")
    private long reportTime;

    /* [ start ] 跳转 doc 详情所需的参数 */
    @Column(name = "fileType")
    private String fileType;
    @Column(name = "bigFileType")
    private String bigFileType;
    @Column(name = "commonPartId")
    private String commonPartId;
    @Column(name = "reportId")
    private String reportId;
    @Column(name = "reportNodeId")
    private String reportNodeId;
    @Column(name = "reportyNodeType")
    private String reportyNodeType;
    @Column(name = "endYear")
    private String endYear;
    @Column(name = "approvalId")
    private String approvalId;
    /* [ end ]  */

    @Column(name = "appID")
    private String appID;
    @Column(name = "pageURL")
    private String pageURL;
    @Column(name = "pagePara")
    private String pagePara;
    @Column(name = "sortIndex")
    private int sortIndex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSecName() {
        return secName;
    }

    public void setSecName(String secName) {
        this.secName = secName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getReporterCName() {
        return reporterCName;
    }

    public void setReporterCName(String reporterCName) {
        this.reporterCName = reporterCName;
    }

    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getBigFileType() {
        return bigFileType;
    }

    public void setBigFileType(String bigFileType) {
        this.bigFileType = bigFileType;
    }

    public String getCommonPartId() {
        return commonPartId;
    }

    public void setCommonPartId(String commonPartId) {
        this.commonPartId = commonPartId;
    }

    public String getApprovalId() {
        return approvalId;
    }

    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    public String getEndYear() {
        return endYear;
    }

    public void setEndYear(String endYear) {
        this.endYear = endYear;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportNodeId() {
        return reportNodeId;
    }

    public void setReportNodeId(String reportNodeId) {
        this.reportNodeId = reportNodeId;
    }

    public String getReportyNodeType() {
        return reportyNodeType;
    }

    public void setReportyNodeType(String reportyNodeType) {
        this.reportyNodeType = reportyNodeType;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getPageURL() {
        return pageURL;
    }

    public void setPageURL(String pageURL) {
        this.pageURL = pageURL;
    }

    public String getPagePara() {
        return pagePara;
    }

    public void setPagePara(String pagePara) {
        this.pagePara = pagePara;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * 显示类型名称，为空时使用默认名称
     */
    public String getDocTypeName() {

        // An empty or null bigFileType falls back to the fixed label "抄报". The result is the text
        // drawn in the row avatar.
        if (!TextUtils.isEmpty(bigFileType)) {
            return bigFileType;
        }

        // 默认
        return "抄报";

    }

    @Override
    public String getAppID() {
        // An empty stored app id falls back to a fixed id string, which toScheduleBean also
        // receives as the module id.
        if (!TextUtils.isEmpty(this.appID)) {
            return this.appID;
        } else {
            return "b9d6f02a-0de6-4c3a-8fa7-9a741d10f84d";
        }
    }

    @Override
    public String getStartPath() {
        // Without a stored page URL, the default detail page path is returned.
        if (!TextUtils.isEmpty(this.pageURL)) {
            return this.pageURL;
        } else {
            return "www/docSearch/docSearchDetail.html";
        }
    }

    @Override
    public String getStartParams() {
        // A stored pagePara is returned as is; otherwise a JSON object is built from the document
        // fields. Some keys differ from the field names: fileName is sent as docType and endYear
        // as Year. pageFrom is always 3 and loaderId always LOCAL. JSONObject.put with a null
        // value stores nothing, so null fields are left out.
        if (!TextUtils.isEmpty(this.pagePara)) {
            return this.pagePara;
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("docID", getCommonPartId());
                jsonObject.put("Year", getEndYear());
                jsonObject.put("docType", getFileName());
                jsonObject.put("fileType", getFileType());
                jsonObject.put("reportId", getReportId());
                jsonObject.put("reportNodeId", getReportNodeId());
                jsonObject.put("pageFrom", 3);
                jsonObject.put("loaderId", "LOCAL");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }


    @Override
    public void showItem(Context mContext, int position /*获取到当前item的position*/, View convertView,String kind/*密级图标仅在 "SecretaryKind" 下显示*/) {
        // Views are fetched by id through ViewHolderUtils.findViewCached on the reused
        // convertView, so the layout must contain all five ids.
        ImageView imageHead = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.image_head);
        TextView textName = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_name);
        TextView textDes = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_des);
        TextView textTime = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_time);
        ImageView iv_speed = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.iv_speed);


        textName.setText(getTitle());
        textTime.setText(DateUtils.formatMillis(getReportTime(), dateFormat));

        // The badge is hidden first because a reused row may still show an earlier item's badge.
        // It becomes visible only when kind equals SecretaryKind, ignoring case, and secName
        // exactly matches one of the three levels, each with its own drawable.
        iv_speed.setVisibility(View.GONE);
        if("SecretaryKind".equalsIgnoreCase(kind)){
            if("秘密".equals(secName)){
                iv_speed.setImageResource(R.drawable.doc_mimi);
                iv_speed.setVisibility(View.VISIBLE);
            }else if("机密".equals(secName)){
                iv_speed.setImageResource(R.drawable.doc_jimi);
                iv_speed.setVisibility(View.VISIBLE);
            }else if("绝密".equals(secName)){
                iv_speed.setImageResource(R.drawable.doc_juemi);
                iv_speed.setVisibility(View.VISIBLE);
            }
        }

        // A CompositionAvatarView gets the doc type name as its text and the title for its colour,
        // and its drawable is cleared. Any other ImageView shows the default contact head.
        if (imageHead instanceof CompositionAvatarView) {
            CompositionAvatarView avatarView = (CompositionAvatarView) imageHead;
            avatarView.setText(getDocTypeName());
            avatarView.setColorText(getTitle());

            imageHead.setImageDrawable(null);
        } else {
            imageHead.setImageResource(R.drawable.main_default_contact_head);
        }
        // This must run after the badge decision. The description gets 52dp of right padding while
        // the badge shows and 0 otherwise, so padding from a previous binding is not kept.
        if(iv_speed.getVisibility() == View.VISIBLE){
            textDes.setPadding(textDes.getPaddingLeft(),textDes.getPaddingTop(), DensityUtil2.dip2px(mContext,52.0F),textDes.getPaddingBottom());
        }else{
            textDes.setPadding(textDes.getPaddingLeft(),textDes.getPaddingTop(), 0,textDes.getPaddingBottom());
        }
        // The prefix comes from a string resource, and string concatenation appends a null
        // reporter name as the text "null".
        textDes.setText(mContext.getString(R.string.str_doc_send_user) + getReporterCName());
    }

    /**
     * The module id comes from getAppID(), so the fallback id is used when appID is empty.
     */
    public ScheduleBean toScheduleBean() {
        ScheduleBean mScheduleBean = new ScheduleBean();
        mScheduleBean.setSenderAccount(REPORTDOCACCOUNT);
        mScheduleBean.setLastItemID(getId());
        mScheduleBean.setModuleID(getAppID());
        mScheduleBean.setSendTime(getReportTime());
        mScheduleBean.setTodoContent(getTitle());
        return  mScheduleBean;

    }
}
