// Stand-in for lib_screen's DeviceEvent (com.yanbo.lib_screen.event), which the registries don't
// serve: posted on EventBus when a device is found.
package com.yanbo.lib_screen.event;

import com.yanbo.lib_screen.entity.ClingDevice;

public class DeviceEvent {
    public DeviceEvent(ClingDevice clingDevice) {
    }
}
