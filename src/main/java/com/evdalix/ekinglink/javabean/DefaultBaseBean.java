/*
 * Empty BaseSerializable subclass that adds no fields or behaviour of its own.
 */
package com.evdalix.ekinglink.javabean;

import com.evdalix.ekinglink.base.BaseSerializable;

public class DefaultBaseBean extends BaseSerializable {
}
