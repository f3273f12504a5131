/*
 * Carries a file attachment inside a chat message and converts it between a wire JSON form, a
 * local JSON form and AttachmentEntity. The string constructor hands a parsed object to
 * parseFromJson, which accepts either a full ServerPush "6" envelope, reading from its Param, or a
 * bare attachment object. toJson leaves out the local path and puts the file name under
 * "Attachment"; toLocalJson keeps the path and uses "AttachmentName". Both forms parse back into
 * the same fields because parseFromJson reads either name key.
 */
package com.im.javabean.message;

import android.text.TextUtils;

import com.evdalix.android.ekingutils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附件消息数据（ServerPush 为 "6"），附件信息位于 "Param" 中
 */
public class ChatAttachmentData extends ChatUserData {
    private String attachmentId;  // 服务器附件id
    private String key;
    private String attachmentName;  // 文件名
    private String signature;
    private String companyCode;
    private String fileSize;
    private String keyId;   // "KeyID" 字段的值
    private String localFilePath; // "LocalFilePath" 字段的值
    /**
     * Starts as an empty list and setImages never assigns null, so getImages returns a non-null
     * list; it returns this list itself, not a copy.
     */
    private List<ImageInfo> images = new ArrayList<>();

    public ChatAttachmentData() {
    }

    /**
     * Only JSONException is caught here; other failures are handled inside parseFromJson.
     */
    public ChatAttachmentData(String jsonstring) {
        if (!TextUtils.isEmpty(jsonstring)) {
            JSONObject obj;
            try {
                obj = new JSONObject(jsonstring);
                parseFromJson(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public void setImages(List<ImageInfo> images) {
        if (this.images==null){
            this.images = new ArrayList<>();
        }else {
            this.images.clear();
        }
        if(images!=null&&images.size()>0) {
            this.images.addAll(images);
        }
    }

    /**
     * localFilePath is not compared, so two copies differing only in their local path are equal;
     * hashCode leaves it out as well, keeping the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatAttachmentData that = (ChatAttachmentData) o;

        if (attachmentId != null ? !attachmentId.equals(that.attachmentId) : that.attachmentId != null)
            return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        if (attachmentName != null ? !attachmentName.equals(that.attachmentName) : that.attachmentName != null)
            return false;
        if (signature != null ? !signature.equals(that.signature) : that.signature != null)
            return false;
        if (companyCode != null ? !companyCode.equals(that.companyCode) : that.companyCode != null)
            return false;
        if (fileSize != null ? !fileSize.equals(that.fileSize) : that.fileSize != null)
            return false;
        if (keyId != null ? !keyId.equals(that.keyId) : that.keyId != null) return false;
        return images != null ? images.equals(that.images) : that.images == null;

    }

    @Override
    public int hashCode() {
        int result = attachmentId != null ? attachmentId.hashCode() : 0;
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (attachmentName != null ? attachmentName.hashCode() : 0);
        result = 31 * result + (signature != null ? signature.hashCode() : 0);
        result = 31 * result + (companyCode != null ? companyCode.hashCode() : 0);
        result = 31 * result + (fileSize != null ? fileSize.hashCode() : 0);
        result = 31 * result + (keyId != null ? keyId.hashCode() : 0);
        result = 31 * result + (images != null ? images.hashCode() : 0);
        return result;
    }

    private void parseFromJson(JSONObject obj) {
        if (obj != null) {
            // 非 ServerPush "6" 的消息，直接从顶层对象读取附件信息
            JSONObject param = obj;
            // Only an envelope supplies this fallback ID; for a bare object it stays empty.
            String key = "";
            try {
                if (obj.has("ServerPush") && "6".equals(obj.optString("ServerPush"))) {
                    key = obj.optString("OperateParam");
                    // If the envelope has no Param object, param becomes null, the next block
                    // throws on first use and is caught, and no field is set.
                    param = obj.optJSONObject("Param");
                }
            } catch (Exception e) {
            }
            try {
                setAttachmentId(param.optString("AttachmentID"));
                // Example: an envelope with OperateParam "abc" and a Param lacking AttachmentID
                // yields attachment ID "abc".
                if (TextUtils.isEmpty(getAttachmentId())) {
                    setAttachmentId(key);
                }
                setKey(param.optString("Key"));

                /**
                 * 文件名可能通过“Attachment”或“AttachmentName”字段传递
                 */
                String attachmentName;
                // isNull is true both when "Attachment" is absent and when it holds JSON null, so
                // either case falls back to "AttachmentName"; a present "Attachment", even an
                // empty one, wins.
                if (!param.isNull("Attachment")) {
                    attachmentName = param.optString("Attachment");
                } else {
                    attachmentName = param.optString("AttachmentName");
                }
                setAttachmentName(attachmentName);

                setSignature(param.optString("Signature"));
                setCompanyCode(param.optString("CompanyCode"));
                setFileSize(param.optString("FileSize"));
                setKeyId(param.optString("KeyID"));
                setLocalFilePath(param.optString("LocalFilePath"));

                JSONArray array = param.optJSONArray("Image");
                // A missing, non-array or empty Image value leaves an empty list; otherwise the
                // list is replaced element by element, skipping any element whose ImageInfo
                // construction throws.
                if (array != null && array.length() > 0) {
                    if (images == null) {
                        images = new ArrayList<>();
                    }
                    images.clear();
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject object = array.optJSONObject(i);
                            images.add(new ImageInfo(object));
                        } catch (Exception e) {
                        }
                    }
                } else {
                    if (images != null) {
                        images.clear();
                    } else {
                        setImages(new ArrayList<ImageInfo>());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 包含本地文件路径，文件名使用“AttachmentName”字段
     */
    @Override
    public String toLocalJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ServerPush", "6");
            obj.put("ModuleID", "");
            obj.put("AlertType", "1");
            obj.put("OperateType", "");
            obj.put("OperateParam", "");
            JSONObject param = new JSONObject();
            param.put("AttachmentID", getAttachmentId());
            param.put("Key", getKey());
            param.put("AttachmentName", getAttachmentName());
            param.put("Signature", getSignature());
            param.put("CompanyCode", getCompanyCode());
            param.put("FileSize", getFileSize());
            param.put("KeyID", getKeyId());
            param.put("LocalFilePath", getLocalFilePath());
            // An empty image list still writes an empty "Image" array, which parseFromJson reads
            // back as an empty list.
            JSONArray imageArray = new JSONArray();
            if (images != null && images.size() > 0) {
                for (ImageInfo t : images) {
                    imageArray.put(t.toJson());
                }
            }
            param.put("Image", imageArray);
            obj.put("Param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * 不含本地文件路径，文件名使用“Attachment”字段
     */
    @Override
    public String toJson(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("ServerPush", "6");
            obj.put("ModuleID", "");
            obj.put("AlertType", "1");
            obj.put("OperateType", "");
            obj.put("OperateParam", "");
            JSONObject param = new JSONObject();
            param.put("AttachmentID", getAttachmentId());
            param.put("Key", getKey());
            // Written under "Attachment", which parseFromJson prefers over "AttachmentName" when
            // reading.
            param.put("Attachment", getAttachmentName());
            param.put("Signature", getSignature());
            param.put("CompanyCode", getCompanyCode());
            param.put("FileSize", getFileSize());
            param.put("KeyID", getKeyId());
            JSONArray imageArray = new JSONArray();
            if (images != null && images.size() > 0) {
                for (ImageInfo t : images) {
                    imageArray.put(t.toJson());
                }
            }
            param.put("Image", imageArray);
            obj.put("Param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * 从File中获取这个附件的cache缓存文件路径
     */
    public String getLocalCachePath() {
        // Joins the directory part of localFilePath, up to its last separator, with the name
        // FileUtils returns for that path; an unset path gives "".
        if (!TextUtils.isEmpty(this.localFilePath)) {
            String filename = FileUtils.getFileNameWithoutExtension(this.localFilePath);
            return this.localFilePath.substring(0, localFilePath.lastIndexOf(File.separator)) + File.separator + filename;
        } else {
            return "";
        }
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public boolean isForwardable() {
        return true;
    }

}
