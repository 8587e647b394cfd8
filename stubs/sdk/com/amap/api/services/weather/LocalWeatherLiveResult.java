// Stand-in for AMap's LocalWeatherLiveResult (com.amap.api.services.weather): the weather stand-in
// has no source, so no result is ever made.
package com.amap.api.services.weather;

public class LocalWeatherLiveResult {
    private LocalWeatherLive live;

    public LocalWeatherLive getLiveResult() {
        return live;
    }
}
