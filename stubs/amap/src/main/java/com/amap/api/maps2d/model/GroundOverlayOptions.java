// Stand-in for the AMap SDK (not served): an image laid on the map over a box of width x height metres
// (position, size and image are accepted and not kept: nothing is drawn).
package com.amap.api.maps2d.model;

public class GroundOverlayOptions {

    public GroundOverlayOptions position(LatLng position, float width, float height) {
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        return this;
    }
}
