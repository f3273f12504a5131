package com.evdalix.ekinglink.api;

/**
 * 报文内嵌 XML 的 "keyConvert" 编码: 尖括号换成 @lt; / @gt; 标记, 与 SoapRequest 的 keyConvert 参数相同。
 */
public class XmlHelper {

    public static String encode(String xml) {
        if (xml == null) {
            return "";
        }
        return xml.replace("<", "@lt;").replace(">", "@gt;");
    }
}
