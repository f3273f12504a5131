// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a message was revoked by its sender.
package com.yuntongxun.ecsdk.im;

public class ECMessageRevokeNotify extends ECMessageNotify {
    String revoker;

    public String getRevoker() { return revoker; }

    public long getDateCreated() { return dateCreated; }
}
