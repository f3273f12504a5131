/*
 * Holds one mail attachment and writes it out as an XML fragment. The path constructor sorts its
 * argument: an http or https address goes to url, and anything else is taken as a local file whose
 * path is kept and whose content is read through FileUtil2. toXml escapes name, url and base64
 * with htmlEncode and writes an empty element for each absent value; path, embedded and source
 * never appear in the XML.
 */
package com.evdalix.ekinglink.javabean;

import android.text.TextUtils;

import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.util.Msg2EmailHelper;

public class AttachmentInfo {
    private String fileName = "";
    private String url = "";
    private String path = "";
    private String base64 = "";

    private boolean embedded = false;
    private Msg2EmailHelper.MailItem source;

    public AttachmentInfo() {
    }

    public AttachmentInfo(String path) {
        // A null or empty path leaves every field at "", the same as the no-argument constructor.
        if (!TextUtils.isEmpty(path)) {
            this.fileName = FileUtil2.getFileName(path);
            if (path.startsWith("http://") || path.startsWith("https://")) {
                this.url = path;
            } else {
                this.base64 = FileUtil2.readFileToString(path);
                this.path = path;
            }
        }
    }

    public Msg2EmailHelper.MailItem getSource() {
        return source;
    }

    public void setSource(Msg2EmailHelper.MailItem source) {
        this.source = source;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String toXml() {
        // emptyIfNull guards against a setter having stored null; for example, a null fileName
        // yields <FileName></FileName>.
        return "<AttachmentInfo>" + "<FileName>" + TextUtils.htmlEncode(emptyIfNull(fileName)) + "</FileName>" + "<FileUrl>" + TextUtils.htmlEncode(emptyIfNull(url)) + "</FileUrl>" + "<Base64String>" + TextUtils.htmlEncode(emptyIfNull(base64)) + "</Base64String>" + "</AttachmentInfo>";
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public String getPath() {
        return path;
    }

    public String emptyIfNull(final String s) {
        return s == null ? "" : s;
    }
}
