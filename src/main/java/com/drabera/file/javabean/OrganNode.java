/*
 * Tree node for an organization: children starts as an empty list ready for appending, and type
 * defaults to "Organ".
 */
package com.drabera.file.javabean;

import java.util.ArrayList;

public class OrganNode {
    public String organCode;
    public String organId;
    public ArrayList<OrganNode> children = new ArrayList<>();

    public String organName;
    public String type = "Organ";
}
