// Stand-in for the Tencent location SDK's TencentLocationRequest: default settings only.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private TencentLocationRequest() {
    }

    /**
     * Nothing here can be configured, unlike the SDK's request, which offers setters such as
     * setInterval.
     */
    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }
}
