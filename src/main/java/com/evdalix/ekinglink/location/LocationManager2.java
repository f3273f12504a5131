/*
 * Wraps one lazily created location client and turns each fix into shared state. Callers start,
 * reconfigure or stop the client, and fixes arrive at onReceiveLocation. That callback caches the
 * latest fix, records a visit, saves the province and passes the fix on to the registered
 * listeners. The public methods never start or stop the client themselves. They post messages 1
 * (start), 2 (set option) and 3 (stop) to the handler, and each start is delayed 80 ms so it runs
 * after an option change queued just before it. The lock guards the listener list and the cached
 * fix.
 */
package com.evdalix.ekinglink.location;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.PreferenceUtils;
import com.drabera.mobile.android.frameworks.service.GKNetWorkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位管理器。
 */
public class LocationManager2 implements BDLocationListener {
    private static LocationManager2 instance;
    /**
     * Province from the latest usable fix, mirrored in preferences under the key "Province". It is
     * static, so loadProvince and saveProvince work without an instance.
     */
    private static String province = "";
    private List<BDLocationListener> listeners = new ArrayList<>();
    private BDLocation lastLocation;
    private LocationClient client = null;
    private LocationClientOption defaultOption = null;

    /**
     * Guards listeners and lastLocation, and serialises applyAndStart, stopLocation and stopAll.
     */
    private Object lock = new Object();
    /**
     * Applies client commands in the order they were posted. The isStarted checks here run against
     * the client's state when a message is handled, not when it was posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // 启动定位
                    if (!client.isStarted()) {
                        client.start();
                    }
                    break;
                case 2:
                    // 配置定位
                    if (client.isStarted()) {
                        client.stop();
                    }
                    // The option is set while the client is stopped, so it takes effect on the
                    // next start, which callers queue as message 1.
                    client.setLocOption((LocationClientOption) msg.obj);
                    break;
                case 3:
                    // 停止定位
                    if (client.isStarted()) {
                        client.stop();
                    }
                    break;
            }
        }
    };

    public static LocationManager2 getInstance() {
        if (instance == null) {
            instance = new LocationManager2();
        }
        return instance;
    }

    /**
     * 获取最近的定位数据。
     */
    public BDLocation getLastLocation() {
        synchronized (lock) {
            return lastLocation;
        }
    }

    /**
     * 记录最近的定位数据。
     */
    public void setLastLocation(BDLocation lastLocation) {
        synchronized (lock) {
            this.lastLocation = lastLocation;
        }
    }

    /**
     * Delivers the cached fix to the new listener on the caller's thread, while holding the lock,
     * before adding it. With autoSendLast false, or no fix yet, the listener gets only later
     * fixes. A listener added twice is stored twice and called twice per fix.
     */
    public void addListener(BDLocationListener listener, boolean autoSendLast) {
        synchronized (lock) {
            if (autoSendLast && lastLocation != null) {
                listener.onReceiveLocation(lastLocation);
            }
            listeners.add(listener);
        }
    }

