/*
 * Holds the options for opening a new Cordova page: the URL, page parameters, slide animation,
 * title and full-screen flags, extra data and a closable flag, plus the web view and view that may
 * be set later. Flags are kept as strings and turned into fixed values by their getters.
 */
package com.evdalix.cordova;

import android.text.TextUtils;
import android.view.View;

import org.apache.cordova.CordovaWebView;

/**
 * Cordova Plugin打开新页面的参数封装。
 */
public class PageParams {
	private String url;
	/**
	 * These defaults apply only with the empty constructor; the others overwrite every field, so
	 * passing null leaves that field null.
	 */
	private String params = "";
	private String slideType = "right";
	private String hideTitle = "false";
	private String fullScreen = "false";
	private String extra = "";
	private boolean closable = false;
	private CordovaWebView webView;
	private View view;

	public PageParams() {

	}

	/**
	 * 创建Cordova Plugin打开新页面的参数封装。
	 */
	public PageParams(String url, String params, String slideType, String hideTitle,
					  String fullScreen, String extra, boolean closable, CordovaWebView webView, View view) {
		this.url = url;
		this.params = params;
		this.slideType = slideType;
		this.hideTitle = hideTitle;
		this.fullScreen = fullScreen;
		this.webView = webView;
		this.view = view;
		this.extra = extra;
		this.closable = closable;
	}

	/**
	 * 创建Cordova Plugin打开新页面的参数封装。
	 */
	public PageParams(String url, String params, String slideType, String hideTitle, CordovaWebView webView, View view) {
		// Full screen off, extra empty and not closable.
		this(url, params, slideType, hideTitle, "false", "", false, webView, view);
	}

	/**
	 * 网页URL。
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 页面参数（getPageParams 返回给页面）。
	 */
	public String getParams() {
		return params;
	}

	/**
	 * 页面切换动画类型（slideType）。
	 */
	public String getSlideType() {
		return slideType;
	}

	/**
	 * 是否隐藏Cordova Plugin标题。
	 * @return true：隐藏；false：显示。
	 */
	public String getHideTitle() {
		// Case-sensitive, unlike isFullScreen: "TRUE" gives "false" here, and null gives "false".
		if(!TextUtils.isEmpty(hideTitle) && hideTitle.equals("true")) {
			return "true";
		} else {
			return "false";
		}
	}

	public CordovaWebView getWebView() {
		return webView;
	}

	public void setWebView(CordovaWebView webView) {
		this.webView = webView;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * 是否全屏。
	 * @return true：全屏打开；false：不全屏。
	 */
	public boolean isFullScreen() {
		// "TRUE" or "True" also count as full screen; null gives false.
		return "true".equalsIgnoreCase(fullScreen);
	}

	public String getExtra() {
		return extra;
	}

	public boolean isClosable() {
		return closable;
	}
}
