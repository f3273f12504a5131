package com.im.javabean.message;

/**
 * 可转移数据作为消息载体
 */
public interface Transferable {

}
