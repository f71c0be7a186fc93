// Stand-in for cling's Device (org.fourthline.cling.model.meta), which the registries don't serve:
// a device on the local network that can play a cast.
package org.fourthline.cling.model.meta;

public class Device {
    private final DeviceDetails details;

    public Device(DeviceDetails details) {
        this.details = details;
    }

    public DeviceDetails getDetails() {
        return details;
    }
}
