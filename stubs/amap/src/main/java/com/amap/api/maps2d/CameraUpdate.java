// Stand-in for the AMap SDK (not served): a camera move, applied at once to the map's camera.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public class CameraUpdate {
    private final CameraPosition position;
    private final Float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, Float zoom, LatLngBounds bounds) {
        this.position = position;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        if (zoom != null) {
            return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
        }
        // Bounds centre the camera on the box midpoint and keep the current zoom, where the AMap
        // SDK would fit the zoom to the bounds.
        LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(center, current.zoom, 0, 0);
    }
}
