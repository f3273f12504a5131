/*
 * Lets the user pick a place on a Baidu map and returns its address, city and name to the calling
 * activity. Setup builds the map at zoom 17, a geocoder and a list adapter over poiItems. Once
 * location permission is granted, the first fix centers the map and reverse-geocodes that point.
 * Each drag release reverse-geocodes the point under the map's starting center, and both kinds of
 * result refill the place list. Tapping a row marks that place and stores its address and name,
 * which the confirm button sends back with the city of the most recent fix before finishing.
 */
package com.evdalix.ekinglink.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.PoiAdapter;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.location.LocationManager2;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public class ACT_GetLocationInfo extends ACT_Base implements View.OnClickListener {
    /**
     * Set only when a place-list row is tapped, so it stays null if the user confirms without
     * choosing a row; landmark below follows the same rule.
     */
    private String address;
    private String landmark;
    private MapView mapView;
    private BaiduMap baiduMap;
    private double latitude;
    private double longitude;
    private LocationReceiver locationReceiver = null;
    /**
     * Cleared on the first fix so only that fix moves the camera and triggers a reverse geocode;
     * later fixes just update the location dot and the stored coordinates.
     */
    private boolean firstLocation = true;
    private LatLng targetLatLng;
    /**
     * Screen position of the map center captured at setup; after each drag it is projected back to
     * map coordinates to find which place now sits under that spot.
     */
    private Point targetScreenPoint = null;
    private GeoCoder geoCoder = null;
    private ListView placeList;
    private List<PoiInfo> poiItems;
    private PoiAdapter poiAdapter;
    /**
     * A value of -1 gives the adapter no highlighted row at the start.
     */
    private int selectedIndex = -1;
    /**
     * Empty until a location fix supplies a city, and sent back as the City extra.
     */
    private String city = "";


    OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // Forward geocoding is never requested in this class, so this handler only returns
            // early and uses nothing from the result.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
        }

        // Reverse-geocode results replace the contents of poiItems. This is the same list the adapter
        // was built with, so the adapter must be notified after each update.
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (null == result || result.error != SearchResult.ERRORNO.NO_ERROR) {

                return;
            }
            poiItems.clear();
            // A successful result with no nearby places leaves the list empty rather than keeping
            // the entries from the previous lookup.
            if (null != result.getPoiList()) {
                poiItems.addAll(result.getPoiList());
            }
            // Notify the adapter to update data
            poiAdapter.notifyDataSetChanged();
        }
    };

    private class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that arrive while no map view exists are dropped.
            if (location == null || mapView == null) return;
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(data);
            MyLocationConfiguration configuration
                    = new MyLocationConfiguration
                    (MyLocationConfiguration.LocationMode.NORMAL, true, null);
            // The true flag turns on direction display, and the null marker keeps the default
            // location icon.
            baiduMap.setMyLocationConfigeration(configuration);

            latitude = location.getLatitude();
            longitude = location.getLongitude();

            //get city
            city = location.getCity();

            LatLng latLng = new LatLng(latitude, longitude);

            // Overwritten on every fix, so turnBack returns to the most recent position, not the
            // first one.
            targetLatLng = new LatLng(latitude, longitude);

            if (firstLocation) {
                firstLocation = false;
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
                baiduMap.animateMapStatus(update);
                // Seeds the place list with places around the first fix.
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
            }
        }

    }


    @Override
    protected void onContentViewReady(View rootView) {
        setTitle(getResources().getString(R.string.social_selcet_location_title));
        mapView = (MapView) rootView.findViewById(R.id.bmapView_select_location_info);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(17.0f);
        baiduMap.setMapStatus(update);
        baiduMap.setOnMapTouchListener(mapTouchListener);
        baiduMap.setOnMapClickListener(mapClickListener);
        // Must not be reassigned later, because the adapter built below holds this exact instance.
        poiItems = new ArrayList<PoiInfo>();
        targetScreenPoint = baiduMap.getMapStatus().targetScreen;
        // Gives turnBack the initial map center until a location fix replaces it.
        targetLatLng = baiduMap.getMapStatus().target;
        baiduMap.setMyLocationEnabled(true);
        locationReceiver = new LocationReceiver();

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);

        placeList = (ListView) rootView.findViewById(R.id.place_list);
        placeList.setOnItemClickListener(itemClickListener);
        poiAdapter = new PoiAdapter(getLayoutInflater(), poiItems);
        poiAdapter.setSelectedPosition(selectedIndex);
        placeList.setAdapter(poiAdapter);

        titleLeftLayout.setOnClickListener(ACT_GetLocationInfo.this);

        titleRightText.setText(getResources().getString(R.string.social_selcet_location_sure));
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setOnClickListener(this);

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_location_info;
    }

    @Override
    protected void loadData() {
        requestLocation();

    }

    protected void requestLocation() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> list) {
                        // Runs only after both location permissions are granted; if they are
                        // refused, no fix is requested and the place list stays empty.
                        LocationClientOption option = new LocationClientOption();
                        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                        // bd09ll coordinates match the Baidu map's own coordinate system, so fixes
                        // can be drawn and geocoded without conversion.
                        option.setCoorType("bd09ll");
                        option.setScanSpan(0);
                        // Address details are needed for location.getCity() to return a city.
                        option.setIsNeedAddress(true);
                        option.setLocationNotify(false);
                        option.setIgnoreKillProcess(false);
                        LocationManager2.getInstance().applyAndStart(option, locationReceiver);
                    }
                }).start();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BitmapDescriptor bdGround_gcoding = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
            // Clearing first keeps at most one place marker on the map.
            baiduMap.clear();
            PoiInfo info = (PoiInfo) poiAdapter.getItem(position);
            LatLng latLng = info.location;
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
            baiduMap.animateMapStatus(update);
            // An anchor of 0.5, 0.5 centers the icon over the place.
            MarkerOptions ooGroundGcoding = new MarkerOptions().position(latLng).icon(bdGround_gcoding)
                    .anchor(0.5f, 0.5f);
            baiduMap.addOverlay(ooGroundGcoding);
            address = info.address;
            landmark = info.name;
            poiAdapter.setSelectedPosition(position);
            // Redraws the rows so the highlight moves to the tapped row.
            poiAdapter.notifyDataSetChanged();
        }
    };

    BaiduMap.OnMapTouchListener mapTouchListener = new BaiduMap.OnMapTouchListener() {

        @Override
        public void onTouch(MotionEvent event) {

            // Only the finger lift starts a lookup, so a drag produces one reverse geocode instead
            // of one per move event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (targetScreenPoint == null) return;
                LatLng mTarget = baiduMap.getProjection().fromScreenLocation(targetScreenPoint);
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(mTarget));
            }
        }
    };

    BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {

        @Override
        public boolean onMapPoiClick(MapPoi poi) {
            return false;
        }

        @Override
        public void onMapClick(LatLng point) {
            // Unlike a list tap, a map tap only moves the marker; address and landmark keep their
            // earlier values and the place list is not refreshed.
            baiduMap.clear();
            BitmapDescriptor bdGround_gcoding = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(point);
            baiduMap.animateMapStatus(update);
            MarkerOptions ooGroundGcoding = new MarkerOptions().position(point).icon(bdGround_gcoding)
                    .anchor(0.5f, 0.5f);
            baiduMap.addOverlay(ooGroundGcoding);
        }
    };

    /**
     * Recenters on the last fix, removes markers and refills the list around that point; the
     * address and landmark of any earlier selection are kept.
     */
    public void turnBack(View v) {
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(targetLatLng);
        baiduMap.animateMapStatus(update);
        baiduMap.clear();
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                .location(targetLatLng));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location callback, the geocoder and the map in turn; locationReceiver here
        // is the same instance that was passed to applyAndStart.
        LocationManager2.getInstance().stopLocation(true, locationReceiver);
        geoCoder.destroy();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        } else if (v == titleRightText) {
            Intent intent = new Intent();
            // The extras carry the last tapped place, which is null if no row was tapped, and the
            // city of the most recent fix.
            intent.putExtra("Address", address);
            intent.putExtra("City", city);
            intent.putExtra("LandMark", landmark);
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
