/*
 * Lazily created single instance holding the app-wide NetworkErrorHandler; getErrorHandler may
 * return null, so SoapRequestTask checks it before calling.
 */
package com.evdalix.ekinglink.api;

public class ErrorHandlerRegistry {
    
    private static ErrorHandlerRegistry instance;
    private NetworkErrorHandler errorHandler;
    
    public static ErrorHandlerRegistry getInstance() {
        if (instance == null) {
            instance = new ErrorHandlerRegistry();
        }
        return instance;
    }
    
    public NetworkErrorHandler getErrorHandler() {
        return errorHandler;
    }
}
