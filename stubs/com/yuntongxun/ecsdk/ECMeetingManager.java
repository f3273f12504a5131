// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// voice and video meetings. Membership goes through the IM server (join, members, exit, remove,
// video publish); the other members hear of it as meeting events on OnMeetingListener (main thread).
// Media is a stand-in: video requests are accepted and nothing is rendered.
package com.yuntongxun.ecsdk;

import android.view.SurfaceView;

import com.yuntongxun.ecsdk.meeting.ECMeetingMember;
import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;
import com.yuntongxun.ecsdk.meeting.ECVideoMeetingMember;
import com.yuntongxun.ecsdk.meeting.ECVoiceMeetingMember;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingCutMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingDeleteMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingExitMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingJoinMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMemberForbidOpt;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingRejectMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingRemoveMemberMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingVideoFrameActionMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingCutMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingDeleteMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingExitMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingJoinMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMemberForbidOpt;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingRejectMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingRemoveMemberMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ECMeetingManager {

    /** The server's meeting type is ordinal + 1 (1 voice, 2 video): keep the order. */
    public enum ECMeetingType { MEETING_MULTI_VOICE, MEETING_MULTI_VIDEO }

    public interface OnCreateOrJoinMeetingListener {
        void onCreateOrJoinMeeting(ECError error, String confId);
    }

    public interface OnQueryMeetingMembersListener<T> {
        void onQueryMeetingMembers(ECError error, List<T> members);
    }

    public interface OnRemoveMemberFromMeetingListener {
        void onRemoveMemberFromMeeting(ECError error, String member);
    }

    public interface OnSelfVideoFrameChangedListener {
        void onSelfVideoFrameChanged(boolean result, ECError error);
    }

    public interface OnMemberVideoFrameChangedListener {
        void onMemberVideoFrameChanged(boolean result, ECError error, String account, String server);
    }

    private OnMeetingListener listener;
    /** The meeting this device is in, per type. */
    private final String[] joined = new String[ECMeetingType.values().length];

    ECMeetingManager() {
    }

    public void setOnMeetingListener(OnMeetingListener listener) {
        this.listener = listener;
    }

    public void joinMeetingByType(final String confId, String pwd, final ECMeetingType type, final OnCreateOrJoinMeetingListener l) {
        ECDevice.request("/meeting/join", new ECDevice.Req() {
            @Override
            JSONObject build() throws JSONException {
                return new JSONObject().put("confId", confId).put("type", type.name());
            }
        }, new ECDevice.Reply() {
            @Override
            void done(ECError error, JSONObject reply) {
                if (error.errorCode == 200) joined[type.ordinal()] = confId;
                if (l != null) l.onCreateOrJoinMeeting(error, confId);
            }
        });
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void queryMeetingMembersByType(final String confId, final ECMeetingType type, final OnQueryMeetingMembersListener l) {
        ECDevice.request("/meeting/members", new ECDevice.Req() {
            @Override
            JSONObject build() throws JSONException {
                return new JSONObject().put("confId", confId);
            }
        }, new ECDevice.Reply() {
            @Override
            void done(ECError error, JSONObject reply) {
                List<ECMeetingMember> out = new ArrayList<>();
                JSONArray a = reply == null ? null : reply.optJSONArray("members");
                if (a != null) {
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject o = a.optJSONObject(i);
                        ECMeetingMember m;
                        if (type == ECMeetingType.MEETING_MULTI_VIDEO) {
                            ECVideoMeetingMember v = new ECVideoMeetingMember();
                            v.setIp(o.optString("ip"));
                            v.setPort(o.optInt("port"));
                            v.setIsPublish(o.optBoolean("publish"));
                            m = v;
                        } else {
                            m = new ECVoiceMeetingMember();
                        }
                        m.setNumber(o.optString("number"));
                        m.setIsMobile(o.optBoolean("isMobile"));
                        m.setType("SPONSOR".equals(o.optString("type")) ? ECMeetingMember.Type.SPONSOR : ECMeetingMember.Type.PARTICIPANT);
                        out.add(m);
                    }
                }
                if (l != null) l.onQueryMeetingMembers(error, out);
            }
        });
    }

    public void removeMemberFromMultiMeetingByType(ECMeetingType type, final String confId, final String member, boolean isMobile,
                                                   final OnRemoveMemberFromMeetingListener l) {
        ECDevice.request("/meeting/remove", new ECDevice.Req() {
            @Override
            JSONObject build() throws JSONException {
                return new JSONObject().put("confId", confId).put("member", member);
            }
        }, new ECDevice.Reply() {
            @Override
            void done(ECError error, JSONObject reply) {
                if (l != null) l.onRemoveMemberFromMeeting(error, member);
            }
        });
    }

    public void exitMeeting(ECMeetingType type) {
        final String confId = joined[type.ordinal()];
        joined[type.ordinal()] = null;
        if (confId == null) return;
        ECDevice.request("/meeting/exit", new ECDevice.Req() {
            @Override
            JSONObject build() throws JSONException {
                return new JSONObject().put("confId", confId);
            }
        }, null);
    }

    public void publishSelfVideoFrameInVideoMeeting(final String confId, final OnSelfVideoFrameChangedListener l) {
        ECDevice.request("/meeting/publish", new ECDevice.Req() {
            @Override
            JSONObject build() throws JSONException {
                return new JSONObject().put("confId", confId).put("publish", true);
            }
        }, new ECDevice.Reply() {
            @Override
            void done(ECError error, JSONObject reply) {
                if (l != null) l.onSelfVideoFrameChanged(error.errorCode == 200, error);
            }
        });
    }

    /** Accepts the request for a member's video (nothing is rendered into the view here). */
    public void requestMemberVideoInVideoMeeting(String confId, String pwd, final String account, SurfaceView view, String ip, int port,
                                                 final OnMemberVideoFrameChangedListener l) {
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onMemberVideoFrameChanged(true, new ECError(200, ""), account, "");
            }
        });
    }

    public void cancelRequestMemberVideoInVideoMeeting(String confId, String pwd, final String account, final OnMemberVideoFrameChangedListener l) {
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onMemberVideoFrameChanged(false, new ECError(200, ""), account, "");
            }
        });
    }

    /** A meeting event from the IM server (on the main thread). */
    void onEvent(JSONObject ev) {
        if (listener == null) return;
        boolean video = ECMeetingType.MEETING_MULTI_VIDEO.name().equals(ev.optString("meetingType"));
        String msg = ev.optString("msg");
        String who = ev.optString("who");
        JSONArray a = ev.optJSONArray("whos");
        String[] whos = new String[a == null ? 0 : a.length()];
        for (int i = 0; i < whos.length; i++) whos[i] = a.optString(i);
        boolean mobile = ev.optBoolean("isMobile");
        ECMeetingMsg m;
        switch (msg) {
            case "JOIN":
                if (video) {
                    ECVideoMeetingJoinMsg j = new ECVideoMeetingJoinMsg();
                    j.setWhos(whos, mobile);
                    j.setVideo(ev.optString("ip", "127.0.0.1"), ev.optInt("port"), ev.optBoolean("publish"));
                    m = j;
                } else {
                    ECVoiceMeetingJoinMsg j = new ECVoiceMeetingJoinMsg();
                    j.setWhos(whos, mobile);
                    m = j;
                }
                break;
            case "EXIT":
                if (video) {
                    ECVideoMeetingExitMsg x = new ECVideoMeetingExitMsg();
                    x.setWhos(whos, mobile);
                    m = x;
                } else {
                    ECVoiceMeetingExitMsg x = new ECVoiceMeetingExitMsg();
                    x.setWhos(whos, mobile);
                    m = x;
                }
                break;
            case "REJECT":
                if (video) {
                    ECVideoMeetingRejectMsg r = new ECVideoMeetingRejectMsg();
                    r.setWho(who, mobile);
                    m = r;
                } else {
                    ECVoiceMeetingRejectMsg r = new ECVoiceMeetingRejectMsg();
                    r.setWho(who, mobile);
                    m = r;
                }
                break;
            case "REMOVE_MEMBER":
                if (video) {
                    ECVideoMeetingRemoveMemberMsg r = new ECVideoMeetingRemoveMemberMsg();
                    r.setWho(who, mobile);
                    m = r;
                } else {
                    ECVoiceMeetingRemoveMemberMsg r = new ECVoiceMeetingRemoveMemberMsg();
                    r.setWho(who, mobile);
                    m = r;
                }
                break;
            case "FORBID": {
                ECMeetingMsg.ForbidOptions f = new ECMeetingMsg.ForbidOptions(ev.optBoolean("canSpeak", true));
                if (video) {
                    ECVideoMeetingMemberForbidOpt o = new ECVideoMeetingMemberForbidOpt();
                    o.setWho(who, mobile);
                    o.setForbid(f);
                    m = o;
                } else {
                    ECVoiceMeetingMemberForbidOpt o = new ECVoiceMeetingMemberForbidOpt();
                    o.setWho(who, mobile);
                    o.setForbid(f);
                    m = o;
                }
                break;
            }
            case "DELETE":
                m = video ? new ECVideoMeetingDeleteMsg() : new ECVoiceMeetingDeleteMsg();
                break;
            case "CUT":
                m = video ? new ECVideoMeetingCutMsg() : new ECVoiceMeetingCutMsg();
                break;
            case "VIDEO_FRAME_ACTION": {
                if (!video) return;
                ECVideoMeetingVideoFrameActionMsg f = new ECVideoMeetingVideoFrameActionMsg();
                f.setFrame(ev.optString("member"), mobile, ev.optBoolean("publish"), ev.optString("ip", "127.0.0.1"), ev.optInt("port"));
                m = f;
                break;
            }
            default:
                return;
        }
        m.setMeetingNo(ev.optString("confId"));
        if (video) listener.onReceiveVideoMeetingMsg((ECVideoMeetingMsg) m);
        else listener.onReceiveVoiceMeetingMsg((ECVoiceMeetingMsg) m);
    }
}
