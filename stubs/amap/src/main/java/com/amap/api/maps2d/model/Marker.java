// Stand-in for the AMap SDK (not served): a marker kept by the map (its position is not kept: nothing is drawn).
package com.amap.api.maps2d.model;

public class Marker {

    public void setPosition(LatLng position) {
    }
}
