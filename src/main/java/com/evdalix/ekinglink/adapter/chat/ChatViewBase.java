/*
 * Holds the context and adapter that each chat row type shares, and makes every subclass supply
 * its row layout resource id.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.widget.Adapter;

/**
 *  消息view 基类
 * 
 * */
public abstract class ChatViewBase<A extends Adapter , T> {
	protected Context context ; 
	protected A adapter ;
	
	public ChatViewBase(Context context , A adapter){
		this.context = context ;
		this.adapter = adapter ;
	}
	
	/**
	 * 获取view对应的layout Id值
	 * */
	public abstract int getLayoutId();
}
