/*
 * Holds a folder path with its first image path and image count, and derives a display name from
 * the path.
 */
package com.evdalix.ekinglink.widget;

public class FileInfo {

    private String path;
    private String firstImagePath;
    private String fileName;
    private int imageCount;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        int index = this.path.lastIndexOf("/");
        // The name keeps its leading slash, so "/sdcard/DCIM" gives "/DCIM"; the path must be
        // non-null and contain a slash, since lastIndexOf returns -1 otherwise.
        this.fileName = this.path.substring(index);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }
}
