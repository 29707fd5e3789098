// Stand-in for the AMap search SDK: the answer to a forward geocoding request (the code asks none).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
