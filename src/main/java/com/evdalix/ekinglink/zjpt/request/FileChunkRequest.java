/*
 * Builds the SOAP call that requests one file piece and parses its reply into a DownloadResponse
 * held in current.
 */
package com.evdalix.ekinglink.zjpt.request;

import android.content.Context;

import com.evdalix.ekinglink.api.RequestBuilder;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.zjpt.model.DownloadResponse;

/**
 * 文件下载请求
 */
public class FileChunkRequest extends XmlListRequest<DownloadResponse> {

    public static FileChunkRequest create(Context context, String attachmentId, String key, int startIndex, int length) {
        // The four values are concatenated into one XML fragment for the single Attachment
        // parameter. For example, id A1, key k, start 0 and length 1048576 give
        // <AttachmentID>A1</AttachmentID><Key>k</Key><StartIndex>0</StartIndex><Length>1048576</Length>.
        String value = "<AttachmentID>" + attachmentId + "</AttachmentID>" + "<Key>" + key + "</Key>" + "<StartIndex>" + startIndex + "</StartIndex>" + "<Length>" + length + "</Length>";
        SoapRequest soapRequest = RequestBuilder.buildNoEncodeRequest(context, "ZJPT_DownLoadFile", new String[]{"Attachment"}, new String[]{value});
        FileChunkRequest fileChunkRequest = new FileChunkRequest(soapRequest, context);
        return fileChunkRequest;
    }

    public FileChunkRequest(SoapRequest request, Context context) {
        super(request, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String tag) {
                // Tags match without regard to case. A GS_Return start creates a fresh response,
                // and field tags seen before any GS_Return are dropped because current is still
                // null. If several GS_Return elements appear, current keeps the last one.
                if (tag.equalsIgnoreCase("GS_Return")) {
                    current = new DownloadResponse();
                } else if (tag.equalsIgnoreCase("ReturnCode")) {
                    if (current != null) {
                        current.setReturnCode(nextTextOrEmpty(parser));
                    }
                } else if (tag.equalsIgnoreCase("ReturnMsg")) {
                    if (current != null) {
                        current.setReturnMsg(nextTextOrEmpty(parser));
                    }
                } else if (tag.equalsIgnoreCase("FileContent")) {
                    if (current != null) {
                        current.setFileContent(nextTextOrEmpty(parser));
                    }
                }
            }

            @Override
            public void onEndElement(String tag) {

            }
        };
    }
}
