// Stand-in for AMap's GeocodeResult (com.amap.api.services.geocoder): the code never geocodes names, so it is empty.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
