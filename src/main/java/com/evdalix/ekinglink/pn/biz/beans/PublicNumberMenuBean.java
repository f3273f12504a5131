/*
 * Describes one public number menu entry and its list of sub-entries, each with a name, a type and
 * content. The parent also carries an unread count, and getSubMenus hands back a list that is
 * created on first use. normalizeType is a static helper for type strings.
 */
package com.evdalix.ekinglink.pn.biz.beans;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

public class PublicNumberMenuBean {
    @Keep
    private String Name;
    @Keep
    private String Type;
    @Keep
    private String Content;
    /**
     * Starts at 0 and is changed only through setUnReadCount.
     */
    @Keep
    private int unReadCount = 0;

    private List<SubMenu> subMenus;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public List<SubMenu> getSubMenus() {
        // Creates and stores the list on first call, so this never returns null and items a caller
        // adds to the returned list stay on the bean.
        if(subMenus == null) subMenus = new ArrayList<>();
        return subMenus;
    }

    /**
     * Every non-null type is returned as the same string it was given, both in the listed cases
     * and in default. A null type throws NullPointerException, because Java's switch on a String
     * rejects null.
     */
    public static String normalizeType(String type) {
        switch (type) {
            case "1":
                return "1";
            case "2":
                return "2";
            case "3":
                return "3";
            case "":
                return "";
            default:
                return type;
        }
    }
    /**
     * One sub-entry of a menu, with its own name, type and content and no further nesting.
     */
    public static class SubMenu {
        @Keep
        private String SubName;
        @Keep
        private String SubType;
        @Keep
        private String SubContent;

        public String getSubName() {
            return SubName;
        }

        public void setSubName(String subName) {
            SubName = subName;
        }

        public String getSubType() {
            return SubType;
        }

        public void setSubType(String subType) {
            SubType = subType;
        }

        public String getSubContent() {
            return SubContent;
        }

        public void setSubContent(String subContent) {
            SubContent = subContent;
        }
    }
}
