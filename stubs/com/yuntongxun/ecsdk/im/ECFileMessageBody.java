// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a file body: the local file is uploaded on send, the remote URL downloaded on receive.
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ECFileMessageBody extends ECMessageBody {
    private String remoteUrl, localUrl, fileName, fileExt;
    private long length;
    private boolean isCompress;

    public String getRemoteUrl() { return remoteUrl; }

    public void setRemoteUrl(String remoteUrl) { this.remoteUrl = remoteUrl; }

    public String getLocalUrl() { return localUrl; }

    public void setLocalUrl(String localUrl) { this.localUrl = localUrl; }

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public String getFileExt() { return fileExt; }

    public void setFileExt(String fileExt) { this.fileExt = fileExt; }

    public long getLength() { return length; }

    public void setLength(long length) { this.length = length; }

    public boolean isCompress() { return isCompress; }

    public void setIsCompress(boolean isCompress) { this.isCompress = isCompress; }

    @Override
    protected void write(JSONObject o) throws JSONException {
        o.put("remoteUrl", remoteUrl).put("localUrl", localUrl).put("fileName", fileName).put("fileExt", fileExt)
                .put("length", length).put("isCompress", isCompress);
    }

    @Override
    protected void read(JSONObject o) throws JSONException {
        remoteUrl = o.optString("remoteUrl", null);
        localUrl = o.optString("localUrl", null);
        fileName = o.optString("fileName", null);
        fileExt = o.optString("fileExt", null);
        length = o.optLong("length");
        isCompress = o.optBoolean("isCompress");
    }
}
