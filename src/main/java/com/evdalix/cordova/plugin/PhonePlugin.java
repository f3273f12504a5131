/*
 * Bridges JavaScript actions to Android: sending an SMS, dialling, a one-shot Baidu location fix,
 * a location-picking activity, and altitude from the barometer. The getLocation action stores its
 * callback, which onReceiveLocation answers with a result code (and coordinates on success) before
 * stopGetLocation clears it and tears down the client. openLocationPage keeps its callback until
 * onActivityResult sees request code 1400. getAltitude answers at once from mAltitude and
 * PressureFlag, which the pressure listener updates asynchronously. onStop unregisters that
 * listener, so the next getAltitude re-registers it.
 */
package com.evdalix.cordova.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evdalix.android.ekingutils.TraceLog;
import com.evdalix.ekinglink.activity.ACT_GetLocationInfo;

import java.text.DecimalFormat;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhonePlugin extends CordovaPlugin implements BDLocationListener {

	/**
	 * Values of the "result" field in getLocation replies.
	 */
	protected static final int LOCATION_TYPE_SUCESS = 1;
	protected static final int LOCATION_TYPE_FAILED = 0;
	protected static final int LOCATION_TYPE_NORIGHT = -1001;

	/**
	 * Non-null only while a location request is pending; a second getLocation during that time
	 * just replaces the stored callback, so the fix goes to the newest caller.
	 */
	public LocationClient mLocationClient = null;
	protected CallbackContext mGetLocationCallbackContext;
	protected CallbackContext mOpenLocationPageCallbackContext;
	
	/**
	 * Set on each getLocation call and read when the fix arrives, so it applies to whichever
	 * request is pending.
	 */
	private boolean IsGetCityInfo= false;
	/**
	 * Initial value, restored when no pressure sensor exists; getAltitude returns it as "alt"
	 * alongside code 0.
	 */
	private double mAltitude = -99999;
	/**
	 * Becomes true only after the listener receives a reading; reset on each registration.
	 */
	private boolean PressureFlag = false;
	@Override
	public void onStart() {
		super.onStart();
	
	}

	@Override
	public void onStop() {
		super.onStop();
		if(sensorManager != null)
		{
			// Nulling the manager makes the next getAltitude call registPressure again instead of
			// reading a stale value.
			sensorManager.unregisterListener(pressureListener);
			sensorManager = null;
		}
	}

	private SensorManager sensorManager;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

		if (action.equals("sms")) {
			// getString throws JSONException when an argument is missing, and execute passes it on
			// to Cordova.
			String phoneNum = args.getString(0);
			String message = args.getString(1);

			Uri smsToUri = Uri.parse("smsto:" + phoneNum);
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", message);
			this.cordova.getActivity().startActivity(intent);

			return true;
		} else if (action.equals("dial")) {
			String phoneNum = args.getString(0);
			Uri telUri = Uri.parse("tel:" + phoneNum);
			Intent intent = new Intent(Intent.ACTION_VIEW, telUri);
			this.cordova.getActivity().startActivity(intent);
			return true;

		} else if (action.equals("getLocation")) {

			// optString yields an empty string when no argument is passed; a non-empty argument
			// must be a JSON object such as {"ifGetCityInfo":true}, or the JSONObject constructor
			// throws.
			String DataStr = args.optString(0);
			if(!TextUtils.isEmpty(DataStr)){
				JSONObject DataObj = new JSONObject(DataStr);
				IsGetCityInfo = DataObj.optBoolean("ifGetCityInfo", false);
			}
			else{
				IsGetCityInfo = false;
			}
			startGetLocation(callbackContext);
			return true;
		}
		else if (action.equals("openLocationPage")) {
			mOpenLocationPageCallbackContext = callbackContext;
			Intent intent = new Intent(this.cordova.getActivity(), ACT_GetLocationInfo.class);
			// The request code 1400 must match the check in onActivityResult, or the reply is
			// never sent.
			cordova.startActivityForResult(this, intent, 1400);

			return true;
		}
		else if (action.equals("getAltitude")) {
			// The sensor is registered only on the first call, or after onStop. Readings arrive
			// asynchronously, so this call returns code 0 until the first reading
			// lands.
			if(sensorManager == null){
				registPressure();
			}
			JSONObject data = new JSONObject();
			
			if(PressureFlag){
				data.put("code", 1);
				data.put("alt", mAltitude);
				data.put("msg", "获取成功");
			}else{
				data.put("code", 0);
				data.put("alt", mAltitude);
				data.put("msg", "获取失败，无法获取海拔");
			}
			callbackContext.success(data);

			return true;
		}

		// Returning false makes Cordova report an invalid action to the caller.
		return false;
	}

	private void registPressure() {
		sensorManager = (SensorManager) this.cordova.getActivity().getSystemService(Context.SENSOR_SERVICE);  
		
		Sensor mPressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		if(mPressureSensor == null){
			Toast.makeText(this.cordova.getActivity(), "您的手机不支持气压传感器，无法使用本软件功能.", Toast.LENGTH_SHORT).show();
			mAltitude = -99999;
			PressureFlag = false;
			// Clearing the manager here means every later getAltitude call retries registration,
			// and the toast appears again.
			sensorManager = null;
		}
		else{
			PressureFlag = false;
			sensorManager.registerListener(pressureListener, mPressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	
	/**
	 * The same listener instance is registered and unregistered, so onStop removes exactly what
	 * registPressure added.
	 */
	SensorEventListener pressureListener =  new SensorEventListener()  
    {  
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {  
        }  
        public void onSensorChanged(SensorEvent event)
        {  
            //获得气压
            float value = event.values[0];  
            // The reading is rounded to two decimals by formatting and re-parsing before use.
            DecimalFormat decimalFormat=new DecimalFormat("0.00");
            decimalFormat.getRoundingMode();
            String record=decimalFormat.format(value);
            double pressure = Double.parseDouble(record);
            
            //根据压力计算海拔
            double mTemp = Math.pow(pressure / 1013.25, 0.00019029495718363463);
            // The ratio to 1013.25 is raised to a small power and scaled; at exactly 1013.25 the
            // power is 1, so the altitude is 0. The cast to int then drops the fraction.
            double mAlt = (1 - mTemp) * 4.433E07;
            mAltitude = (int)mAlt;
            PressureFlag = true;

        }  
    };  
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// The intent is read only on RESULT_OK; any other result still calls success, but with no
		// data.
		if (requestCode == 1400 && mOpenLocationPageCallbackContext != null) {
			// 等于成功的时候
			if (resultCode == Activity.RESULT_OK) {
				String City = intent.getStringExtra("City");
				String Address = intent.getStringExtra("Address");
				String landMark = intent.getStringExtra("LandMark");
				
				JSONObject data = new JSONObject();

				try {
					data.put("city", City);
					data.put("address", Address);
					data.put("landmark", landMark);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mOpenLocationPageCallbackContext.success(data);
			}
			else
			{
				mOpenLocationPageCallbackContext.success();
			}
		}

	}

	protected void startGetLocation(CallbackContext callbackContext) {

		mGetLocationCallbackContext = callbackContext;

		LocationManager locationManager = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE); 
		// 判断GPS和网络定位是否开启，都未开启则返回无权限结果
		if (locationManager != null) {
			boolean GPSenabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean NETenabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// With both providers off, the caller gets result -1001 at once and no client is
			// started; if the manager is null, this check is skipped.
			if (!GPSenabled && !NETenabled) {
				JSONObject data = new JSONObject();
				try {
					data.put("result", LOCATION_TYPE_NORIGHT);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mGetLocationCallbackContext.success(data);
				stopGetLocation();
				return;
			}
		}

		// stopGetLocation nulls the client after each reply, so every new request builds and
		// configures a fresh one.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(cordova.getActivity().getApplicationContext());

			mLocationClient.registerLocationListener(this); // 注册监听函数
			LocationClientOption option = new LocationClientOption();

			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
			option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
			option.setScanSpan(0);// 仅定位一次
			option.setIsNeedAddress(true);// 需要地址信息
			option.setLocationNotify(false);// 不按照1S/1次频率输出GPS结果
			option.setIgnoreKillProcess(false);// 设置是否在stop的时候杀死定位进程
			mLocationClient.setLocOption(option);
			mLocationClient.start();

		}

	}

	protected void stopGetLocation() {
		// Clears the callback and stops the client so the next startGetLocation starts cleanly.
		mGetLocationCallbackContext = null;
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(this);
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Only GPS, network and offline fix types count as success; any other type is logged and
		// answered with result 0.
		if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation
				|| location.getLocType() == BDLocation.TypeOffLineLocation) {
			JSONObject data = new JSONObject();
			try {
				data.put("result", LOCATION_TYPE_SUCESS);
				data.put("lat", location.getLatitude());
				data.put("lng", location.getLongitude());
				data.put("accuracy", location.getRadius());
				data.put("status", location.getGpsAccuracyStatus());
				data.put("inorout", location.getUserIndoorState());
				
				if(IsGetCityInfo){
					JSONObject CityInfo = new JSONObject();
					CityInfo.put("Code", location.getCityCode()); 
					CityInfo.put("Time", location.getTime()); 
					CityInfo.put("Name", location.getCity()); 
					
					data.put("CityInfo",CityInfo);
				}		
				else{
					// An empty CityInfo object is still added, so the reply always has this key.
					JSONObject CityInfo = new JSONObject();	
					data.put("CityInfo",CityInfo);
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mGetLocationCallbackContext.success(data);
			// Both branches stop the client after replying, making each request one-shot.
			stopGetLocation();
		} else {
			TraceLog.error("errorCode:" + location.getLocType());
			JSONObject data = new JSONObject();
			try {
				data.put("result", LOCATION_TYPE_FAILED);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mGetLocationCallbackContext.success(data);
			stopGetLocation();
		}
	}

	public void showToast(String message) {
		Toast.makeText(cordova.getActivity(), message, Toast.LENGTH_SHORT).show();
	}

}
