// Stand-in for the AMap SDK (not served): an image laid on the map over a box of width x height metres.
package com.amap.api.maps2d.model;

public class GroundOverlayOptions {
    private LatLng position;
    private float width;
    private float height;
    private BitmapDescriptor image;

    public GroundOverlayOptions position(LatLng position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
