/* Stand-in for the Baidu location SDK's location (see LocationClient). */
package com.baidu.location;

public class BDLocation {
    private static final int TYPE_NETWORK = 161;
    private final int locType;
    private double latitude;
    private double longitude;
    private String addrStr;

    /** A network location, as a test sets it. */
    public BDLocation(double latitude, double longitude, String addrStr) {
        this(TYPE_NETWORK);
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    BDLocation(int locType) {
        this.locType = locType;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
