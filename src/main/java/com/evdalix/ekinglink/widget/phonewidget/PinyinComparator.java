package com.evdalix.ekinglink.widget.phonewidget;

import com.evdalix.ekinglink.javabean.BaseContact;

import java.util.Comparator;

/**
 * Orders contacts by the first letter of their name's pinyin, A to Z, with "#" (no letter) last;
 * equal letters by the full pinyin.
 */
public class PinyinComparator implements Comparator<BaseContact> {

    @Override
    public int compare(BaseContact lhs, BaseContact rhs) {
        String l = lhs.getFirstLetterNotNull();
        String r = rhs.getFirstLetterNotNull();
        boolean lOther = "#".equals(l);
        boolean rOther = "#".equals(r);
        if (lOther != rOther) {
            return lOther ? 1 : -1;
        }
        int byLetter = l.compareTo(r);
        if (byLetter != 0) {
            return byLetter;
        }
        return lhs.getPinyinListNotNull().compareTo(rhs.getPinyinListNotNull());
    }
}
