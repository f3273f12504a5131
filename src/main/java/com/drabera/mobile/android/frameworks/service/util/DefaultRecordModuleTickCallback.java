/*
 * Backs the record log with a text file named recordFile.txt under the app's Record external files
 * directory, and keeps the record counter in the PRE_APP_GKCONFIG preferences under
 * RECORD_NUM_KEY. The writer is opened lazily on the first append and kept open; readRecords and
 * deleteRecords close it first, so buffered text reaches the file and the next append opens a
 * fresh writer in append mode.
 */
package com.drabera.mobile.android.frameworks.service.util;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.ekingutils.FileUtils;
import com.drabera.mobile.android.frameworks.service.response.ServiceListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 默认功能使用记录追踪器
 *
 */
public class DefaultRecordModuleTickCallback implements ServiceListener {
    /**
     * Implements ServiceListener as a local record log: appendRecord appends text to a file,
     * readRecords reads the file back, and the record count methods keep a persisted record counter.
     */
    private Context context;
    
    private BufferedWriter writer = null;
    
    /**
     * Cached by getRecordFilePath and empty until first resolved.
     */
    private String filePath = "";
    
    public DefaultRecordModuleTickCallback(Context context){
        this.context = context;
        // Resolves the path up front, so deleteRecords() can delete the file even when nothing was
        // written.
        getRecordFilePath();
    }

    @Override
    public void appendRecord(String record) {
        try {
            if(writer==null){
                writer = openWriter();
            }
            if(writer!=null){
                // Each record is written as given, with no separator added, and flushed right
                // after, so the file holds it even if the writer is never closed.
                writer.write(record, 0, record.length());
                writer.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String readRecords(){
        closeWriter();
        String msg = "";
        getRecordFilePath();
        if(!TextUtils.isEmpty(filePath)){
            msg = FileUtils.readFileToString(filePath);
        }
        // A null from FileUtils.readFileToString becomes an empty string, so callers get "" rather
        // than null.
        if(msg==null){
            msg = "";
        }
        return msg;
    }

    @Override
    public void addRecordCount(int count) {
        // Integer.MAX_VALUE from DefaultValues means the key is missing; that and any negative
        // stored value count as zero before adding, so a first call with count 1 stores 1.
        int value = (int) PreferenceHelper.getValue(context, 
                "PRE_APP_GKCONFIG", 
                "RECORD_NUM_KEY", 
                DefaultValues.defaultInt);
        if(value==DefaultValues.defaultInt
                ||(value<0)){
            value = 0;
        }
        value += count;
        PreferenceHelper.putValue(context, 
                "PRE_APP_GKCONFIG", 
                "RECORD_NUM_KEY", value);
    }

    @Override
    public int getRecordCount(){
        int value = (int) PreferenceHelper.getValue(context, 
                "PRE_APP_GKCONFIG", 
                "RECORD_NUM_KEY", 
                DefaultValues.defaultInt);
        if(value==DefaultValues.defaultInt
                ||(value<0)){
            value = 0;
        }
        return value;
    }

    /**
     * Zeroes the counter only; the file itself is removed by deleteRecords.
     */
    @Override
    public void reset() {
        PreferenceHelper.putValue(context, 
                "PRE_APP_GKCONFIG", 
                "RECORD_NUM_KEY", 0);
        
    }
    
    /**
     * 关闭写入
     */
    public void closeWriter(){
        if(writer!=null){
            try {
                writer.flush();
                writer.close();
                writer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 删除文件
     */
    public void deleteRecords(){
        closeWriter();
        if(!TextUtils.isEmpty(filePath)){
            FileUtils.deleteFile(filePath);
        }
    }
    
    /**
     * 打开写入
     */
    public BufferedWriter openWriter(){
        if(writer==null){
            String path = getRecordFilePath();
            try {
                // The Record directory is created before the file so FileWriter can open the path;
                // an IOException is printed and leaves writer null, which appendRecord checks
                // before writing.
                File externalDir = FileUtils.getExternalFilesDir(context, "Record");
                FileUtils.ensureDirectoryNullSafe(externalDir.getAbsolutePath());
                FileUtils.createFile(path);
                writer = new BufferedWriter(new FileWriter(path, true));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return writer;
    }
    
    public String getRecordFilePath(){
        if(TextUtils.isEmpty(filePath)){
            // Resolved once; later calls return the cached path even if the external directory
            // changes.
            File externalDir = FileUtils.getExternalFilesDir(context, "Record");
            filePath = externalDir.getAbsolutePath()+File.separator+"recordFile.txt";
        }
        return filePath;
    }

}
