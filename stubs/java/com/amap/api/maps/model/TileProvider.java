// Stand-in for the AMap 3D map SDK: a source of map tiles.
package com.amap.api.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);

    int getTileWidth();

    int getTileHeight();
}
