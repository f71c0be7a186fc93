/*
 * Gives view models one way to run suspend work in viewModelScope, which cancels the work when the
 * model is cleared.
 */
package com.seldato.common.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {

    /**
     * 在 viewModelScope 的主线程中执行 block，任何异常都交给 error 处理
     */
    fun launch(block: suspend () -> Unit, error: suspend (Throwable) -> Unit) {
        viewModelScope.launch(Dispatchers.Main) {
            try {
                block()
            } catch (e: Throwable) {
                // Throwable also covers the cancellation raised when the scope is cleared, so
                // error receives that as well.
                error(e)
            }
        }
    }
}
