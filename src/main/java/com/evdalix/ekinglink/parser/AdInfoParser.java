/*
 * Parses the XML reply of an advert request into AdvertInfo objects by filling the fields of
 * current as start tags arrive. Tag names match without regard to case, and each known tag reads
 * its text through nextTextOrEmpty. Unknown tags and end tags are ignored here. Start and end
 * times become epoch milliseconds where they parse, and a bad duration falls back to 3.
 */
package com.evdalix.ekinglink.parser;

import android.content.Context;

import com.evdalix.ekinglink.webpage.AdvertInfo;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdInfoParser extends XmlListRequest<AdvertInfo> {

    /**
     * Pattern of the server times. Parsing uses the device's default time zone and locale, and one
     * instance is kept per parser.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public AdInfoParser(SoapRequest request, Context cxt) {
        super(request, cxt);
        // current must exist before the first start tag, since the handler writes into it
        // directly.
        current = new AdvertInfo();
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {

            @Override
            public void onStartElement(String name) {
                if (name.equalsIgnoreCase("StatusCode"))
                    current.setStatusCode(nextTextOrEmpty(parser));
                else if (name.equalsIgnoreCase("ErrorMsg"))
                    current.setErrorMsg(nextTextOrEmpty(parser));
                else if (name.equalsIgnoreCase("ID"))
                    current.setID(nextTextOrEmpty(parser));
                else if (name.equalsIgnoreCase("AdName"))
                    current.setAdName(nextTextOrEmpty(parser));
                else if (name.equalsIgnoreCase("ImgUrl"))
                    current.setImgUrl(nextTextOrEmpty(parser));
                else if (name.equalsIgnoreCase("LinkType"))
                    current.setLinkType(nextTextOrEmpty(parser));
                else if (name.equalsIgnoreCase("LinkUrl"))
                    current.setLinkUrl(nextTextOrEmpty(parser));
                else if (name.equalsIgnoreCase("StartTime")) {
                    // A time that matches the pattern is stored as a millisecond count in text
                    // form; DateFormat.parse reads from the start of the text and may ignore
                    // trailing characters. Anything else, including an empty string, is kept as
                    // received.
                    String text = nextTextOrEmpty(parser);
                    Date date = null;
                    try {
                        date = dateFormat.parse(text);
                        current.setStartTime("" + date.getTime());
                    } catch (ParseException e) {
                        // 格式不正确的直接保存
                        current.setStartTime(text);
                    }
                } else if (name.equalsIgnoreCase("EndTime")) {
                    // Same conversion as StartTime: matching text becomes milliseconds, and other
                    // text is stored unchanged.
                    String text = nextTextOrEmpty(parser);
                    Date date = null;
                    try {
                        date = dateFormat.parse(text);
                        current.setEndTime("" + date.getTime());
                    } catch (ParseException e) {
                        // 格式不正确的直接保存
                        current.setEndTime(text);
                    }
                } else if (name.equalsIgnoreCase("Duration")) {
                    // Any failure, such as an empty or non-numeric text giving
                    // NumberFormatException, sets the duration to 3; a text of "5" gives 5.
                    try {
                        current.setShowDuration(Integer.parseInt(nextTextOrEmpty(parser)));
                    } catch (Exception e) {
                        current.setShowDuration(3);
                    }
                }
            }

            @Override
            public void onEndElement(String name) {
            }
        };
    }
}
