/*
 * Three meeting states, each with a numeric code from 1 to 3, plus a parser that turns such a code
 * in string form back into a state.
 */
package com.evdalix.ekinglink.meeting.data;

public enum MeetingStatus {
    /**
     * 未开始
     */
    NORMAL(1),
    /**
     * 已开始
     */
    BEGINING(2),
    /**
     * 已结束
     */
    FINISH(3);

    private int value;

    MeetingStatus(int value) {
        this.value = value;
    }

    public static MeetingStatus fromString(String status) {
        int value = 0;
        try {
            // For example, "2" becomes index 1 and gives BEGINING; a null or non-numeric string
            // leaves 0 and gives NORMAL, and an out-of-range code such as "7" also falls through
            // to NORMAL.
            value = Integer.parseInt(status) - 1;// 转成下标索引
        } catch (Exception ignored) {
        }

        switch (value) {
            case 0:
                return NORMAL;
            case 1:
                return BEGINING;
            case 2:
                return FINISH;
        }

        return NORMAL;
    }

    public int getValue() {
        return value;
    }
}
