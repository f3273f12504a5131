/*
 * Persists one chat attachment as a row of the im_attachment table and converts to and from
 * ChatAttachmentData, the in-message form. Scalar fields map one-to-one to columns, keyed by
 * AttachmentID; the image list is not a column and is stored only as JSON text. The list and the
 * JSON are kept in step lazily: getZJPTImages parses the JSON on first use, getZJPTImageJson
 * serialises the list only when no JSON exists, and onPreSave rewrites the JSON from the list, so
 * it has to run after the list changes and before the row is written.
 */
package com.im.javabean.message;

import android.text.TextUtils;

import com.evdalix.ekinglink.base.BaseSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "im_attachment")
public class AttachmentEntity extends BaseSerializable {
    /**
     * AttachmentID is the primary key, so two attachments with the same ID map to the same row.
     */
    @Column(isId = true, name = "AttachmentID")
    private String mAttachmentID;
    @Column(name = "Key")
    private String mKey;
    @Column(name = "AttachmentName")
    private String mAttachmentName;
    @Column(name = "Signature")
    private String mSignature;
    @Column(name = "CompanyCode")
    private String mCompanyCode;
    @Column(name = "FileSize")
    private String mFileSize;
    @Column(name = "KeyID")
    private String mKeyID;
    @Column(name = "LocalFilePath")
    private String mLocalFilePath;
    // 消息ID
    @Column(name = "MsgId")
    private String mMsgId;

    // 图片列表及其JSON形式（仅JSON形式存库）
    @Column(name = "mZJPTImageJson")
    private String mZJPTImageJson;
    /**
     * Null until set or parsed; null together with non-empty JSON means the JSON has not been read
     * yet.
     */
    private List<ImageInfo> mZJPTImages;

    public String getAttachmentID() {
        return mAttachmentID;
    }

