// Stand-in for the AMap SDK (not served): the answer to an address search (the app makes none).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
