/*
 * Asks only for the permissions not yet granted, through a one-off registration on the activity's
 * result registry. When none are missing, the listener hears success at once; otherwise it hears
 * once the system answers.
 */
package com.seldato.common.utils

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * 动态权限申请：全部授予时回调 onSuccessful，否则回调 onFailure
 */
object PermissionUtil {

    interface PermissionsResultListener {
        fun onSuccessful()
        fun onFailure()
    }

    /**
     * Makes each registration key distinct, so two pending requests never share a key.
     */
    private val nextKey = AtomicInteger()

    fun getPermission(activity: ComponentActivity, listener: PermissionsResultListener, vararg permissions: String) {
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) {
            listener.onSuccessful()
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        // A direct registry registration takes no lifecycle owner, so it is allowed after the
        // activity has started. The launcher is then released only by the unregister call at the
        // top of the callback.
        launcher = activity.activityResultRegistry.register(
            "PermissionUtil#${nextKey.getAndIncrement()}",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            // An empty result map, as RequestMultiplePermissions returns for a cancelled request,
            // counts as failure.
            if (result.isNotEmpty() && result.values.all { it }) {
                listener.onSuccessful()
            } else {
                listener.onFailure()
            }
        }
        launcher.launch(denied.toTypedArray())
    }
}
