/*
 * Plain record of five public string fields naming a file item, with no behaviour.
 */
package com.drabera.file.javabean;

public class FileSummary {
    public String id;
    public String name;
    public String code;


    public String type;
    public String remark;
}
