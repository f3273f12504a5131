/*
 * Named group of OrganInfo entries with an id and a selection flag, with no behaviour.
 */
package com.drabera.file.javabean;

import java.util.List;

public class OrganGroup {
    public String name;
    public String id;
    public boolean selected;
    public List<OrganInfo> organs;
}
