// Stand-in for lib_screen's DeviceManager (com.yanbo.lib_screen.manager), which the registries don't
// serve. A plain device stand-in: there is no network discovery; the devices are those that a run
// or a test registers with addDevice. It also holds the device the user picked.
package com.yanbo.lib_screen.manager;

import com.yanbo.lib_screen.entity.ClingDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static DeviceManager sInstance;

    private final List<ClingDevice> mClingDeviceList = new ArrayList<>();
    private ClingDevice mCurrClingDevice;

    public static synchronized DeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceManager();
        }
        return sInstance;
    }

    /** Registers a device as found on the network. */
    public synchronized void addDevice(ClingDevice device) {
        mClingDeviceList.add(device);
    }

    public synchronized List<ClingDevice> getClingDeviceList() {
        return new ArrayList<>(mClingDeviceList);
    }

    public ClingDevice getCurrClingDevice() {
        return mCurrClingDevice;
    }

    public void setCurrClingDevice(ClingDevice currClingDevice) {
        mCurrClingDevice = currClingDevice;
    }
}
