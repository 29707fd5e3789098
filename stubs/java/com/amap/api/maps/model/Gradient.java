// Stand-in for the AMap 3D map SDK: the colour ramp of a heat map, kept as given.
package com.amap.api.maps.model;

public final class Gradient {
    public final int[] colors;
    public final float[] startPoints;

    public Gradient(int[] colors, float[] startPoints) {
        this.colors = colors;
        this.startPoints = startPoints;
    }
}
