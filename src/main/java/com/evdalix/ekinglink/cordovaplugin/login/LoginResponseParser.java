/*
 * Fills a LoginResponse from a login reply by matching ErrorNo and Message start tags, ignoring
 * case. It reads each element's text as soon as its start tag is reached.
 */
package com.evdalix.ekinglink.cordovaplugin.login;

import android.content.Context;

public class LoginResponseParser extends XmlResultParser<LoginResponse>
{

    public LoginResponseParser(ParserSettings settings,Context context)
    {
        super(settings,context);
        result = new LoginResponse();
    }

    protected ElementHandler createHandler()
    {
        return new ElementHandler()
        {
            public void onEndElement(String s)
            {
            }

            public void onStartElement(String elementName)
            {
                // Tags match at any depth; if one repeats, the last value read wins.
                if(elementName.equalsIgnoreCase("ErrorNo")) {
                    result.setErrorNo(XmlResultParser.readText(parser));
                }else if(elementName.equalsIgnoreCase("Message")) {
                    result.setMessage(XmlResultParser.readText(parser));
                }
            }
        };
    }
}
