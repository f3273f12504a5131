/*
 * Turns call-log and meeting-log beans into the short labels a list row shows: a type name, a
 * status and a status-or-duration text. A DbEkCall is handled by its call type and call status, a
 * MeetingRecord by its meeting type and meeting status, and any other bean or null gives an empty
 * string. The bracketed helpers wrap the type and status texts. Some failure and missed results
 * are wrapped in a red HTML font tag, so the caller has to render them as HTML or the tags show as
 * plain text.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.javabean.DbEkCall;
import com.evdalix.ekinglink.javabean.DefaultBaseBean;
import com.evdalix.ekinglink.javabean.MeetingRecord;
import com.evdalix.ekinglink.meeting.data.MeetingStatus;
import com.yuntongxun.ecsdk.ECMeetingManager;

public class CallTextUtils {

    /**
     * For a call, picks the label from the call type; for a meeting, from the meeting type; any
     * other bean type or null returns the empty string.
     */
    public static String getCallTypeName(Context context, DefaultBaseBean basebean) {
        String ret = "";
        if (basebean != null) {
            if (basebean instanceof DbEkCall) {
                DbEkCall call = (DbEkCall) basebean;

                // Any call type not matched below, including unknown values, falls through to the
                // voice-call label.
                switch (call.getCallType()) {
                    case DbEkCall.CALLTYPE_VIDEO: // 视频电话
                        ret = context.getString(R.string.doudouphone_call_video);
                        break;
                    case DbEkCall.CALLTYPE_CALLBACK: // 回拨电话
                        ret = context.getString(R.string.call_callback);
                        break;
                    case DbEkCall.CALLTYPE_NORMAL:
                        ret = context.getString(R.string.call_normal);
                        break;
                    default:
                        ret = context.getString(R.string.doudouphone_call_voice);
                        break;
                }
            }else if (basebean instanceof MeetingRecord) {
                MeetingRecord meeting = (MeetingRecord) basebean;
                // The stored meeting type is an int and is compared with the enum ordinal, so only
                // the multi-video ordinal gives the video title; every other value is shown as a
                // voice meeting.
                if (meeting.getMtType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO.ordinal()) {
                    ret = context.getString(R.string.video_meeting_title);
                } else {
                    ret = context.getString(R.string.voice_meeting_title);
                }
            }
        }
        return ret;
    }

    /**
     * Empty type names stay empty, so the UI never shows a bare "[]"; a video call gives "[" +
     * video label + "]".
     */
    public static String getBracketedTypeName(Context context, DefaultBaseBean basebean) {
        String ret = getCallTypeName(context, basebean);
        if (TextUtils.isEmpty(ret)) {
            return "";
        } else {
            return "[" + ret + "]";
        }
    }

    /**
     * Same idea as the type version but with round brackets around getStatusText; answered and
     * released calls give "" and so give "" here too.
     */
    public static String getBracketedStatus(Context context, DefaultBaseBean basebean) {
        String ret = getStatusText(context, basebean);
        if (TextUtils.isEmpty(ret)) {
            return "";
        } else {
            return "(" + ret + ")";
        }
    }

    /**
     * 根据通话状态或会议状态获取对应状态文字
     *
     * @param context
     * @param basebean
     * @return
     */
    public static String getStatusText(Context context, DefaultBaseBean basebean) {
        // Stays empty for null, for unrelated bean types and for call statuses that have no case
        // below.
        String ret = "";
        if (basebean != null) {
            if (basebean instanceof DbEkCall) {
                DbEkCall call = (DbEkCall) basebean;
                switch (call.getCallStatus()) {
                    case DbEkCall.CALL_PROCEEDING:
                        // Proceeding is worded by direction: an incoming call reads as waiting to
                        // connect, an outgoing one as connecting.
                        if (call.isCallIn()) {
                            ret = context.getString(R.string.voipcall_waitconnect_desk);
                        } else {
                            ret = context.getString(R.string.voipcall_connecting_desk);
                        }
                        break;
                    case DbEkCall.CALL_ALERTING:
                        ret = context.getString(R.string.voipcall_waitconnect_desk);
                        break;
                    // Answered and released calls deliberately have no status text here;
                    // getDurationOrStatus shows their duration instead.
                    case DbEkCall.CALL_ANSWERED:
                        ret = "";
                        break;
                    case DbEkCall.CALL_PAUSED:
                        ret = context.getString(R.string.voipcall_pause_desk);
                        break;
                    case DbEkCall.CALL_PAUSED_BY_REMOTE:
                        ret = context.getString(R.string.voipcall_pausebyremote_desk);
                        break;
                    case DbEkCall.CALL_RELEASED:
                        ret = "";
                        break;
                    case DbEkCall.CALL_FAILED:
                        // The failure text is wrapped in a red font tag, so it is only readable in
                        // a view that renders HTML.
                        ret = "<font color=\"#ff0000\">" + context.getString(R.string.voipcall_callconnectfail) + "</font>";
                        break;
                    default:
                        break;
                }
            } else if (basebean instanceof MeetingRecord) {
                MeetingRecord meeting = (MeetingRecord) basebean;
                if (meeting.getMtStatus() == MeetingStatus.BEGINING.getValue()) {
                    ret = context.getResources().getString(R.string.doudouphone_msg_in_meeting);
                }else {
                    // A meeting that is not in progress is labelled with its member count plus the
                    // character 人, for example 3 members give "3人"; the member list must not be
                    // null here.
                    ret = meeting.getMeetMemberList().size() + "人";
                }



            }
        }
        return ret;
    }

    /**
     * 根据通话状态或会议状态获取对应文字
     * 未接通时返回状态文字，已接通、暂停或结束时返回时长，失败时返回失败提示
     * 通话类型为4时返回空字符串
     *
     * @param context
     * @param basebean
     * @return
     */
    public static String getDurationOrStatus(Context context, DefaultBaseBean basebean) {
        // Unlike getStatusText, this version shows a duration for every call state after
        // connection and for finished meetings.
        String ret = "";
        if (basebean != null) {
            if (basebean instanceof DbEkCall) {
                DbEkCall call = (DbEkCall) basebean;
                // Normal-type calls skip all status and duration text, whatever their call status
                // is.
                if (call.getCallType() == DbEkCall.CALLTYPE_NORMAL) {
                    // 此类型不显示状态，时长等
                    ret = "";
                } else {
                    switch (call.getCallStatus()) {
                        case DbEkCall.CALL_PROCEEDING:
                            if (call.isCallIn()) {
                                // Wait to connect
                                ret = context.getString(R.string.voipcall_waitconnect_desk);
                            } else {
                                // Call connecting（Call out）
                                ret = context.getString(R.string.voipcall_connecting_desk);
                            }
                            break;
                        case DbEkCall.CALL_ALERTING:
                            ret = context.getString(R.string.voipcall_waitconnect_desk);
                            break;
                        case DbEkCall.CALL_ANSWERED:
                        case DbEkCall.CALL_PAUSED:
                        case DbEkCall.CALL_PAUSED_BY_REMOTE:
                        case DbEkCall.CALL_RELEASED:
                            // Answered, paused, remote-paused and released calls all show the
                            // stored call length formatted by DateUtils, so a paused call shows
                            // its length so far instead of a pause label.
                            ret = DateUtils.formatDurationChinese(call.getCallTimeLenght());
                            break;
                        case DbEkCall.CALL_FAILED:
                            // Only a missed failed call gets the red HTML version; any other
                            // failure gets the same text as plain, unmarked text.
                            if (call.isMissCall()) {
                                ret = "<font color=\"#ff0000\">" + context.getString(R.string.voipcall_callconnectfail) + "</font>";
                            } else {
                                ret = context.getString(R.string.voipcall_callconnectfail);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (basebean instanceof MeetingRecord) {
                MeetingRecord meeting = (MeetingRecord) basebean;
                if (meeting.getMtStatus() == MeetingStatus.BEGINING.getValue()) {
                    ret = context.getResources().getString(R.string.doudouphone_msg_in_meeting);
                }else {
                    // A finished meeting that counts as missed shows the red failure text;
                    // otherwise it shows the formatted meeting length.
                    if (meeting.isMissCall()) {
                        ret = "<font color=\"#ff0000\">" + context.getString(R.string.voipcall_callconnectfail) + "</font>";
                    } else {
                        ret = DateUtils.formatDurationChinese(meeting.getMtTimeLenght());
                    }
                }
            }
        }
        return ret;
    }
}
