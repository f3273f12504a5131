/*
 * Wraps one emoji as a string, built either from a Unicode code point or from a single char.
 * Equality and hashing use that string, so two instances made from the same code point are equal
 * and work as map or set keys.
 */
package com.im.ui.emoji;

import java.io.Serializable;

public class Emoji implements Serializable
{

    private static final long serialVersionUID = 1L;

    private String value;

    /**
     * The private constructor forces use of the factories, which always set value, so equals and
     * hashCode never see null.
     */
    private Emoji()
    {
    }

    public static Emoji fromCodePoint(int code)
    {
        Emoji emoji = new Emoji();
        emoji.value = codePointToString(code);
        return emoji;
    }

    public static Emoji fromChar(char c)
    {
        Emoji emoji = new Emoji();
        emoji.value = String.valueOf(c);
        return emoji;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof Emoji)
        {
            return value.equals(((Emoji) obj).value);
        } else
            return false;
    }

    
    @Override
    public int hashCode()
    {
        return value.hashCode();
    }

    /**
     * 某些emoji的编号是4个字节，需要用此方法转换成字符串
     */
	public static final String codePointToString(int codePoint) {
		// Code points up to 0xFFFF fit in one char and are cast directly. A code point such as
		// 0x1F600 needs two, so toChars returns its surrogate pair and the string has length 2.
		if (Character.charCount(codePoint) == 1) {
			return String.valueOf((char) codePoint);
		} else {
			return new String(Character.toChars(codePoint));
		}
	}

}
