// Stand-in for the AMap 3D map SDK: a circle on the map (the code only declares one; no map adds circles).
package com.amap.api.maps.model;

public final class Circle {
    private Circle() {
    }
}
