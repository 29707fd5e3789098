package com.dranono.android.kunappcollect.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A map carried through an Intent or Bundle as one Serializable extra.
 */
public class SerializableMap implements Serializable {

    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
