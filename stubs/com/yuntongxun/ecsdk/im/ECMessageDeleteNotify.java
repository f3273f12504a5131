// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a message was deleted by this account.
package com.yuntongxun.ecsdk.im;

public class ECMessageDeleteNotify extends ECMessageNotify {
}
