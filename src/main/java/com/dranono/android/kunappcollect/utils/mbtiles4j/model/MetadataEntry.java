/*
 * Collects the name/value pairs that MBTilesWriter.addMetadataEntry writes in one transaction. The
 * map keeps the order in which each key was first set; calling a setter again replaces the value
 * under the same key without moving it.
 */
package com.dranono.android.kunappcollect.utils.mbtiles4j.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * metadata 表的键值（name/value），键名按 MBTiles 规范
 */
public class MetadataEntry {

    /**
     * Each enum offers one value, so type can only be set to overlay and format only to jpg.
     */
    public enum TileSetType {
        OVERLAY("overlay");

        private final String value;

        TileSetType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum TileMimeType {
        JPG("jpg");

        private final String value;

        TileMimeType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final Map<String, String> keyValuePairs = new LinkedHashMap<>();

    public void setTilesetName(String name) {
        keyValuePairs.put("name", name);
    }

    public void setTilesetType(TileSetType type) {
        keyValuePairs.put("type", type.getValue());
    }

    public void setTilesetVersion(String version) {
        keyValuePairs.put("version", version);
    }

    public void setTilesetDescription(String description) {
        keyValuePairs.put("description", description);
    }

    public void setTileMimeType(TileMimeType mimeType) {
        keyValuePairs.put("format", mimeType.getValue());
    }

    public void setAttribution(String attribution) {
        keyValuePairs.put("attribution", attribution);
    }

    /**
     * 范围：左、下、右、上（经纬度）
     */
    public void setTilesetBounds(double left, double bottom, double right, double top) {
        // Joined with Java's default double text; for example 100.5, 20.0, 101.0, 21.25 become
        // 100.5,20.0,101.0,21.25.
        keyValuePairs.put("bounds", left + "," + bottom + "," + right + "," + top);
    }

    public Map<String, String> getKeyValuePairs() {
        // Returns the map itself, so changes made by the caller reach the writer.
        return keyValuePairs;
    }
}
