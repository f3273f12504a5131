/*
 * Base type for one service call. It holds the target URL and the request parameters, then takes a
 * raw reply through parse. parse unescapes the reply when params exist and hands it to
 * handleResponse, which subclasses override. A parse exception sets retCode to "-1", and isFailed
 * reports that. status starts at 2.
 */
package com.evdalix.ekinglink.api;

import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiRequest {

    protected String serviceUrl;
    protected SoapRequest params;

    public int status;

    public String retMsg = "";
    public String retCode = "";


    public ApiRequest(String serviceUrl, SoapRequest params) {
        this.serviceUrl = serviceUrl;
        this.params = params;
        status = 2;
    }

    public static String unescapeXml(String ret) {
        if (TextUtils.isEmpty(ret)) {
            return ret;
        } else {
            // Only &lt; and &gt; are turned back; other entities such as &amp; stay as they are.
            // Example: "&lt;a&gt;" becomes "<a>".
            return ret.replaceAll("&lt;", "<").replace("&gt;", ">");
        }
    }

    /**
     * A null response is ignored entirely, so retCode keeps its previous value, which is empty by
     * default.
     */
    public void parse(String response) {

        if (response != null) {
            if (params != null) {
                response = unescapeXml(response);
            }
            try {
                handleResponse(response);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                retCode = "-1";
            } catch (IOException e) {
                e.printStackTrace();
                retCode = "-1";
            }
        }
    }

    /**
     * The default does nothing and returns false; subclasses override it to read the reply and
     * fill retCode and retMsg.
     */
    public boolean handleResponse(String response) throws XmlPullParserException, IOException {

        return false;
    }


    public String getServiceUrl() {
        return serviceUrl;
    }

    public SoapRequest getParams() {
        return params;
    }

    /**
     * The match ignores case, so only a "-1" counts as failure; a null or empty retCode gives
     * false.
     */
    public boolean isFailed() {
        return retCode != null && retCode.equalsIgnoreCase("-1");
    }


}
