package com.im.javabean.message;

/**
 * 推送
 */
public abstract class PushBean extends ChatUserData{

}
