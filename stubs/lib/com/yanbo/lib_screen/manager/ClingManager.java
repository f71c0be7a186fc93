// Stand-in for lib_screen's ClingManager (com.yanbo.lib_screen.manager), which the registries don't
// serve. A plain device stand-in: the "service" is a flag, a search posts a DeviceEvent on EventBus
// for each device DeviceManager holds, and it keeps the item to cast.
package com.yanbo.lib_screen.manager;

import com.yanbo.lib_screen.entity.ClingDevice;
import com.yanbo.lib_screen.entity.RemoteItem;
import com.yanbo.lib_screen.event.DeviceEvent;

import org.fourthline.cling.support.model.item.Item;
import org.greenrobot.eventbus.EventBus;

public class ClingManager {
    private static ClingManager sInstance;

    private boolean mServiceStarted;
    private Item mLocalItem;
    private RemoteItem mRemoteItem;

    public static synchronized ClingManager getInstance() {
        if (sInstance == null) {
            sInstance = new ClingManager();
        }
        return sInstance;
    }

    public void startClingService() {
        mServiceStarted = true;
    }

    public void searchDevices() {
        if (!mServiceStarted) {
            return;
        }
        for (ClingDevice device : DeviceManager.getInstance().getClingDeviceList()) {
            EventBus.getDefault().post(new DeviceEvent(device));
        }
    }

    public Item getLocalItem() {
        return mLocalItem;
    }

    public RemoteItem getRemoteItem() {
        return mRemoteItem;
    }

    public void setRemoteItem(RemoteItem remoteItem) {
        mRemoteItem = remoteItem;
    }
}
