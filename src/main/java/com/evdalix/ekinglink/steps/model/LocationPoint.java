/*
 * Read-only record pairing one map coordinate with the step counts at its start and end and a
 * distance. The timestamp is the wall-clock time in milliseconds when the object is built, not
 * when the position was measured.
 */
package com.evdalix.ekinglink.steps.model;

import com.baidu.mapapi.model.LatLng;

public class LocationPoint {
    private long timestamp = 0;

    private LatLng location;

    private int startSteps;

    private int endSteps;

    private float distance;

    public LocationPoint(LatLng point, int start, int end, float dis) {
        location = point;
        startSteps = start;
        endSteps = end;
        distance = dis;
        timestamp = System.currentTimeMillis();
    }

    public int getEndSteps() {
        return endSteps;
    }

    public int getStartSteps() {
        return startSteps;
    }

    public float getDistance() {
        return distance;
    }

    public LatLng getLocation() {
        return location;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
