/* Stand-in for the Baidu location SDK's options (see LocationClient); they change nothing here. */
package com.baidu.location;

public class LocationClientOption {
    public void setServiceName(String name) {
    }

    public void setPoiNumber(int number) {
    }

    public void disableCache(boolean disable) {
    }

    public void setProdName(String name) {
    }

    public void setAddrType(String type) {
    }

    public void setOpenGps(boolean open) {
    }

    public void setPriority(int priority) {
    }
}
