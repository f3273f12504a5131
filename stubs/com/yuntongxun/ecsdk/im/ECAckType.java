// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the answer to a group invitation or join request.
package com.yuntongxun.ecsdk.im;

public enum ECAckType { AGREE, REJECT }