    public void removeListener(BDLocationListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    public void initProvince() {
        loadProvince(MainApplication.getInstance());
    }

    /**
     * 启动定位
     */
    public void startLocation(LocationClientOption locOption, BDLocationListener listener) {
        // Does nothing when the client is already running: the option is not applied and the
        // listener is not registered. Use applyAndStart to change a running client.
        if (!getClient().isStarted()) {
            applyAndStart(locOption, listener);
        }
    }

    /**
     * 启动新的定位设置和定位结果接收器。
     * locOption为空则使用默认设置，listener为空则使用默认接收器，并自动更新地址缓存。
     */
    public void applyAndStart(LocationClientOption locOption, BDLocationListener listener) {
        synchronized (lock) {
            client = getClient();
            if (locOption == null) {
                locOption = getDefaultOption();
            }
            if (listener == null) {
                listener = this;
            }
            // The listener is registered on every call, including when only a one-off request
            // follows.
            client.registerLocationListener(listener);
            if (!client.isStarted()) {
                handler.obtainMessage(2, locOption).sendToTarget();
                handler.sendEmptyMessageDelayed(1, 80);
            } else if (client.getLocOption() == locOption) {
                client.requestLocation();
            } else {
                handler.obtainMessage(3).sendToTarget();
                handler.obtainMessage(2, locOption).sendToTarget();
                handler.sendEmptyMessageDelayed(1, 80);
            }
        }
    }

    /**
     * Unlike getClient, this never creates the client, and it returns false before the first
     * start.
     */
    public boolean isStarted() {
        synchronized (lock) {
            if (client != null && client.isStarted()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Unregisters this manager and queues a stop, then re-registers it and queues the default
     * option and a start, plus one more start 80 ms later. Commands run only when the handler
     * processes them, so the isStarted checks in both calls can still see the state from before
     * this call.
     */
    public void stopAll() {
        synchronized (lock) {
            stopLocation(true, null);
            applyAndStart(null, null);
            handler.sendEmptyMessageDelayed(1, 80);
        }
    }

    /**
     * 注销给定的监听器并停止定位；useDefaultOption为真且当前不是默认设置时，以默认设置重新启动定位。
     */
    public void stopLocation(boolean useDefaultOption, BDLocationListener listener) {
        synchronized (lock) {
            client = getClient();
            if (listener == null) {
                listener = this;
            }
            client.unRegisterLocationListener(listener);
            handler.obtainMessage(3).sendToTarget();
            // Compared by reference with the shared default instance. If the client already uses
            // it, no restart is queued and the client stays stopped.
            if (useDefaultOption && client.getLocOption() != getDefaultOption()) {
                handler.obtainMessage(2, getDefaultOption()).sendToTarget();
                handler.sendEmptyMessageDelayed(1, 80);
            }
        }
    }

    /**
     * 定位请求回调函数
     *
     * @param location 定位结果
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        // 更新最近的定位数据
        setLastLocation(location);
        // A null fix is still cached and forwarded, but skips the province and visit-record
        // updates.
        if (location != null) {
            // Only these three types count as a usable fix. Any other type logs its type code and
            // records a failed visit with empty fields.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
                LocationManager2.saveProvince(MainApplication.getInstance(), location.getProvince());
                try {
                    GKNetWorkUtil.getInstance(MainApplication.getInstance())
                            .addVisitRecord(location.getCountry(), location.getProvince(), location.getCity(),
                                    location.getLongitude() + "", location.getLatitude() + "", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger2.error("errorCode:" + location.getLocType());
                try {
                    GKNetWorkUtil.getInstance(MainApplication.getInstance()).addVisitRecord("", "", "", "", "", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Listeners are called on a copy taken under the lock and run outside it. A listener can
        // therefore add or remove listeners, itself included, during its callback without
        // disturbing this loop.
        List<BDLocationListener> snapshot;
        synchronized (lock) {
            snapshot = new ArrayList<>(listeners);
        }
        for (BDLocationListener listener : snapshot) {
            listener.onReceiveLocation(location);
        }
    }

    /**
     * Reads the saved province into the static field; initProvince calls this with the application
     * context.
     */
    public static void loadProvince(Context mContext) {
        province = PreferenceUtils.getString(mContext, "Province");
    }

    public static void saveProvince(Context mContext, String province) {
        LocationManager2.province = province;
        PreferenceUtils.putString(mContext, "Province", province);
    }

    /**
     * 获取现成的唯一定位客户端。
     */
    public LocationClient getClient() {
        // Created on first use with the application context; after that every method shares this
        // one client.
        if (client == null) {
            client = new LocationClient(MainApplication.getInstance());
        }
        return client;
    }

    /**
     * 获取默认设置的唯一定位设置项。
     */
    public LocationClientOption getDefaultOption() {
        // Built once and reused, so the reference comparisons in applyAndStart and stopLocation
        // can recognise it.
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            // 定位间隔
            defaultOption.setScanSpan(10000);
            defaultOption.setOpenAutoNotifyMode(30000, 1000, 1);
            defaultOption.setCoorType("bd09ll");
            defaultOption.setIsNeedAddress(true); // 需要地址信息
            defaultOption.setLocationNotify(false);

            defaultOption.setIsNeedLocationDescribe(false); // 不需要位置语义化结果
            defaultOption.setIsNeedLocationPoiList(false); // 不需要POI结果
            defaultOption.setIgnoreKillProcess(false);
            defaultOption.SetIgnoreCacheException(true);
        }

        return defaultOption;
    }
}
