package com.drabera.file.javabean;

import java.util.List;

public class OrganGroup {
    public String id;
    public String name;
    public boolean selected;
    public List<OrganInfo> organs;
}
