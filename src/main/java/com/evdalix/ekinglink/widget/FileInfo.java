package com.evdalix.ekinglink.widget;

public class FileInfo {

    private String path;
    private String title;
    private String fileName;
    private int type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // path must be non-null and contain "/", otherwise substring(-1) throws. fileName keeps
        // the leading slash: "/a/b.txt" gives "/b.txt".
        int index = this.path.lastIndexOf("/");
        this.fileName = this.path.substring(index);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
