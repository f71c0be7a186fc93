/*
 * Lists cast devices and casts the URL from the launching intent to the one the user taps.
 * initData starts the Cling service, shows the devices already known, and searches again every
 * five seconds; each DeviceEvent rebuilds the list. A tap marks the device as selected, makes it
 * the current device, and stores a RemoteItem in ClingManager. play() then acts on
 * ControlManager's shared state: STOPED starts a new cast, PAUSED resumes, PLAYING pauses, and any
 * other state shows a connecting toast. A successful new cast or resume returns RESULT_OK and
 * closes the screen.
 */
package com.fenvivia.app.ui.study

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBar
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.CastDeviceAdapter
import com.yanbo.lib_screen.callback.ControlCallback
import com.yanbo.lib_screen.entity.ClingDevice
import com.yanbo.lib_screen.entity.RemoteItem
import com.yanbo.lib_screen.event.DeviceEvent
import com.yanbo.lib_screen.manager.ClingManager
import com.yanbo.lib_screen.manager.ControlManager
import com.yanbo.lib_screen.manager.DeviceManager
import com.yanbo.lib_screen.utils.VMDate
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import org.fourthline.cling.support.model.item.Item
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScreenCastActivity : BaseActivity() {

    /**
     * Both items are read back from ClingManager in play(), not set by this screen's tap handler.
     */
    var localItem: Item? = null
    var remoteItem: RemoteItem? = null

    companion object {
        /**
         * 启动屏幕投射页面
         */
        fun newInstance(context: Activity, url: String, requestCode: Int) {
            // The URL is read again on every device tap, so it must be present when the screen is
            // started.
            val starterActivityIntent = Intent(context, ScreenCastActivity::class.java).apply {
                putExtra("bundle_value", url)
            }
            context.startActivityForResult(starterActivityIntent, requestCode)
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_screen_cast
    }

    /**
     * Created without data; onRefresh supplies the device list.
     */
    private val mAdapter: CastDeviceAdapter by lazy {
        CastDeviceAdapter(null)
    }

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<QMUITopBar>(R.id.topBar).setTitle(getString(R.string.screen_cast))
        //设备列表
        findViewById<RecyclerView>(R.id.rv_cast_device).apply {
            layoutManager = LinearLayoutManager(this@ScreenCastActivity)
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { adapter, _, position ->
            (adapter.data as List<ClingDevice>).forEach {
                it.isSelected = false
            }
            val device = adapter.data[position] as ClingDevice
            // A device other than the one cast to gets a new cast, not a pause or resume of the
            // cast on the other device.
            if (device != DeviceManager.getInstance().currClingDevice && ControlManager.getInstance().state != ControlManager.CastState.TRANSITIONING) {
                // For example, tapping device B while device A is PLAYING sets STOPED here, so
                // play() starts a new cast on B instead of pausing A.
                ControlManager.getInstance().state = ControlManager.CastState.STOPED
            }
            device.isSelected = true
            mAdapter.notifyDataSetChanged()
            DeviceManager.getInstance().currClingDevice = device
            // Only the URL from the intent is filled in; the other fields are left blank.
            val item = RemoteItem("", "", "", 0,
                    "", "", intent.getStringExtra("bundle_value"))
            // Stored here because play() takes remoteItem back from ClingManager.
            ClingManager.getInstance().remoteItem = item
            play()
        }
    }

    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    override fun initData() {
        // Shows whatever DeviceManager already holds before the periodic search starts.
        ClingManager.getInstance().startClingService()
        onRefresh()
        timer()
        // Shown while the adapter has no devices.
        mAdapter.setEmptyView(R.layout.layout_empty_sreen_cast,
                findViewById<RecyclerView>(R.id.rv_cast_device))
    }

    private fun onRefresh() {
        val deviceList = DeviceManager.getInstance().clingDeviceList
        val list = removeDuplicate(deviceList)
        mAdapter.setNewData(list)
    }

    private fun removeDuplicate(devices: List<ClingDevice>): ArrayList<ClingDevice> {
        // Devices are compared only by friendly name, so devices with the same name collapse into
        // the first one added, and the list comes back sorted by name. For example, TV, Box, TV
        // becomes Box, TV.
        val set = TreeSet<ClingDevice> { o1, o2 -> o1.device.details.friendlyName.compareTo(o2.device.details.friendlyName) }
        set.addAll(devices)
        return ArrayList(set)
    }

    /**
     * 定时搜索设备
     */
    private fun timer() {
        // The first search runs five seconds after subscribing. Adding the subscription to
        // mCompositeDisposable is what lets play()'s clear() cancel it.
        mCompositeDisposable.add(Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { aLong ->
                    ClingManager.getInstance().searchDevices()
                })
    }

    /**
     * 发现设备时，刷新设备列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(event: DeviceEvent) {
        // The event's content is not used; the whole list is rebuilt from DeviceManager.
        onRefresh()
    }

    /**
     * 根据投屏状态播放或暂停
     */
    private fun play() {
        //停止定时搜索设备
        mCompositeDisposable.clear()
        // Clearing the composite stops the search timer; a cast that fails starts it again.
        localItem = ClingManager.getInstance().localItem
        remoteItem = ClingManager.getInstance().remoteItem
        if (ControlManager.getInstance().state == ControlManager.CastState.STOPED) {
            // A local item held by ClingManager is cast in preference to the URL that was just
            // stored.
            if (localItem != null) {
                newPlayCastLocalContent()
            } else {
                newPlayCastRemoteContent()
            }
        } else if ((ControlManager.getInstance().state == ControlManager.CastState.PAUSED)) {
            //恢复
            playCast()
        } else if ((ControlManager.getInstance().state == ControlManager.CastState.PLAYING)) {
            //暂停播放
            pauseCast()
        } else {
            // Covers TRANSITIONING, when a cast request is still pending.
            Toast.makeText(baseContext, getString(R.string.connecting_cast_device), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 播放本地文件
     */
    private fun newPlayCastLocalContent() {
        // Setting TRANSITIONING before the request makes another tap fall through to the
        // connecting toast instead of starting a second cast; onError shows the error and returns
        // to STOPED so a later tap can retry.
        ControlManager.getInstance().state = ControlManager.CastState.TRANSITIONING
        ControlManager.getInstance().newPlayCast(localItem, object : ControlCallback {
            override fun onSuccess() {
                ControlManager.getInstance().state = ControlManager.CastState.PLAYING
                ControlManager.getInstance().initScreenCastCallback()
                // Tells the caller, which used startActivityForResult, that the cast started.
                setResult(RESULT_OK)
                finish()
            }

            override fun onError(code: Int, msg: String) {
                ControlManager.getInstance().state = ControlManager.CastState.STOPED
                runOnUiThread {
                    ToastUtil.show(msg)
                    // Restarts the periodic device search that play() cancelled.
                    timer()
                }
            }
        })
    }

    /**
     * 播放网络资源
     */
    private fun newPlayCastRemoteContent() {
        // Same sequence as the local cast, but with remoteItem, which carries the intent's URL.
        ControlManager.getInstance().state = ControlManager.CastState.TRANSITIONING
        ControlManager.getInstance().newPlayCast(remoteItem, object : ControlCallback {
            override fun onSuccess() {
                ControlManager.getInstance().state = ControlManager.CastState.PLAYING
                ControlManager.getInstance().initScreenCastCallback()
                setResult(RESULT_OK)
                finish()
            }

            override fun onError(code: Int, msg: String) {
                ControlManager.getInstance().state = ControlManager.CastState.STOPED
                runOnUiThread {
                    ToastUtil.show(msg)
                    timer()
                }
            }
        })
    }

    /**
     * 恢复暂停
     */
    private fun playCast() {
        // Resuming a paused cast also returns RESULT_OK and closes the screen.
        ControlManager.getInstance().playCast(object : ControlCallback {
            override fun onSuccess() {
                ControlManager.getInstance().state = ControlManager.CastState.PLAYING
                setResult(RESULT_OK)
                finish()
            }

            override fun onError(code: Int, msg: String) {

            }
        })
    }

    /**
     * 暂停播放
     */
    private fun pauseCast() {
        // Pausing keeps this screen open; only the state becomes PAUSED, so the next tap on a
        // device resumes.
        ControlManager.getInstance().pauseCast(object : ControlCallback {
            override fun onSuccess() {
                ControlManager.getInstance().state = ControlManager.CastState.PAUSED
                runOnUiThread {
                }
            }

            override fun onError(code: Int, msg: String) {

            }
        })
    }

    private fun stop() {
        // Unregisters the callback set up after a successful new cast, before the stop request is
        // sent.
        ControlManager.getInstance().unInitScreenCastCallback()
        stopCast()
    }

    /**
     * 停止播放
     */
    private fun stopCast() {
        ControlManager.getInstance().stopCast(object : ControlCallback {
            override fun onSuccess() {
                // The state is set to STOPED before finish(), which is posted to the UI thread.
                ControlManager.getInstance().state = ControlManager.CastState.STOPED
                runOnUiThread {
                    finish()
                }
            }

            override fun onError(code: Int, msg: String) {

            }
        })
    }

    /**
     * seek
     */
    private fun seekCast(progress: Int) {
        // VMDate.toTimeString converts the progress value into the time string that seekCast
        // takes.
        val target = VMDate.toTimeString(progress)
        ControlManager.getInstance().seekCast(target, object : ControlCallback {
            override fun onSuccess() {

            }

            override fun onError(code: Int, msg: String) {

            }
        })
    }
}
