package com.drabera.mobile.android.frameworks.push.a;

public class PushInfo {

    String name = "";
    String value = "";
    String type = "";
    String extra = "";

    public PushInfo() {

    }




    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }




}
