/*
 * Records a walking track as a bound service. After a client calls startLocating, each location
 * callback is filtered by accuracy and by the distance from an anchor point. Accepted points go
 * into rawPoints, which feeds getTotalDistance, and the points at least minDistance apart (or more
 * than three minutes apart) also go into trackPoints. takeTrack hands the track to the caller,
 * clears both lists and keeps the last track point as the anchor for the next segment. The static
 * tuning values and the step baseline are shared by every instance and are read when startLocating
 * or handleLocation next runs.
 */
package com.evdalix.ekinglink.steps.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.NetworkUtils;
import com.evdalix.ekinglink.location.LocationManager2;
import com.evdalix.ekinglink.steps.model.LocationPoint;
import com.evdalix.ekinglink.steps.core.StepCounter;

import java.util.ArrayList;
import java.util.List;

public class LocationRecord extends Service implements BDLocationListener {

    //++++++GPS位置跟踪配置参数
    private static int scanInterval = 2000;
    /**
     * Radius limit in meters used when accuracyOverride is not positive. updateAccuracyThreshold
     * sets it to 40, 100 or 210 from the provider state, so any value assigned here is replaced
     * when the service is created.
     */
    private static int accuracyThreshold = 40;
    /**
     * Only values above 0 take effect, so setAccuracyLimit(-5) stores -5 and handleLocation still
     * uses accuracyThreshold.
     */
    private static int accuracyOverride = -1;//大于0时代替accuracyThreshold
    private static Double minDistance = 3.0;
    private static Double maxDistance = 100.0;
    //------GPS位置跟踪配置参数

    private static int stepBaseline = 0;

