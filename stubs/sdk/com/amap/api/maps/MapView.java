// Stand-in for AMap's MapView (com.amap.api.maps): a plain view (usable from XML) in the colour of
// land; the map itself is drawn by no one. getMap() gives its AMap; the lifecycle calls start and
// stop the map's location layer. A touch goes to the map's OnMapTouchListener.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEDE8DC);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        map.resume();
    }

    public void onPause() {
        map.pause();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touch(event);
        return true;
    }
}
