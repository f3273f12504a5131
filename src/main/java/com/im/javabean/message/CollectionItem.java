/*
 * Represents a saved favourite: metadata strings plus content held in two interchangeable forms, a
 * JSON string and a list of Transferable items, each built lazily from the other through
 * JsonConverter when only one is set. It serialises into three shapes. toLocalJson wraps every
 * field, including Content and LocalSavePath, in an envelope whose ServerPush is "7"; toJson uses
 * the same envelope without those two; toJsonObject gives the bare fields with Content. The string
 * constructor accepts either the envelope or the bare form, and downloadFile fetches the attached
 * file once, records its path and re-saves the given message if it is already stored.
 */
package com.im.javabean.message;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.im.cache.ImConfig;
import com.im.cache.ImFileManager;
import com.im.dao.MessageDao;
import com.evtavia.javabean.ImMessage;
import com.im.message.JsonConverter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CollectionItem extends ChatUserData {
    private String id;

    private String account;
    private String collectionTime;
    private String collectionFromName;
    private String collectionFormId;

    private String firstClass;
    private String secondClass;
    private String title;
    /**
     * Serialised content; once non-empty it takes precedence over items in getContentJson and
     * getContent.
     */
    private String contentJson;
    /**
     * Parsed content; the first getItems call fills it from contentJson while it is still null.
     */
    private List<Transferable> items;
    /**
     * Path of the downloaded copy of the attached file; downloadFile sets it, and of the three
     * serialisers only toLocalJson writes it.
     */
    private String localSavePath;

    public CollectionItem() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(String collectionTime) {
        this.collectionTime = collectionTime;
    }

    public String getCollectionFromName() {
        return collectionFromName;
    }

    public void setCollectionFromName(String collectionFromName) {
        this.collectionFromName = collectionFromName;
    }

    public String getCollectionFormId() {
        return collectionFormId;
    }

    public void setCollectionFormId(String collectionFormId) {
        this.collectionFormId = collectionFormId;
    }

    public String getFirstClass() {
        return firstClass;
    }

    public void setFirstClass(String firstClass) {
        this.firstClass = firstClass;
    }

    public String getSecondClass() {
        return secondClass;
    }

    public void setSecondClass(String secondClass) {
        this.secondClass = secondClass;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentJson() {

        // Items are serialised only while contentJson is still empty, and the result is then
        // cached, so later changes to items are not reflected while the cache is non-empty.
        if (items != null && TextUtils.isEmpty(contentJson)) {
            contentJson = JsonConverter.getInstance().toJson(items).toString();
        }

        return contentJson;
    }

    /**
     * Prefers the cached string; if that fails to parse, the error is printed and the items list
     * is used instead, and with neither available an empty object is returned.
     */
    public JSONObject getContent() {

        try {
            if (!TextUtils.isEmpty(contentJson)) {
                return new JSONObject(contentJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (items != null) {
            return JsonConverter.getInstance().toJson(items);
        }
        return new JSONObject();
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }

    public String getLocalSavePath() {
        return localSavePath;
    }

    public void setLocalSavePath(String localSavePath) {
        this.localSavePath = localSavePath;
    }

    public List<Transferable> getItems() {
        // contentJson is parsed at most once per instance; after that the cached list is returned
        // even if setContentJson later changes the string.
        if (items == null && !TextUtils.isEmpty(contentJson)) {
            items = JsonConverter.getInstance().fromJson(contentJson);
        }
        return items;
    }

    /**
     * Does not clear contentJson, so a previously cached string still wins in getContentJson and
     * getContent.
     */
    public void setItems(List<Transferable> items) {
        this.items = items;
    }

    /**
     * Null or empty text leaves every field null; invalid JSON is printed and has the same effect.
     */
    public CollectionItem(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                parseJson(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void parseJson(JSONObject json) {
        if (json != null) {
            // Both shapes are accepted: {"ServerPush":"7","Param":{...}} is unwrapped to its
            // Param, while an object without ServerPush, or with another value, is read as the
            // bare field set that toJsonObject writes.
            if (json.has("ServerPush")) {
                String ServerPush = json.optString("ServerPush");
                if ("7".equals(ServerPush)) {
                    json = json.optJSONObject("Param");
                }
            }
            try {
                setId(json.optString("ID"));
                setAccount(json.optString("Account"));
                setCollectionFromName(json.optString("CollectionFromName"));
                setCollectionFormId(json.optString("CollectionFormID"));
                setCollectionTime(json.optString("CollectionTime"));
                setFirstClass(json.optString("FirstClass"));
                setSecondClass(json.optString("SecondClass"));
                setTitle(json.optString("Title"));
                // Content is read as an object and its text becomes contentJson, from which
                // getItems rebuilds the list on demand.
                setContentJson(json.optJSONObject("Content").toString());
                setLocalSavePath(json.optString("LocalSavePath"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Full form for local storage: unlike toJson it includes Content, taken from getContent, and
     * LocalSavePath, so parsing it back restores both.
     */
    @Override
    public String toLocalJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("ServerPush", "7");
            json.put("ModuleID", "");
            json.put("AlertType", "1");
            json.put("OperateType", "");
            json.put("OperateParam", "");
            JSONObject param = new JSONObject();
            param.put("ID", getId());
            param.put("Account", getAccount());
            param.put("CollectionFromName", getCollectionFromName());
            param.put("CollectionFormID", getCollectionFormId());
            param.put("CollectionTime", getCollectionTime());
            param.put("FirstClass", getFirstClass());
            param.put("SecondClass", getSecondClass());
            param.put("Title", getTitle());
            param.put("Content", getContent());
            param.put("LocalSavePath", getLocalSavePath());

            json.put("Param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Lighter envelope that leaves out Content and LocalSavePath, so parsing it back gives an
     * object without content or a saved path.
     */
    @Override
    public String toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("ServerPush", "7");
            json.put("ModuleID", "");
            json.put("AlertType", "1");
            json.put("OperateType", "");
            json.put("OperateParam", "");
            JSONObject param = new JSONObject();
            param.put("ID", getId());
            param.put("Account", getAccount());
            param.put("CollectionFromName", getCollectionFromName());
            param.put("CollectionFormID", getCollectionFormId());
            param.put("CollectionTime", getCollectionTime());
            param.put("FirstClass", getFirstClass());
            param.put("SecondClass", getSecondClass());
            param.put("Title", getTitle());

            json.put("Param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Bare field set without the envelope or LocalSavePath; the string constructor also accepts
     * this shape.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();

        try {

            json.put("ID", getId());
            json.put("Account", getAccount());
            json.put("CollectionFromName", getCollectionFromName());
            json.put("CollectionFormID", getCollectionFormId());
            json.put("CollectionTime", getCollectionTime());
            json.put("FirstClass", getFirstClass());
            json.put("SecondClass", getSecondClass());
            json.put("Title", getTitle());
            json.put("Content", getContent());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns false for a null or empty path without touching the file system.
     */
    public boolean isLocalFileExists() {
        String localPath = getLocalSavePath();
        if (!TextUtils.isEmpty(localPath)) {
            return FileUtil2.exists(localPath);
        }
        return false;
    }

    /**
     * Downloads only when no saved copy exists. An existing copy calls onSuccess at once, and
     * onStart is not called.
     */
    public void downloadFile(final ImMessage message, String remoteUrl, boolean useImageLoader, final DownloadCallback callback) {
        if (isLocalFileExists()) {
            if (callback != null) {
                callback.onSuccess(getLocalSavePath());
            }
            return;
        }

        // Each download gets a fresh random UUID name with the extension FileUtil2 reports for the
        // remote URL, so separate downloads do not collide on disk.
        final String savePath = ImFileManager.getInstance().getFileDir() + "/" + UUID.randomUUID() + "." + FileUtil2.getFileExtension(remoteUrl);
        if (callback != null) {
            callback.onStart();
        }


        // There are two transports: the image path decodes a bitmap and re-encodes it to savePath,
        // while the other path downloads the raw bytes through xUtils.
        if (useImageLoader) {

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {

                        // Success is judged by the file existing afterwards, not by the save call
                        // returning, so a save that writes nothing falls through to onFailure.
                        ImageUtils.saveBitmapLarge(bitmap, savePath);

                        if (FileUtil2.exists(savePath)) {
                            CollectionItem.this.setLocalSavePath(savePath);
                            // The message is re-saved and listeners notified only if a row with
                            // its id already exists, so a message that was never stored is not
                            // written here.
                            if (MessageDao.getMessageById(message.getMsgId()) != null) {
                                MessageDao.saveMessageAndNotify(message, false);
                            }
                            if (callback != null) {
                                callback.onSuccess(savePath);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onFailure("下载失败");
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    if (callback != null) {
                        callback.onFailure("下载失败");
                    }
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            };

            new ImageFillUtils(ImConfig.getAppContext()).setUrl(remoteUrl).intoTarget(target);

        } else {
            // Resuming and renaming are turned off for this one-shot download to savePath.
            RequestParams params = new RequestParams(remoteUrl);
            params.setAutoResume(false);
            params.setAutoRename(false);
            //设置下载路径
            params.setSaveFilePath(savePath);
            //设置是否取消下载的Fast
            params.setCancelFast(true);
            //设置刷新间隔
            params.setLoadingUpdateMaxTimeSpan(100);

            x.http().get(params, new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    // The path recorded is the absolute path of the file that the library returns.
                    CollectionItem.this.setLocalSavePath(file.getAbsolutePath());
                    if (MessageDao.getMessageById(message.getMsgId()) != null) {
                        MessageDao.saveMessageAndNotify(message, false);
                    }
                    if (callback != null) {
                        callback.onSuccess(file.getAbsolutePath());
                    }
                }

                // Errors and cancellation both end in onFailure with the same fixed text, and
                // onFinished does nothing.
                @Override
                public void onError(Throwable throwable, boolean b) {
                    if (callback != null) {
                        callback.onFailure("下载失败");
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    if (callback != null) {
                        callback.onFailure("下载失败");
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Capability flags are fixed true for every instance.
     */
    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public boolean isForwardable() {
        return true;
    }

    @Override
    public boolean isCollectable() {
        return true;
    }


    /**
     * onStart fires only when a download actually begins. Each call ends with either onFailure or
     * onSuccess.
     */
    public interface DownloadCallback {
        void onStart();

        /**
         * Within downloadFile the text passed is always the same fixed message, whatever the
         * cause.
         */
        void onFailure(String error);

        void onSuccess(String path);
    }
}
