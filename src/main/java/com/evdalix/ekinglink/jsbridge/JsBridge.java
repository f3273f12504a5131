/*
 * Names the page-script global and receives forwarded activity results.
 */
package com.evdalix.ekinglink.jsbridge;

import android.content.Intent;

public abstract class JsBridge {

    abstract public String getInterfaceName();

    abstract public void onActivityResult(int requestCode, int resultCode, Intent intent);

}
