// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a media-destination change of a call (no media runs here, so none is ever reported).
package com.yuntongxun.ecsdk;

public class VoipMediaChangedInfo {
}
