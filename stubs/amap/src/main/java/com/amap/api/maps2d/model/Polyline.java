// Stand-in for the AMap SDK (not served): a polyline kept by the map; only its points are kept
// (color, width and visibility are accepted and not kept: nothing is drawn).
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private List<LatLng> points;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<LatLng>(options.points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setColor(int color) {
    }

    public void setWidth(float width) {
    }

    public void setVisible(boolean visible) {
    }
}
