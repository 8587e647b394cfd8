// Stand-in for AMap's marker Animation (com.amap.api.maps.model.animation): a duration and the
// listener that Marker.startAnimation calls.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public class Animation {
    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private long duration;
    private AnimationListener listener;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /* the marker jumps to its target at the end: the pace in between changes nothing here */
    public void setInterpolator(Interpolator interpolator) {
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public AnimationListener getAnimationListener() {
        return listener;
    }
}
