// Stand-in for AMap's RegeocodeResult (com.amap.api.services.geocoder): the answer to a RegeocodeQuery.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    /** null when the Geocoder knows no address there. */
    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
