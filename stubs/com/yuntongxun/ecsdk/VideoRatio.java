// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the video size of a call or meeting member, Parcelable.
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoRatio implements Parcelable {
    private String account, callId, ip;
    private int port, width, height;

    public VideoRatio(String account, String callId, String ip, int port, int width, int height) {
        this.account = account;
        this.callId = callId;
        this.ip = ip;
        this.port = port;
        this.width = width;
        this.height = height;
    }

    public String getAccount() { return account; }

    public String getCallId() { return callId; }

    public String getIp() { return ip; }

    public int getPort() { return port; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(callId);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<VideoRatio> CREATOR = new Creator<VideoRatio>() {
        @Override
        public VideoRatio createFromParcel(Parcel in) {
            return new VideoRatio(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public VideoRatio[] newArray(int size) { return new VideoRatio[size]; }
    };
}
