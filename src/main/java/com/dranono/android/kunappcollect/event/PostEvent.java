/*
 * Bundles a message name with one of several payload shapes, so a single event type serves many
 * purposes. Each constructor fills only msg and its own payload fields and leaves the rest null,
 * so a subscriber must use the getter that matches the constructor the poster used. The six-string
 * constructor carries one field of the last record for copyLastRecord. latLng is the only field
 * that can be set after construction.
 */
package com.dranono.android.kunappcollect.event;

import com.amap.api.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * General EventBus message: a name (msg) that subscribers switch on, plus an optional payload.
 */
public class PostEvent {
    private String msg;
    private String value;
    private Object object;
    private Map<String, Object> objectMap;
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    // "copyLastRecord": one field of the last record
    private String viewStyle;
    private String field;
    private String data;
    private String defaultValue;
    private String child;
    private LatLng latLng;

    /**
     * With only msg set, every payload getter returns null.
     */
    public PostEvent(String msg) {
        this.msg = msg;
    }

    public PostEvent(String msg, String value) {
        this.msg = msg;
        this.value = value;
    }

    /**
     * The object is stored as Object, so the subscriber must know which type to cast it back to
     * from msg.
     */
    public PostEvent(String msg, String value, Object object) {
        this.msg = msg;
        this.value = value;
        this.object = object;
    }

    /**
     * The map is stored by reference, so later changes by the poster are visible to subscribers.
     */
    public PostEvent(String msg, String value, Map<String, Object> objectMap) {
        this.msg = msg;
        this.value = value;
        this.objectMap = objectMap;
    }

    public PostEvent(String msg, JSONObject jsonObject) {
        this.msg = msg;
        this.jsonObject = jsonObject;
    }

    public PostEvent(String msg, JSONArray jsonArray) {
        this.msg = msg;
        this.jsonArray = jsonArray;
    }

    /**
     * value is not set here, so getValue returns null for events built this way; the payload comes
     * from getViewStyle, getField, getData, getDefaultValue and getChild.
     */
    public PostEvent(String msg, String viewStyle, String field, String data, String defaultValue, String child) {
        this.msg = msg;
        this.viewStyle = viewStyle;
        this.field = field;
        this.data = data;
        this.defaultValue = defaultValue;
        this.child = child;
    }

    public String getMsg() {
        return msg;
    }

    public String getValue() {
        return value;
    }

    public Object getObject() {
        return object;
    }

    public Map<String, Object> getObjectMap() {
        return objectMap;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public String getViewStyle() {
        return viewStyle;
    }

    public String getField() {
        return field;
    }

    public String getData() {
        return data;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getChild() {
        return child;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * The only setter, so a position can be attached to an event built with any constructor before
     * it is posted.
     */
    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