    public void setAttachmentID(String attachmentID) {
        this.mAttachmentID = attachmentID;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public String getAttachmentName() {
        return mAttachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.mAttachmentName = attachmentName;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        this.mSignature = signature;
    }

    public String getCompanyCode() {
        return mCompanyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.mCompanyCode = companyCode;
    }

    public String getFileSize() {
        return mFileSize;
    }

    public void setFileSize(String fileSize) {
        this.mFileSize = fileSize;
    }

    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.mLocalFilePath = localFilePath;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public void setMsgId(String msgId) {
        this.mMsgId = msgId;
    }

    public String getKeyID() {
        return mKeyID;
    }

    public void setKeyID(String keyID) {
        this.mKeyID = keyID;
    }

    public String getZJPTImageJson() {
        // Only fills an empty JSON; once JSON exists it is returned as is even if the list has
        // changed since, which is why onPreSave rebuilds it whenever the list is set.
        if (mZJPTImages != null && TextUtils.isEmpty(mZJPTImageJson)) {
            this.mZJPTImageJson = images2Json();
        }
        return mZJPTImageJson;
    }

    public void setZJPTImageJson(String zjptImageJson) {
        this.mZJPTImageJson = zjptImageJson;
    }

    public List<ImageInfo> getZJPTImages() {
        // Parses once: after json2Image the list is non-null and later calls return it without
        // rereading the JSON, so a setZJPTImageJson after the first read does not change what this
        // returns.
        if (mZJPTImages == null && !TextUtils.isEmpty(mZJPTImageJson)) {
            json2Image();
        }
        return mZJPTImages;
    }

    /**
     * Adds the elements to this entity's own list, so later additions or removals on the caller's
     * list are not seen; null or empty input leaves an empty, non-null list. The stored JSON is
     * not touched.
     */
    public void setZJPTImages(List<ImageInfo> images) {
        if (mZJPTImages == null) {
            mZJPTImages = new ArrayList<>();
        } else {
            mZJPTImages.clear();
        }
        if (images != null && images.size() > 0) {
            mZJPTImages.addAll(images);
        }
    }

    private String images2Json() {
        // Each ImageInfo contributes its toJson() value as one array element; a null or empty list
        // yields "[]".
        JSONArray array = new JSONArray();
        if (mZJPTImages != null && mZJPTImages.size() > 0) {
            for (ImageInfo image : mZJPTImages) {
                array.put(image.toJson());
            }
        }
        return array.toString();
    }

    /**
     * Every path leaves mZJPTImages non-null: empty JSON, an empty array and unparseable text all
     * end with an empty list.
     */
    private void json2Image() {
        try {
            if (TextUtils.isEmpty(mZJPTImageJson)) {
                if (mZJPTImages == null) {
                    mZJPTImages = new ArrayList<>();
                } else {
                    mZJPTImages.clear();
                }
            } else {
                JSONArray array = new JSONArray(mZJPTImageJson);
                if (array != null && array.length() > 0) {
                    if (mZJPTImages == null) {
                        mZJPTImages = new ArrayList<>();
                    }
                    mZJPTImages.clear();
                    for (int i = 0; i < array.length(); i++) {
                        // A bad element is skipped instead of aborting the rest; for example an
                        // array of one object followed by the number 5 yields one image, because
                        // getJSONObject(1) throws on the number.
                        try {
                            JSONObject object = array.getJSONObject(i);
                            mZJPTImages.add(new ImageInfo(object));
                        } catch (Exception e) {
                        }
                    }
                } else {
                    if (mZJPTImages == null) {
                        mZJPTImages = new ArrayList<>();
                    } else {
                        mZJPTImages.clear();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mZJPTImages == null) {
                mZJPTImages = new ArrayList<>();
            } else {
                mZJPTImages.clear();
            }
        }
    }

    /**
     * Call before saving. It rebuilds the stored JSON from the current list. An unset list keeps
     * any stored JSON, or is written as "[]" when there is none.
     */
    public void onPreSave() {
        if (mZJPTImages != null || TextUtils.isEmpty(mZJPTImageJson)) {
            this.mZJPTImageJson = images2Json();
        }
    }

    /**
     * Compares the stored JSON, not the image list, so an entity whose list was set but not yet
     * serialised differs from one holding the same images as JSON until onPreSave or
     * getZJPTImageJson fills its JSON.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttachmentEntity that = (AttachmentEntity) o;

        if (mAttachmentID != null ? !mAttachmentID.equals(that.mAttachmentID) : that.mAttachmentID != null)
            return false;
        if (mKey != null ? !mKey.equals(that.mKey) : that.mKey != null) return false;
        if (mAttachmentName != null ? !mAttachmentName.equals(that.mAttachmentName) : that.mAttachmentName != null)
            return false;
        if (mSignature != null ? !mSignature.equals(that.mSignature) : that.mSignature != null)
            return false;
        if (mCompanyCode != null ? !mCompanyCode.equals(that.mCompanyCode) : that.mCompanyCode != null)
            return false;
        if (mFileSize != null ? !mFileSize.equals(that.mFileSize) : that.mFileSize != null)
            return false;
        if (mKeyID != null ? !mKeyID.equals(that.mKeyID) : that.mKeyID != null) return false;
        if (mLocalFilePath != null ? !mLocalFilePath.equals(that.mLocalFilePath) : that.mLocalFilePath != null)
            return false;
        if (mMsgId != null ? !mMsgId.equals(that.mMsgId) : that.mMsgId != null) return false;
        return mZJPTImageJson != null ? mZJPTImageJson.equals(that.mZJPTImageJson) : that.mZJPTImageJson == null;

    }

    /**
     * Hashes the same ten fields that equals compares, so equal entities hash alike.
     */
    @Override
    public int hashCode() {
        int result = mAttachmentID != null ? mAttachmentID.hashCode() : 0;
        result = 31 * result + (mKey != null ? mKey.hashCode() : 0);
        result = 31 * result + (mAttachmentName != null ? mAttachmentName.hashCode() : 0);
        result = 31 * result + (mSignature != null ? mSignature.hashCode() : 0);
        result = 31 * result + (mCompanyCode != null ? mCompanyCode.hashCode() : 0);
        result = 31 * result + (mFileSize != null ? mFileSize.hashCode() : 0);
        result = 31 * result + (mKeyID != null ? mKeyID.hashCode() : 0);
        result = 31 * result + (mLocalFilePath != null ? mLocalFilePath.hashCode() : 0);
        result = 31 * result + (mMsgId != null ? mMsgId.hashCode() : 0);
        result = 31 * result + (mZJPTImageJson != null ? mZJPTImageJson.hashCode() : 0);
        return result;
    }

    public AttachmentEntity() {
    }

    /**
     * attachmentData must be non-null. The images go into the list only; the JSON column stays
     * null until getZJPTImageJson or onPreSave builds it.
     */
    public AttachmentEntity(ChatAttachmentData attachmentData, String msgId) {
        setAttachmentID(attachmentData.getAttachmentId());
        setAttachmentName(attachmentData.getAttachmentName());
        setKey(attachmentData.getKey());
        setSignature(attachmentData.getSignature());
        setCompanyCode(attachmentData.getCompanyCode());
        setFileSize(attachmentData.getFileSize());
        setLocalFilePath(attachmentData.getLocalFilePath());
        setMsgId(msgId);
        setKeyID(attachmentData.getKeyId());
        setZJPTImages(attachmentData.getImages());
    }

    /**
     * getZJPTImages is used instead of the field so that an entity holding only JSON yields its
     * parsed images; setImages on the result adds them to the new object's own list.
     */
    public ChatAttachmentData toChatAttachmentUserData() {
        ChatAttachmentData userData = new ChatAttachmentData();
        userData.setAttachmentId(getAttachmentID());
        userData.setAttachmentName(getAttachmentName());
        userData.setKey(getKey());
        userData.setSignature(getSignature());
        userData.setCompanyCode(getCompanyCode());
        userData.setFileSize(getFileSize());
        userData.setLocalFilePath(getLocalFilePath());
        userData.setKeyId(getKeyID());
        userData.setImages(getZJPTImages());
        return userData;
    }
}
