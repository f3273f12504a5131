package com.drabera.sdk.core.wifi;

public class WifiInfo {

    private final String name;

    public WifiInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
