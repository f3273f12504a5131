package com.evdalix.ekinglink.base;

import java.io.Serializable;

/**
 * Serializable基础类
 */
public abstract class BaseSerializable implements Serializable {
}