    private LocationManager locationManager;
    private BroadcastReceiver providerReceiver;
    /**
     * Last GPS accuracy status received, returned by getAccuracy; it is updated even for points
     * that are later rejected.
     */
    private int accuracy = 0;
    private List<LocationPoint> trackPoints = new ArrayList<>(); //结果轨迹点
    private List<LocationPoint> rawPoints = new ArrayList<>();//原始定位点（不包含低精度和高速的点）
    public PowerManager.WakeLock wakeLock = null;
    /**
     * Anchor carried over by takeTrack after the lists are cleared. handleLocation measures from
     * it while trackPoints is empty, and getTotalDistance adds its gap to the first raw point;
     * startLocating resets it.
     */
    private LocationPoint lastPoint = null;

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned for each bind; clients reach the running instance through
        // getService.
        return new LocationBinder();
    }

    public class LocationBinder extends Binder {
        public LocationRecord getService() {
            return LocationRecord.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (providerReceiver == null) {
            // Recomputes the threshold whenever the location mode or the set of enabled providers
            // changes, so the filter follows the user turning GPS on or off while tracking.
            providerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateAccuracyThreshold();
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(LocationManager.MODE_CHANGED_ACTION);
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            registerReceiver(providerReceiver, filter);
        }

        // The threshold is also set once at creation, because the receiver only fires on a later
        // change.
        updateAccuracyThreshold();
    }

    /**
     * Example: GPS is off, network location is on and NetworkUtils reports type 1, so the
     * threshold becomes 100 m; with the same providers and any other network type, it becomes 210
     * m.
     */
    private void updateAccuracyThreshold() {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            accuracyThreshold = 40;
        } else {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if (NetworkUtils.getNetworkType(this) == 1) {
                    accuracyThreshold = 100;
                } else {
                    accuracyThreshold = 210;
                }
            } else {
                accuracyThreshold = 210;
            }
        }
    }

    /**
     * Call after binding to start a new track. It discards any previous points and anchor, so an
     * earlier track must be taken with takeTrack first.
     */
    public void startLocating() {
        acquireWakeLock();
        trackPoints.clear();
        rawPoints.clear();
        lastPoint = null;

        // The baseline is captured before locating starts, so getStepCount begins at 0 for this
        // track.
        stepBaseline = StepCounter.getInstance().getSteps();

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 定位模式：高精度
        option.setCoorType("bd09ll");// 返回百度经纬度坐标
        // scanInterval is read only here, so setScanInterval affects the next startLocating and
        // not a session already running.
        option.setScanSpan(scanInterval);// 定位请求间隔，单位ms
        option.setIsNeedAddress(true);// 需要地址信息
        option.setLocationNotify(false);// 不按1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(false);// 不需要位置语义化结果
        option.setIsNeedLocationPoiList(false);// 不需要POI结果
        option.setIgnoreKillProcess(false);// stop时杀死定位进程
        option.SetIgnoreCacheException(true);// 不收集CRASH信息
        option.setEnableSimulateGps(false);// 过滤GPS仿真结果

        // This service is passed as the listener, so results arrive in onReceiveLocation.
        LocationManager2.getInstance().applyAndStart(option, this);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_app_link);

        Notification mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_app_link)
                .setContentTitle("正在计步").setContentText("请勿退出New.Do,退出将无法计步")
                .setLargeIcon(icon)
                .setAutoCancel(false)
                .build();

        // On 4.3 and above, CancelService is also started, and it posts and removes its own
        // foreground notification with the same id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Android 4.3及以上
            startForeground(1, mBuilder);
            Intent intent = new Intent(this, CancelService.class);
            startService(intent);
        } else {
            // Android 4.3以下
            startForeground(1, mBuilder);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarting the service does not start locating by itself; tracking resumes only when a
        // client calls startLocating again.
        return Service.START_STICKY;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        int errorCode = bdLocation.getLocType();
        // Only GPS, network and offline fixes pass on; every other location type is logged with
        // its code and dropped.
        if (errorCode != BDLocation.TypeGpsLocation && errorCode != BDLocation.TypeNetWorkLocation && errorCode != BDLocation.TypeOffLineLocation) {
            //不是定位结果
            Logger2.error("errorCode:" + errorCode);
            return;
        }
        handleLocation(bdLocation);
    }

    private void handleLocation(BDLocation bdLocation) {
        // This local shadows the field and is copied into it below.
        int accuracy = bdLocation.getGpsAccuracyStatus();
        double latitude = bdLocation.getLatitude();
        double longitude = bdLocation.getLongitude();
        LatLng location = new LatLng(latitude, longitude);
        LocationPoint point = new LocationPoint(location, accuracy, bdLocation.getUserIndoorState(), bdLocation.getRadius());

        this.accuracy = accuracy;

        // A position within 0.000001 degrees of (0, 0) is treated as no fix and is never stored.
        if (Math.abs(latitude - 0) < 0.000001 && Math.abs(longitude - 0) < 0.000001) {
            Log.e("record", "当前无轨迹点");
        } else {
            // Distances are measured from the last track point, not the last raw point, so several
            // short moves can add up until one clears minDistance.
            LocationPoint lastPoint = null;
            if (!trackPoints.isEmpty()) {
                lastPoint = trackPoints.get(trackPoints.size() - 1);
            } else {
                lastPoint = this.lastPoint;
            }
            // The first point of a session, with no anchor, is stored in both lists with no
            // accuracy or distance check.
            if (lastPoint == null) {
                trackPoints.add(point);
                rawPoints.add(point);
            } else {
                int accuracyThr = accuracyOverride > 0 ? accuracyOverride : accuracyThreshold;
                // Example: with GPS enabled and no override, the threshold is 40, so a point whose
                // getDistance() is 55 is discarded.
                if (point.getDistance() <= accuracyThr) {
                    //超过精度阈值的点不保存
                    Double distanceDelta = DistanceUtil.getDistance(lastPoint.getLocation(), point.getLocation());

                    //速度过高，或者距离为0时，不保存数据
                    if (distanceDelta <= maxDistance.doubleValue() && distanceDelta != 0.0) {//米
                        // Example with the defaults (3 m and 100 m): a move of 2 m goes to
                        // rawPoints only, unless the anchor is more than three minutes old. A move
                        // of 50 m goes to both lists, and a move of 150 m, or an exact repeat at 0
                        // m, is dropped from both.
                        rawPoints.add(point);
                        if (distanceDelta >= minDistance.doubleValue()) {
                            this.trackPoints.add(point);//仅点位间隔大于某一值时才开始添加到即时轨迹上
                        } else if (Math.abs(lastPoint.getTimestamp() - point.getTimestamp()) > 3 * 60 * 1000) {
                            //距离上一个保存点时间大于3分钟时，也添加到即时轨迹上
                            this.trackPoints.add(point);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates first, then unregisters the provider receiver, then releases the
        // wake lock taken in startLocating.
        LocationManager2.getInstance().stopLocation(true, this);
        if (providerReceiver != null) {
            unregisterReceiver(providerReceiver);
            providerReceiver = null;
        }
        releaseWakeLock();
    }

    /**
     * Returns a copy of the current track, then clears both lists. The last track point becomes
     * the anchor, so the next segment and getTotalDistance continue from where this one ended.
     */
    public synchronized List<LocationPoint> takeTrack() {
        List<LocationPoint> points = getTrack();
        if (trackPoints != null && !trackPoints.isEmpty()) {
            lastPoint = trackPoints.get(trackPoints.size() - 1);
        }
        clearTrack();
        return points;
    }

    /**
     * Returns a new list, so callers can keep or change it without affecting the recorded track.
     */
    public List<LocationPoint> getTrack() {
        List<LocationPoint> points = new ArrayList<>();
        if (!(trackPoints == null || trackPoints.isEmpty())) {
            points.addAll(trackPoints);
        }
        return points;
    }

    /**
     * Clears both lists but leaves lastPoint, so the anchor from a previous takeTrack survives.
     */
    public void clearTrack() {
        trackPoints.clear();
        rawPoints.clear();
    }

    //计算当前轨迹里程
    public synchronized int getTotalDistance() {
        // Sums the gaps along the anchor and then the raw points, casting to int after each
        // addition. Example: gaps of 5.7 m and 3.9 m give (int)5.7 = 5, then (int)(5 + 3.9) = 8. A
        // single raw point with no anchor yields 0.
        int totalDistance = 0;
        if (rawPoints.size() > 1 || (lastPoint != null && !rawPoints.isEmpty())) {
            if (lastPoint != null) {
                totalDistance = (int) (totalDistance + DistanceUtil.getDistance(lastPoint.getLocation(), rawPoints.get(0).getLocation()));
            }
            for (int i = 1; i < rawPoints.size(); i++) {
                totalDistance = (int) (totalDistance + DistanceUtil.getDistance(rawPoints.get(i - 1).getLocation(), rawPoints.get(i).getLocation()));
            }
            return totalDistance;
        }
        return 0;
    }

    public static int getStepCount() {
        // May exceed the steps walked on this track if StepCounter's total jumps, because only the
        // baseline is subtracted.
        return StepCounter.getInstance().getSteps() - stepBaseline;
    }

    public static void resetStepCount() {
        stepBaseline -= StepCounter.getInstance().getSteps();
    }

    public int getAccuracy() {
        return accuracy;
    }

    public static void setMinDistance(Double distance) {
        if (distance != null) {
            minDistance = distance;
        }
    }

    public static void setMaxDistance(Double distance) {
        if (distance != null) {
            maxDistance = distance;
        }
    }

    /**
     * Takes seconds and stores milliseconds, so 5 becomes 5000. Zero is ignored and keeps the
     * previous interval.
     */
    public static void setScanInterval(int second) {
        if (second != 0) {
            scanInterval = second * 1000;
        }
    }

    /**
     * Zero is ignored; any nonzero value is stored, but only positive values are used by
     * handleLocation.
     */
    public static void setAccuracyLimit(int accuracy) {
        if (accuracy != 0) {
            accuracyOverride = accuracy;
        }
    }

    /**
     * A partial wake lock keeps the CPU running for location callbacks while the screen is off.
     * The null check stops a second startLocating from acquiring another lock.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getCanonicalName());
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * The field is cleared only after a held lock is released.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
