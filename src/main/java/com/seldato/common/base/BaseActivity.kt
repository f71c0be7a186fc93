/*
 * Base for screens. onCreate adds the screen to the activity stack, registers it with EventBus if
 * asked, sets the layout from bindLayout, then calls initView and initData in that order;
 * onDestroy undoes each of these steps. The class also offers a loading dialog that is built on
 * first use, a disposable bin that is cleared on destroy, and helpers for ViewModels and night
 * mode.
 */
package com.seldato.common.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenvivia.app.R
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.seldato.common.utils.ActivityStackManager
import com.seldato.common.utils.EventBusUtil
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.reflect.KClass

abstract class BaseActivity : AppCompatActivity() {

    protected val TAG: String = javaClass.simpleName

    protected lateinit var mContext: Context

    /**
     * The Lazy itself is kept so that onDestroy can check isInitialized, and a dialog that was
     * never used is not created just to be dismissed.
     */
    private val loadingDialog = lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(getString(R.string.base_loading))
            .create()
    }

    protected val mLoadingDialog: QMUITipDialog by loadingDialog

    protected val mCompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView so subclasses can use mContext in initView and initData.
        mContext = this
        ActivityStackManager.getInstance().addActivity(this)
        // onDestroy asks isRegisteredEventBus again before unregistering, so an override must give
        // the same answer both times.
        if (isRegisteredEventBus()) {
            EventBusUtil.register(this)
        }
        setContentView(bindLayout())
        initView()
        initData()
    }

    abstract fun bindLayout(): Int

    abstract fun initView()

    abstract fun initData()

    /**
     * 返回 true 时注册 EventBus，事件由 onReceiveEvent 接收
     */
    open fun isRegisteredEventBus(): Boolean = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onReceiveEvent(event: EventMessage<*>) {
    }

    /**
     * ViewModelProvider(this) scopes the model to this activity, so the same instance comes back
     * across configuration changes.
     */
    protected fun <T : ViewModel> createViewModel(clazz: KClass<T>): T =
        ViewModelProvider(this).get(clazz.java)

    /**
     * 当前是否处于暗黑模式
     */
    protected fun isNightMode(): Boolean =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    override fun onDestroy() {
        if (isRegisteredEventBus()) {
            EventBusUtil.unregister(this)
        }
        if (loadingDialog.isInitialized()) {
            mLoadingDialog.dismiss()
        }
        // clear disposes pending subscriptions, so their callbacks no longer reach a destroyed
        // screen, while the bin itself stays usable.
        mCompositeDisposable.clear()
        ActivityStackManager.getInstance().removeActivity(this)
        // super.onDestroy runs only after all the cleanup above.
        super.onDestroy()
    }
}
