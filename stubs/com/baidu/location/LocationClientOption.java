/*
 * Stand-in for the Baidu location SDK's LocationClientOption: the settings the code gives a
 * LocationClient; only whether to add the address counts for the stand-in's fix.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Battery_Saving, Device_Sensors
    }

    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
