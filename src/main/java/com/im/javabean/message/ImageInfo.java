/*
 * Holds the metadata of one image as six string fields and converts it to and from a JSONObject
 * whose keys are ImageID, ImageName, ImageSignature, ImageKey, ImageSize and LocalFilePath. The
 * JSON constructor fills the fields through parseJson, and toJson writes them back under the same
 * keys, so a parsed object round-trips. Equality and hashing use five of the fields and leave out
 * localFilePath, so two records that differ only in where the file sits on disk compare equal.
 */
package com.im.javabean.message;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfo implements Serializable {
    private String imageId;
    private String imageName;
    private String imageSignature;
    private String imageKey;
    private String imageSize;
    private String localFilePath;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageSignature() {
        return imageSignature;
    }

    public void setImageSignature(String imageSignature) {
        this.imageSignature = imageSignature;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public ImageInfo() {

    }

    /**
     * A null json leaves every field null, because parseJson skips all work for it.
     */
    public ImageInfo(JSONObject json) {
        parseJson(json);
    }

    /**
     * Each key is read in its own try block, so a failure on one key still lets the others be
     * read. A key that is absent or holds JSON null becomes the empty string. If getString throws,
     * the error is printed and that field keeps its prior value, which is null on a new object.
     */
    private void parseJson(JSONObject json) {
        if (json != null) {
            try {
                if(!json.isNull("ImageID")) {
                    setImageId(json.getString("ImageID"));
                }else{
                    setImageId("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if(!json.isNull("ImageName")) {
                    setImageName(json.getString("ImageName"));
                }else{
                    setImageName("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if(!json.isNull("ImageSignature")) {
                    setImageSignature(json.getString("ImageSignature"));
                }else{
                    setImageSignature("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if(!json.isNull("ImageKey")) {
                    setImageKey(json.getString("ImageKey"));
                }else{
                    setImageKey("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if(!json.isNull("ImageSize")) {
                    setImageSize(json.getString("ImageSize"));
                }else{
                    setImageSize("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if(!json.isNull("LocalFilePath")) {
                    setLocalFilePath(json.getString("LocalFilePath"));
                }else{
                    setLocalFilePath("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null fields are left out, since JSONObject.put drops the key for a null value. For example,
     * a no-arg instance with only imageId set yields just an ImageID entry. Objects built by
     * parseJson hold empty strings instead, so all six keys are written. Any exception is
     * swallowed and the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject imageInfoJson = new JSONObject();

        try {
            imageInfoJson.put("ImageID", imageId);
            imageInfoJson.put("ImageName", imageName);
            imageInfoJson.put("ImageSignature", imageSignature);
            imageInfoJson.put("ImageKey", imageKey);
            imageInfoJson.put("ImageSize", imageSize);
            imageInfoJson.put("LocalFilePath", getLocalFilePath());
        } catch (Exception e) {
        }

        return imageInfoJson;
    }

    /**
     * Compares imageId, imageName, imageSignature, imageKey and imageSize with null-safe checks,
     * where two nulls count as equal. localFilePath is not compared, which matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageInfo imageInfo = (ImageInfo) o;

        if (imageId != null ? !imageId.equals(imageInfo.imageId) : imageInfo.imageId != null)
            return false;
        if (imageName != null ? !imageName.equals(imageInfo.imageName) : imageInfo.imageName != null)
            return false;
        if (imageSignature != null ? !imageSignature.equals(imageInfo.imageSignature) : imageInfo.imageSignature != null)
            return false;
        if (imageKey != null ? !imageKey.equals(imageInfo.imageKey) : imageInfo.imageKey != null)
            return false;
        return !(imageSize != null ? !imageSize.equals(imageInfo.imageSize) : imageInfo.imageSize != null);

    }

    /**
     * Standard 31-multiplier fold over the same five fields as equals, with null contributing 0,
     * so equal objects always hash alike.
     */
    @Override
    public int hashCode() {
        int result = imageId != null ? imageId.hashCode() : 0;
        result = 31 * result + (imageName != null ? imageName.hashCode() : 0);
        result = 31 * result + (imageSignature != null ? imageSignature.hashCode() : 0);
        result = 31 * result + (imageKey != null ? imageKey.hashCode() : 0);
        result = 31 * result + (imageSize != null ? imageSize.hashCode() : 0);
        return result;
    }

}
