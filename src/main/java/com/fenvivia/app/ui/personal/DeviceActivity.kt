/*
 * Shows the devices logged in to the account and lets the user delete one after confirming.
 * initView attaches EquipAdapter to the RecyclerView. Tapping a row's delete icon opens a lazily
 * built OrderDialog carrying that device's id, and confirming calls deleteDevice. initData loads
 * the list and observes deviceList and deleteDevice, so each deletion triggers a reload. An empty
 * list logs the user out in the same way ChangePhoneActivity does after a phone change.
 */
package com.fenvivia.app.ui.personal

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.SharedPreferencesUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.EquipAdapter
import com.fenvivia.app.bean.personal.DeviceBean
import com.fenvivia.app.ui.login.OneKeyLoginActivity
import com.fenvivia.app.ui.personal.viewmodel.DeviceViewModel
import com.fenvivia.app.widget.OrderDialog
import kotlinx.android.synthetic.main.activity_device.*

class DeviceActivity: BaseActivity(){

    companion object{
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, DeviceActivity::class.java))
        }
    }

    // Created with null data; rows arrive later through setNewData in the deviceList observer.
    private val mAdapter = EquipAdapter(null)

    internal val mViewModel: DeviceViewModel by lazy {
        createViewModel(DeviceViewModel::class)
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        topBar.setTitle(getString(R.string.login_device_management))
        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int
            ) {
                // The cast assumes every adapter item is a DeviceBean.
                val device = adapter?.getItem(position) as DeviceBean
                when(view?.id){
                    R.id.img_device_delete -> {
                        // The device id is passed as a string and comes back as the id argument of
                        // onPositiveClick.
                        mDeleteDeviceDialog.show(supportFragmentManager, TAG, "${device.id}")
                    }
                }

            }
        })

        rv_device.layoutManager = LinearLayoutManager(this@DeviceActivity)
        rv_device.adapter = mAdapter
    }

    // Built on the first delete tap and reused for every later one; only the id passed to show
    // changes.
    private val mDeleteDeviceDialog: OrderDialog by lazy {
        OrderDialog().apply {
            isCancelable = true
            val title = this@DeviceActivity.getString(R.string.delete_device)
            val content = this@DeviceActivity.getString(R.string.confirm_delete_device)
            initDialog(title, content)
            setClickListener(object: OrderDialog.ClickListener {
                override fun onPositiveClick(id: String) {
                    dismiss()
                    mLoadingDialog.show()

                    mViewModel.deleteDevice(id)
                }

                override fun onNegativeClick() {
                    dismiss()
                }
            })
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_device
    }

    override fun initData() {
        mLoadingDialog.show()
        // Requested before observing; LiveData still delivers the latest value once the observer
        // is attached.
        mViewModel.getDeviceList()
        mViewModel.deviceList.observe(this, Observer {
            mLoadingDialog.dismiss()
            it?.apply {
                // An empty list removes Authorization, opens OneKeyLoginActivity, posts event 2
                // and finishes this screen.
                if (isEmpty()) {
                    SharedPreferencesUtil.remove("Authorization")
                    OneKeyLoginActivity.newInstance(this@DeviceActivity)
                    EventBusUtil.post(2, null)
                    finish()
                }
            }
            mAdapter.setNewData(it)
        })

        // Any emission, whatever its value, dismisses the loader and refetches the list without
        // showing the loading dialog again.
        mViewModel.deleteDevice.observe(this, Observer {
            mLoadingDialog.dismiss()
            mViewModel.getDeviceList()
        })
    }


}
