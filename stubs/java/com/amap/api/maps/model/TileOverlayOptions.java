// Stand-in for the AMap 3D map SDK: the settings of a tile layer to add, kept as given.
package com.amap.api.maps.model;

public final class TileOverlayOptions {
    TileProvider tileProvider;
    /**
     * Cache settings are only stored, and TileOverlay asks the provider again for each tile,
     * unlike the SDK, which caches tiles.
     */
    String diskCacheDir;
    boolean diskCacheEnabled = true;
    int diskCacheSize;
    boolean memoryCacheEnabled = true;
    int memCacheSize;
    float zIndex;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        tileProvider = provider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public TileOverlayOptions diskCacheDir(String dir) {
        diskCacheDir = dir;
        return this;
    }

    public TileOverlayOptions diskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public TileOverlayOptions diskCacheSize(int size) {
        diskCacheSize = size;
        return this;
    }

    public TileOverlayOptions memoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        return this;
    }

    public TileOverlayOptions memCacheSize(int size) {
        memCacheSize = size;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public float getZIndex() {
        return zIndex;
    }
}
