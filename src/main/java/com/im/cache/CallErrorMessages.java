package com.im.cache;

import com.evdalix.ekinglink.R;

/**
 * VoIP呼叫失败原因码对应的提示文字
 */
public class CallErrorMessages {

    /**
     * 已知原因码返回对应文字，其他返回defaultResId
     */
    public static int getResIdForCode(int reason, int defaultResId) {
        switch (reason) {
            case 175404:
                return R.string.voipcall_fail_offline;
            case 175408:
                return R.string.voipcall_fail_noanswer;
            case 175480:
                return R.string.voipcall_fail_unavailable;
            case 175486:
                return R.string.voipcall_fail_busy;
            case 175603:
                return R.string.voipcall_fail_reject;
            default:
                return defaultResId;
        }
    }
}
