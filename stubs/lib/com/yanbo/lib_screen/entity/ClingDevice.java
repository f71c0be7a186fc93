// Stand-in for lib_screen's ClingDevice (com.yanbo.lib_screen.entity), which the registries don't
// serve: a found device and whether the user picked it.
package com.yanbo.lib_screen.entity;

import org.fourthline.cling.model.meta.Device;

public class ClingDevice {
    private final Device device;
    private boolean isSelected;

    public ClingDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
