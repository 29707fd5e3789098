// Stand-in for the AMap 3D map SDK: a tile layer on the map; its tiles are asked of the provider on demand.
package com.amap.api.maps.model;

import java.util.Collection;

public final class TileOverlay {
    private final TileOverlayOptions mOptions;
    private final Collection<TileOverlay> mOwner;

    public TileOverlay(TileOverlayOptions options, Collection<TileOverlay> owner) {
        mOptions = options;
        mOwner = owner;
    }

    public TileOverlayOptions getOptions() {
        return mOptions;
    }

    /** Stand-in only: the tile the layer would draw at x, y, zoom. */
    public Tile getTile(int x, int y, int zoom) {
        return mOptions.tileProvider == null ? TileProvider.NO_TILE : mOptions.tileProvider.getTile(x, y, zoom);
    }

    public void remove() {
        mOwner.remove(this);
    }
}
