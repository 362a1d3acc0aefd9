/* Stand-in for the Baidu location SDK's LocationClientOption: the settings the code gives a LocationClient. */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Battery_Saving, Device_Sensors
    }

    LocationMode locationMode;
    boolean openGps;
    String coorType;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
