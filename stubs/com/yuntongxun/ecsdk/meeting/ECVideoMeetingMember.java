// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a member of a video meeting, with the address of its video and whether it publishes video.
package com.yuntongxun.ecsdk.meeting;

public class ECVideoMeetingMember extends ECMeetingMember {
    private String ip;
    private int port;
    private boolean isPublish;

    public String getIp() { return ip; }

    public void setIp(String ip) { this.ip = ip; }

    public int getPort() { return port; }

    public void setPort(int port) { this.port = port; }

    public boolean isPublish() { return isPublish; }

    public void setIsPublish(boolean isPublish) { this.isPublish = isPublish; }
}
