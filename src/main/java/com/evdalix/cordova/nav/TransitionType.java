/*
 * Lists the transition kinds, each carrying the lowercase string that TransitionStarter stores in
 * the intent's ANIMATION_KEY extra and that parse maps back to a constant.
 */
package com.evdalix.cordova.nav;

import android.text.TextUtils;

public enum TransitionType {
    NONE("none"),
    SILDE_LEFT("left"),
    SILDE_RIGHT("right"),
    SILDE_TOP("up"),
    SILDE_BOTTOM("down"),
    APLHA("aplha"),
    SCALE_REDUCE("scale_reduce"),
    SCALE_ENLARGE("scale_enlarge");

    private String value;

    TransitionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, unlike TransitionHelper.normalizeType, so callers
     * should pass normalized strings. parse(t.getValue()) returns t for every constant, while
     * null, empty or unknown text such as "Left" yields NONE.
     */
    public static TransitionType parse(String value) {
        if (!TextUtils.isEmpty(value)) {
            if (value.equals("left")) {
                return SILDE_LEFT;
            }

            if (value.equals("right")) {
                return SILDE_RIGHT;
            }

            if (value.equals("up")) {
                return SILDE_TOP;
            }

            if (value.equals("down")) {
                return SILDE_BOTTOM;
            }

            if (value.equals("aplha")) {
                return APLHA;
            }

            if (value.equals("scale_reduce")) {
                return SCALE_REDUCE;
            }

            if (value.equals("scale_enlarge")) {
                return SCALE_ENLARGE;
            }

            if (value.equals("none")) {
                return NONE;
            }
        }
        return NONE;
    }
}
