// Stand-in for AMap's LocalWeatherForecastResult (com.amap.api.services.weather): never asked for here.
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
}
