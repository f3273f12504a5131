package com.evdalix.ekinglink.javabean;

/**
 * One entry of a popup/share menu: id for the click switch, label, icon resource (0 = none) and
 * whether the icon is shown.
 */
public class MenuItem2 {
    private final int id;
    private final String name;
    private final int iconRes;
    private final boolean iconVisible;

    public MenuItem2(int id, String name, int iconRes, boolean iconVisible) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
        this.iconVisible = iconVisible;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isIconVisible() {
        return iconVisible;
    }
}
