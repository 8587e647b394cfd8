// Stand-in for AMap's Marker (com.amap.api.maps.model): a marker kept by the map. Its animation
// moves it to the animation's target and calls the listener's onAnimationStart at once and
// onAnimationEnd on the main looper once the animation's duration has passed (if the marker is
// still on the map then).
package com.amap.api.maps.model;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;

import java.util.List;

public class Marker {
    private final List<Marker> mapMarkers;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotateAngle;
    private Animation animation;

    /** A marker on the map whose marker list is mapMarkers. */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public boolean startAnimation() {
        final Animation started = animation;
        if (started == null) return false;
        if (started.getAnimationListener() != null) started.getAnimationListener().onAnimationStart();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mapMarkers.contains(Marker.this)) return;
                if (started instanceof TranslateAnimation) position = ((TranslateAnimation) started).getTarget();
                if (started.getAnimationListener() != null) started.getAnimationListener().onAnimationEnd();
            }
        }, Math.max(0, started.getDuration()));
        return true;
    }

    public void destroy() {
        mapMarkers.remove(this);
    }
}
