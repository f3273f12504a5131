/*
 * Holds one parsed download reply: a return code that must equal "1" for FileDownloader to accept
 * the piece, a message that is only logged, and the piece's Base64 content, all filled in by
 * FileChunkRequest's parser.
 */
package com.evdalix.ekinglink.zjpt.model;

/**
 * 文件下载请求返回
 */
public class DownloadResponse {
    /**
     * 1代表成功
     */
    private String returnCode;
    /**
     * 返回信息
     */
    private String returnMsg;
    /**
     * Base64编码的文件块内容
     */
    private String fileContent;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }
}
