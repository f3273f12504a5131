/*
 * Bare record of six public string fields describing a file entry, with no behaviour.
 */
package com.drabera.file.javabean;

public
class FileBaseBean {
    public String code;
    public String id;
    public String name;
    public String remark;
    public String type;
    public String url;
}
