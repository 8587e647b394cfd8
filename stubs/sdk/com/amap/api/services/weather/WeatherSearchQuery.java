// Stand-in for AMap's WeatherSearchQuery (com.amap.api.services.weather): the city to ask the weather of.
package com.amap.api.services.weather;

public class WeatherSearchQuery {
    public static final int WEATHER_TYPE_LIVE = 1;

    public WeatherSearchQuery(String city, int type) {
    }
}
