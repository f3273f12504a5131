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

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="DocTodoBean")
public class DocTodoItem extends TodoItemRenderer {

    public static final String DOCTODO_CHANGE_TAG = "onDocTodoChange";

    /**
     * speedName is compared against these values in showItem: 100 and 10 choose an icon, while 0
     * and any other value show none.
     */
    public static final int TEJI = 100;//特急
    public static final int JIJIAN = 10;//急件
    public static final int PINGJIAN = 0;//平件

    @Column(name="title")
    private String title;

    @Column(name="sendCname")
    private String sendCname;

    @Column(name="sendAccount")
    private String sendAccount;

    @Column(name="sendTime")
    private long sendTime = 0;

    @Column(name="docType")
    private String docType;

    @Column(name="operateType")
    private String operateType;

    @Column(name="url")
    private String url;

    @Column(name="jsonParam")
    private String jsonParam;

    /**
     * Primary key of the table and the only field used by equals and hashCode, so two items with
     * the same id count as the same task.
     */
    @Column(name = "commonPartId",isId = true)
    private String commonPartId;

    /**
     * The DEFAULT 0 column property matches the field initializer, so the database default and a
     * new object's value agree at 0.
     */
    @Column(name = "recallType",property = "DEFAULT 0")
    private int recallType = 0;

    /**
     * Holds TEJI, JIJIAN or PINGJIAN; showItem draws an icon only for the first two, and only when
     * docType is "1" and the row is not in SecretaryKind mode.
     */
    @Column(name = "speedName",property = "DEFAULT 0")
    private int speedName = 0; //处理时限

    @Column(name = "sortIndex")
    private int sortIndex;

    @Column(name = "secName")
    private String secName; //阅件密级

    /**
     * showItem compares this with "Y" exactly, so null, empty or lowercase values all count as not
     * waiting.
     */
    @Column(name = "waitCounterSign")
    private String waitCounterSign; //是否待会签（Y：是）


    public String getCommonPartId() {
        return commonPartId;
    }

    public void setCommonPartId(String id) {
        this.commonPartId = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSendCname() {
        return sendCname;
    }

    public void setSendCname(String sendCname) {
        this.sendCname = sendCname;
    }

    public String getSendAccount() {
        return sendAccount;
    }

    public void setSendAccount(String sendAccount) {
        this.sendAccount = sendAccount;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJsonParam() {
        return jsonParam;
    }

    public void setJsonParam(String jsonParam) {
        this.jsonParam = jsonParam;
    }

    public int getRecallType() {
        return recallType;
    }

    public void setRecallType(int recallType) {
        this.recallType = recallType;
    }

    public int getSpeedName() {
        return speedName;
    }

    public void setSpeedName(int speedName) {
        this.speedName = speedName;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getSecName() {
        return secName;
    }

    public void setSecName(String secName) {
        this.secName = secName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DocTodoItem that = (DocTodoItem) o;
        // Equal when both ids are null or both ids are equal strings; two items whose ids were
        // never set therefore compare equal.
        return !(commonPartId != null ? !commonPartId.equals(that.commonPartId) : that.commonPartId != null);

    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals treating two null ids
        // as equal.
        return commonPartId != null ? commonPartId.hashCode() : 0;
    }

    @Override
    public void showItem(Context context,int position, View convertView, String additTag) {
        // Views come from ViewHolderUtils.findViewCached on a recycled row, so every visual
        // property below is set on each call to overwrite values left by a previous item.
        ImageView imageHead = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.image_head);
        TextView textName = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_name);
        TextView textDes = (TextView)ViewHolderUtils.findViewCached(convertView,R.id.text_des);
        TextView textTime = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_time);
        ImageView ivSpeed = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.iv_speed);

        textName.setText(getTitle());
        textTime.setText(DateUtils.formatMillis(this.getSendTime(),dateFormat));

