// Stand-in for the AMap 3D map SDK: a heat-map tile source. It keeps its points and gradient; the
// stand-in renders no tiles.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class HeatmapTileProvider implements TileProvider {
    public static final Gradient DEFAULT_GRADIENT = new Gradient(
            new int[]{0xff0000ff, 0xff00ff00, 0xffff0000}, new float[]{0.2f, 0.6f, 1f});

    private final List<LatLng> mData;
    private final Gradient mGradient;

    private HeatmapTileProvider(Builder builder) {
        mData = builder.mData;
        mGradient = builder.mGradient;
    }

    public List<LatLng> getData() {
        return mData;
    }

    public Gradient getGradient() {
        return mGradient;
    }

    /**
     * This stub always returns NO_TILE, so no heat map is drawn, whereas AMap's provider renders
     * tiles from the points and gradient.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        return NO_TILE;
    }

    @Override
    public int getTileWidth() {
        return 256;
    }

    @Override
    public int getTileHeight() {
        return 256;
    }

    public static class Builder {
        private final List<LatLng> mData = new ArrayList<>();
        private Gradient mGradient = DEFAULT_GRADIENT;

        public Builder data(Collection<LatLng> data) {
            mData.addAll(data);
            return this;
        }

        public Builder gradient(Gradient gradient) {
            mGradient = gradient;
            return this;
        }

        public HeatmapTileProvider build() {
            return new HeatmapTileProvider(this);
        }
    }
}
