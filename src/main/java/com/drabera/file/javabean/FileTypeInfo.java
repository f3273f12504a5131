/*
 * Serializable pair of an article count and a channel type string, plus the three type values the
 * class defines as constants.
 */
package com.drabera.file.javabean;

import java.io.Serializable;

public class FileTypeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 最新文章数目
     */
    public String Count;
    /**
     * 区分栏目对应哪个频道
     */
    public String Ftype;

    /**
     * Candidate values for Ftype; OrganNode also defaults its type to "Organ".
     */
    public static final String TYPE_FILE = "File";
    public static final String TYPE_TODAY = "Today";
    public static final String TYPE_ORGAN = "Organ";
}
