/*
 * Wraps the default EventBus. Registration is skipped for a subscriber that is already registered,
 * and each post wraps its code and payload in an EventMessage.
 */
package com.seldato.common.utils

import com.seldato.common.base.EventMessage
import org.greenrobot.eventbus.EventBus

object EventBusUtil {

    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }

    fun post(code: Int, data: Any?) {
        EventBus.getDefault().post(EventMessage(code, data))
    }
}
