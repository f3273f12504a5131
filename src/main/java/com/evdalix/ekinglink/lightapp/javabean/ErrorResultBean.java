/*
 * Serializable holder of an error number and its message, both kept as text.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import java.io.Serializable;

public class ErrorResultBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String ErrorNo;
    public String Message;
}
