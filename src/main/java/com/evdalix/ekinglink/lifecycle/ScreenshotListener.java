package com.evdalix.ekinglink.lifecycle;

/**
 * Description : 判断截屏状态
 */

public interface ScreenshotListener {

    /**
     * 截屏方法
     *
     * @param path 路径
     */
    void onScreenshot(String path);
}
