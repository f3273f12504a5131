/*
 * Supplies typed default values for PreferenceHelper.getValue, where the type of the default picks
 * the SharedPreferences getter. The MAX_VALUE numbers act as markers for an absent key:
 * DefaultRecordModuleTickCallback treats a returned Integer.MAX_VALUE as no stored count.
 */
package com.drabera.mobile.android.frameworks.service.util;

/**
 * PreferenceHelper 操作的默认值集合
 *
 */
public class DefaultValues {
    
    public static final String[] stringDefaults = {"String", "String"};
    
    public static final Boolean defaultBoolean = true;
    public static final Boolean[] defaultBooleans = {true, true};
    
    public static final Integer defaultInt = Integer.MAX_VALUE;
    public static final Integer[] defaultInts = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    
    public static final Long defaultLong = Long.MAX_VALUE;
    public static final Long[] defaultLongs = {Long.MAX_VALUE, Long.MAX_VALUE};
    
    public static final Double defaultDouble = Double.MAX_VALUE;
    public static final Double[] defaultDoubles = {Double.MAX_VALUE, Double.MAX_VALUE};
    
    public static final Float defaultFloat = Float.MAX_VALUE;
    public static final Float[] defaultFloats = {Float.MAX_VALUE, Float.MAX_VALUE};
    
}
