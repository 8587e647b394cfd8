// Stand-in for AMap's AMapException (com.amap.api.services.core): the result codes of the searches.
package com.amap.api.services.core;

public class AMapException {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** The stand-ins' own code: no service could answer (no Geocoder, no weather source). */
    public static final int CODE_SERVICE_UNAVAILABLE = 1900;
}
