// Stand-in for the AMap SDK (not served): a marker kept by the map.
package com.amap.api.maps2d.model;

public class Marker {
    private LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
