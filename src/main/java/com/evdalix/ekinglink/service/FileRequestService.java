/*
 * Loads file data in a started service chosen by the "str_file_type" extra: "FileOrg" loads
 * organization entities and the folder list, and any other value is converted by
 * FileLoader.parseSourceType and loads a file list for that source. Work is done only through
 * FileLoader calls with callbacks; nothing binds to the service.
 */
package com.evdalix.ekinglink.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drabera.file.javabean.FileInfo;
import com.drabera.file.javabean.FileOrgInfo;
import com.drabera.file.javabean.OrganGroup;
import com.drabera.file.launch.FileLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件缓存加载
 */
public class FileRequestService extends Service {

    /**
     * Kept from the last start; 0 selects the "all" query in loadFiles, any other value the
     * per-source query.
     */
    private int fileType = 0;
    private int startId;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        // A null intent, which the system can pass when it restarts a sticky service, and an
        // intent without the extra both do nothing.
        if (intent != null) {
            if (intent.hasExtra("str_file_type")) {
                String type = intent.getStringExtra("str_file_type");
                if (type.equals("FileOrg")) {
                    loadFileOrganization();
                } else {
                    fileType = FileLoader.parseSourceType(type);
                    loadFiles();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 加载机构信息
     */
    private void loadFileOrganization() {
        // Entities and folders are requested one after the other without waiting; the two requests
        // are independent.
        FileLoader.loadEntities(this, new FileLoader.EntityListCallback() {
            @Override
            public void onSuccess(List<FileOrgInfo> result) {
            }

            @Override
            public void onFailure() {
            }
        });
        FileLoader.loadFolderList(this, "", new FileLoader.FolderListCallback() {
            @Override
            public void onSuccess(List<OrganGroup> result) {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    /**
     * 加载文件信息列表，分多种
     */
    private void loadFiles() {
        // Type 0 queries "all" with loadFileItems, other types query loadFileList with "Organ" and
        // the parsed source type.
        if (fileType == 0) {
            FileLoader.loadFileItems(this, "all", "", "0", "20", new FileLoader.FileItemArrayCallback() {
                @Override
                public void onSuccess(ArrayList<FileInfo> result) {

                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            FileLoader.loadFileList(this, fileType, "Organ", "1", "", 0, new FileLoader.FileItemArrayCallback() {
                @Override
                public void onSuccess(ArrayList<FileInfo> result) {

                }

                @Override
                public void onFailure() {

                }
            });
        }
    }
}
