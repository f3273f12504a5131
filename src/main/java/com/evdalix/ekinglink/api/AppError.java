/*
 * Carries an error code that toString resolves to text: a null or empty code gives the default
 * message, a code found in the static messages table gives its entry, and any other code is
 * returned unchanged, so "ERROR_NETWORK_TIMEOUT" with no entry stays as it is.
 */
package com.evdalix.ekinglink.api;

import android.text.TextUtils;

import java.util.Properties;

public class AppError extends Throwable {

	private static final long serialVersionUID = 1L;
	
	private static Properties messages;
	
	private static String defaultMessage = "未知错误";
	
	public static final String ERROR_NETWORK = "ERROR_NETWORK";
	public static final String ERROR_NETWORK_TIMEOUT = "ERROR_NETWORK_TIMEOUT";
	
	
	private String code;
	
	/**
	 * 根据code转化为消息
	 * @param code 代表消息id
	 * @return 转化成功，返回异常消息，否则原样返回
	 */
	private String resolve(String code){
		
		if(TextUtils.isEmpty(code)){
			return defaultMessage;
		}
		
		if(messages !=null && messages.containsKey(code)){
			return messages.getProperty(code);
		}else{
			return code;
		}
	}
	
	/**
	 * 该异常代表中的错误消息
	 */
	public String toString(){
		return resolve(code);
	}
	/**
	 * 构造一个异常
	 * @param code 异常的错误代码
	 */
	public AppError(String code){
		this.code = code;
	}
	
}
