/*
 * Base for fragments that load their data late. onCreateView inflates bindLayout, and the first
 * onResume after each new view calls lazyLoad once. EventBus registration spans onCreate to
 * onDestroy rather than the life of the view, and the loading dialog is built only on first use.
 */
package com.seldato.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenvivia.app.R
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.seldato.common.utils.EventBusUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.reflect.KClass

/**
 * 懒加载 Fragment：每个新建的视图第一次可见（onResume）时调用一次 lazyLoad
 */
abstract class BaseLazyFragment : Fragment() {

    protected val TAG: String = javaClass.simpleName

    protected lateinit var mContext: Context

    /**
     * Built from mContext, so it must not be used before onAttach; keeping the Lazy lets onDestroy
     * skip a dialog that was never made.
     */
    private val loadingDialog = lazy {
        QMUITipDialog.Builder(mContext)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(getString(R.string.base_loading))
            .create()
    }

    protected val mLoadingDialog: QMUITipDialog by loadingDialog

    private var isLoaded = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set here, before onCreate, so subclasses can use mContext in every later callback.
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isRegisteredEventBus()) {
            EventBusUtil.register(this)
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(bindLayout(), container, false)

    override fun onResume() {
        super.onResume()
        // Checking view keeps a fragment that has no view from loading.
        if (!isLoaded && view != null) {
            isLoaded = true
            lazyLoad()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting the flag makes a view that is recreated, for example after returning from the
        // back stack, load again on its next resume.
        isLoaded = false
    }

    abstract fun bindLayout(): Int

    abstract fun lazyLoad()

    open fun isRegisteredEventBus(): Boolean = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onReceiveEvent(event: EventMessage<*>) {
    }

    /**
     * Scoped to this fragment rather than its activity, so other fragments do not share the model.
     */
    protected fun <T : ViewModel> createViewModel(clazz: KClass<T>): T =
        ViewModelProvider(this).get(clazz.java)

    override fun onDestroy() {
        if (isRegisteredEventBus()) {
            EventBusUtil.unregister(this)
        }
        if (loadingDialog.isInitialized()) {
            mLoadingDialog.dismiss()
        }
        super.onDestroy()
    }
}
