// Stand-in for AMap's LocalWeatherLive (com.amap.api.services.weather): the weather now in a city.
// The weather stand-in has no source, so none is ever made.
package com.amap.api.services.weather;

public class LocalWeatherLive {
    private String city;
    private String weather;
    private String temperature;
    private String humidity;

    public String getCity() {
        return city;
    }

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getHumidity() {
        return humidity;
    }
}
