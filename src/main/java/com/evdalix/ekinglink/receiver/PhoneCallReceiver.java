/*
 * Logs the phone's call state whenever this receiver gets a broadcast. The state is read from
 * TelephonyManager, not from the intent, and the intent's action is not checked. Only the ringing
 * case reads the intent, taking its incoming_number extra, which may be null.
 */
package com.evdalix.ekinglink.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.evdalix.ekinglink.base.Logger2;

public class PhoneCallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		 int state = tManager.getCallState();
	        // States other than the three constants match no case and produce no log.
	        switch(state){
	        case TelephonyManager.CALL_STATE_IDLE:
	        	Logger2.error("挂断电话");
	            break;
	        case TelephonyManager.CALL_STATE_OFFHOOK:
	        	Logger2.error("接听电话");
	            break;
	        case TelephonyManager.CALL_STATE_RINGING:
	        	Logger2.error("响铃:来电号码"+
	            intent.getStringExtra("incoming_number"));
	            break;
	        }
	}

}
