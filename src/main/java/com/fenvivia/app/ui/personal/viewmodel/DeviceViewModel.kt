/*
 * Fetches the user's device list and deletes single devices through RetrofitHelper.api, publishing
 * each outcome to a LiveData field for observers. Both requests run inside BaseViewModel's launch,
 * with the network call moved to Dispatchers.IO and the result posted after it returns. Unexpected
 * status codes and thrown errors both post null, and errors also go to
 * ThrowableDispose.requestFailed.
 */
package com.fenvivia.app.ui.personal.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.bean.personal.DeviceBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeviceViewModel :BaseViewModel() {

    /**
     * A null value means the fetch failed, either by a code other than 200 or by an exception.
     */
    val deviceList = MutableLiveData<List<DeviceBean>>()
    val deleteDevice = MutableLiveData<Any>()

    // Renamed on the JVM so it does not clash with the deviceList getter
    @JvmName("fetchDeviceList")
    fun getDeviceList() {
        launch({
            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getDeviceList()
            }
            if (response.code == 200) {
                deviceList.value = response.data
            } else {
                deviceList.value = null
            }
        }, { e ->
            ThrowableDispose.requestFailed(e)
            deviceList.value = null
        })
    }

    /**
     * Only the id is sent, and deviceList is not updated here, so callers must fetch again to see
     * the removal.
     */
    fun deleteDevice(id:String) {
        launch({
            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.deleteDevice(id)
            }
            // The delete request counts as successful only with code 203
            if (response.code == 203) {
                deleteDevice.value = response.data
            } else {
                deleteDevice.value = null
            }
        }, { e ->
            ThrowableDispose.requestFailed(e)
            deleteDevice.value = null
        })
    }

}
