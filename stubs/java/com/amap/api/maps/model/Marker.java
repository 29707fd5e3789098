// Stand-in for the AMap 3D map SDK: a marker on the map, holding what the code set on it.
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

import java.util.Collection;

public final class Marker {
    private static int sNextId;

    private final String mId;
    private final Collection<Marker> mOwner;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private String mTitle;
    private String mSnippet;
    private Object mObject;
    private boolean mVisible;
    private Animation mAnimation;
    private boolean mRemoved;

    public Marker(MarkerOptions options, Collection<Marker> owner) {
        mId = "Marker" + (++sNextId);
        mOwner = owner;
        mPosition = options.position;
        mIcon = options.icon;
        mTitle = options.title;
        mSnippet = options.snippet;
        mVisible = options.visible;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setAnimation(Animation animation) {
        mAnimation = animation;
    }

    /** There is nothing to animate: true when an animation was set, which counts as run. */
    public boolean startAnimation() {
        return mAnimation != null && !mRemoved;
    }

    public boolean isRemoved() {
        return mRemoved;
    }

    public void remove() {
        mRemoved = true;
        mOwner.remove(this);
    }

    public void destroy() {
        remove();
        mObject = null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && mId.equals(((Marker) o).mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }
}
