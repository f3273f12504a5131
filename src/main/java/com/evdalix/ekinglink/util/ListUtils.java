package com.evdalix.ekinglink.util;

import java.util.Collection;

public class ListUtils {

    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
