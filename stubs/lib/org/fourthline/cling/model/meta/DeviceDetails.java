// Stand-in for cling's DeviceDetails (org.fourthline.cling.model.meta), which the registries don't
// serve: the details of a found device; the app reads its name.
package org.fourthline.cling.model.meta;

public class DeviceDetails {
    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
