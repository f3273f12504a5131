package com.drabera.mobile.android.frameworks.service.response;

/**
 * Local record log: records are appended to it and read back, with a persisted record counter.
 */
public interface ServiceListener {

    /**
     * 读取全部记录
     */
    public String readRecords();

    /**
     * 追加一条记录
     */
    public void appendRecord(String record);

    /**
     * 记录数增加 count
     */
    public void addRecordCount(int count);

    /**
     * 获取记录数
     */
    public int getRecordCount();

    /**
     * 重置
     */
    public void reset();

    /**
     * 删除记录文件
     */
    public void deleteRecords();
}
