/*
 * Persists chat attachment records through the xUtils DbManager and removes their files from disk.
 * The save methods wrap ChatAttachmentData in an AttachmentEntity and pass it to storeAttachment.
 * storeAttachment writes only new or changed records and can push the attachment back onto its
 * owning ImMessage. hasLocalFile guards clearAttachmentFiles, which deletes the main file, its
 * cache directory and reconstructed per-image files.
 */
package com.im.dao;

import android.text.TextUtils;

import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.dao.DatabaseManager;
import com.im.cache.ImFileManager;
import com.im.javabean.message.AttachmentEntity;
import com.im.javabean.message.ChatAttachmentData;
import com.im.javabean.message.ImageInfo;
import com.evtavia.javabean.ImMessage;

import java.util.List;

import org.xutils.DbManager;

public class AttachmentManager {

    /**
     * Lazily created shared instance; getInstance creates it when it is null and otherwise returns
     * the existing object.
     */
    public static AttachmentManager instance;

    public static AttachmentManager getInstance() {
        if (instance == null) {
            instance = new AttachmentManager();
        }
        return instance;
    }

    /**
     * With notify true, a saved record is also copied onto the message with msgId, and that
     * message is saved through MessageDao.
     */
    public void saveAttachmentWithMessage(ChatAttachmentData attachmentData,
                                          String msgId, boolean notify) {
        AttachmentEntity entity = new AttachmentEntity(attachmentData, msgId);
        storeAttachment(entity, notify);
    }

    /**
     * Saves the record without refreshing the owning message.
     */
    public void saveAttachmentForMessage(ChatAttachmentData attachmentData,
                                         String msgId) {
        AttachmentEntity entity = new AttachmentEntity(attachmentData, msgId);
        storeAttachment(entity, false);
    }

    public void storeAttachment(AttachmentEntity entity, boolean notify) {
        try {
            DbManager database = DatabaseManager.getInstance().getDbManager();
            // Looks up any stored row with the same AttachmentID so that an unchanged record is
            // not rewritten.
            AttachmentEntity sameEntity = database.selector(AttachmentEntity.class).where("AttachmentID", "=", entity.getAttachmentID()).findFirst();
            // onPreSave runs before the comparison below, so equals sees the entity as it will be
            // stored.
            entity.onPreSave();
            // Writes when no row exists or the stored row differs by equals; an identical record
            // skips both the write and the message refresh.
            if (sameEntity == null || !sameEntity.equals(entity)) {
                database.saveOrUpdate(entity);
                if (notify) {
                    ImMessage message = MessageDao.getMessageById(entity.getMsgId());
                    // A message that cannot be found only skips the refresh; the attachment row
                    // has already been saved.
                    if (message != null) {
                        ChatAttachmentData attachmentData = entity.toChatAttachmentUserData();
                        message.setChatUserData(attachmentData);
                        MessageDao.saveMessageAndNotify(message, false);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including one from MessageDao, is only logged, and the caller gets no
            // signal.
            e.printStackTrace();
        }
    }

    public void deleteAttachment(AttachmentEntity entity) {
        try {
            DatabaseManager.getInstance().getDbManager().delete(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The local file path is checked. Null data or an empty path yields false.
     */
    public boolean hasLocalFile(ChatAttachmentData attachmentData) {
        if (attachmentData != null) {
            String file = attachmentData.getLocalFilePath();
            if (!TextUtils.isEmpty(file)) {
                return FileUtil2.exists(file);
            }
        }
        return false;
    }

    /**
     * 删除附件文件
     */
    public void clearAttachmentFiles(String attachmentId, ChatAttachmentData attachmentData) {
        // attachmentData must be non-null, since getImages() is called on it unconditionally. The
        // local file and cache directory are removed only when the local file exists.
        if (AttachmentManager.getInstance().hasLocalFile(attachmentData)) {
            FileUtil2.deleteFile(attachmentData.getLocalFilePath());
            FileUtil2.deleteDirectory(attachmentData.getLocalCachePath());
        }
        // Image files are handled whether or not the main local file existed.
        List<ImageInfo> imageInfos = attachmentData.getImages();
        if (imageInfos != null && imageInfos.size() > 0) {
            for (ImageInfo imageInfo : imageInfos) {
                // Only images with no local path of their own get the reconstructed name
                // fileDir/attachmentId_imageId_imageName deleted.
                if (TextUtils.isEmpty(imageInfo.getLocalFilePath())) {
                    // An explicit attachmentId wins; an empty one falls back to the ID stored in
                    // the data, so attachmentId "" with data ID "A1" gives
                    // fileDir/A1_imageId_imageName.
                    String aId = TextUtils.isEmpty(attachmentId) ? attachmentData.getAttachmentId() : attachmentId;
                    String fileName = ImFileManager.getInstance().getFileDir() + "/" + aId + "_"
                            + imageInfo.getImageId() + "_" + imageInfo.getImageName();
                    FileUtil2.deleteFile(fileName);
                }
            }
        }
    }
}