        int speedName = getSpeedName();
        // Hidden first so the branches below only need to turn it on; without this, a recycled row
        // would keep the previous item's icon.
        ivSpeed.setVisibility(View.GONE);
        // In SecretaryKind mode the icon shows the secrecy level in secName, matched against three
        // exact strings; any other value leaves it hidden. Outside that mode only docType "1" rows
        // can get an urgency icon.
        if("SecretaryKind".equalsIgnoreCase(additTag)){
            if("秘密".equals(secName)){
                ivSpeed.setImageResource(R.drawable.doc_mimi);
                ivSpeed.setVisibility(View.VISIBLE);
            }else if("机密".equals(secName)){
                ivSpeed.setImageResource(R.drawable.doc_jimi);
                ivSpeed.setVisibility(View.VISIBLE);
            }else if("绝密".equals(secName)){
                ivSpeed.setImageResource(R.drawable.doc_juemi);
                ivSpeed.setVisibility(View.VISIBLE);
            }
        }else if(!TextUtils.isEmpty(getDocType())
                && getDocType().equals("1")){//公文：待批
            if(speedName == DocTodoItem.TEJI){//需要控制icon
                ivSpeed.setImageResource(R.drawable.doc_teji);
                ivSpeed.setVisibility(View.VISIBLE);
            }else if(speedName == DocTodoItem.JIJIAN){
                ivSpeed.setImageResource(R.drawable.doc_jijian);
                ivSpeed.setVisibility(View.VISIBLE);
            }
        }

        // A CompositionAvatarView gets the doc type label as its text and a color derived from the
        // title, and its drawable is cleared; a plain ImageView gets the default contact head
        // instead.
        if(imageHead instanceof CompositionAvatarView){
            CompositionAvatarView compositionAvatarView = ((CompositionAvatarView) imageHead);
            compositionAvatarView.setText(context.getString(getDocTypeNameRes()));
            compositionAvatarView.setColorText(getTitle());
            imageHead.setImageDrawable(null);
        }else{
            imageHead.setImageResource(R.drawable.main_default_contact_head);
        }

        //图标可见时为其留出右边距
        if(ivSpeed.getVisibility() == View.VISIBLE){
            // A right padding of 52dp keeps the description clear of the visible icon; the else
            // branch resets it to 0 because recycled rows would otherwise keep the old padding.
            textDes.setPadding(textDes.getPaddingLeft(),textDes.getPaddingTop(), DensityUtil2.dip2px(context,52.0F),textDes.getPaddingBottom());
        }else{
            textDes.setPadding(textDes.getPaddingLeft(),textDes.getPaddingTop(),0,textDes.getPaddingBottom());
        }
        // Example: sender name X with waitCounterSign "Y" gives the sender label, X, four spaces,
        // then the counter-sign label; any other value drops the last part.
        if ("Y".equals(getWaitCounterSign())){
            textDes.setText(context.getString(R.string.str_doc_send_user)
                    + getSendCname() + "    " + context.getString(R.string.str_doc_waitcountersign));
        }else {
            textDes.setText(context.getString(R.string.str_doc_send_user)
                    + getSendCname());
        }
    }

    /**
     * Maps docType to a label resource: "1" gives daipi and "2" gives daifankui, while null,
     * empty, "3" and any unknown code all give daiban.
     */
    public int getDocTypeNameRes(){
        if(TextUtils.isEmpty(docType)){
            return R.string.str_doc_type_daiban;
        }
        if(docType.equals("1")){
            return R.string.str_doc_type_daipi;
        }else if(docType.equals("2")){
            return R.string.str_doc_type_daifankui;
        }else if(docType.equals("3")){
            return R.string.str_doc_type_daiban;
        }else{
            return R.string.str_doc_type_daiban;
        }
    }

    @Override
    public String getStartPath() {
        return getUrl();
    }

    @Override
    public String getStartParams() {
        return getJsonParam();
    }

    @Override
    public String getAppID() {
        // Returns the same constant for every item, whatever the stored fields hold.
        return "YOUR_DOC_APP_ID";
    }

    public String getWaitCounterSign() {
        return waitCounterSign;
    }

    public void setWaitCounterSign(String waitCounterSign) {
        this.waitCounterSign = waitCounterSign;
    }
}
