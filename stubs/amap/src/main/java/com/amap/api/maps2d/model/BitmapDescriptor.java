// Stand-in for the AMap SDK (not served): an icon (it keeps nothing: nothing is drawn).
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
