/*
 * Shows the user's saved addresses in a list, in one of two modes chosen by the launching intent.
 * In management mode (bundle_type true, started without a result) rows only offer editing. In
 * selection mode (started for a result with bundle_id) the row matching that id is marked, and
 * tapping a row returns it to the caller. The view model's addressList LiveData feeds the adapter.
 * Each successful return from the edit screen reloads the list.
 */
package com.fenvivia.app.ui.shop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.seldato.common.base.BaseActivity
import com.fenvivia.app.R
import com.fenvivia.app.adpter.AddressAdapter
import com.fenvivia.app.bean.shop.AddressBean
import com.fenvivia.app.ui.shop.viewmodel.AddressViewModel
import kotlinx.android.synthetic.main.activity_address.*

/**
 * 地址列表
 */
class AddressActivity : BaseActivity() {

    private val mViewModel by lazy { createViewModel(AddressViewModel::class) }
    private val mAddressAdapter by lazy { AddressAdapter(null) }
    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        // The id-based newInstance never sets bundle_type, so it defaults to false and that route
        // opens in selection mode.
        if (intent.getBooleanExtra("bundle_type", false)) {
            topBar.setTitle(getString(R.string.address_management))
        } else {
            topBar.setTitle(getString(R.string.select_address))
            mAddressAdapter.isSelectAddress = true
        }
        fl_add_address.setOnClickListener { AddressEditActivity.newInstance(this, REQUEST_CODE_EDIT_ADDRESS) }

        rv_address.layoutManager = LinearLayoutManager(this)
        mAddressAdapter.setOnItemClickListener { adapter, view, position ->

            // in management mode items are not selectable
            if (intent.getBooleanExtra("bundle_type", false)) {
                return@setOnItemClickListener
            }

            // The cast relies on the adapter holding only AddressBean items.
            val mAddressBean: AddressBean = adapter.data[position] as AddressBean

            // The caller reads the chosen address back from the "bundle_bean" extra.
            setResult(Activity.RESULT_OK, Intent().putExtra("bundle_bean", mAddressBean))
            finish()
        }

        mAddressAdapter.setOnItemChildClickListener { adapter, view, position ->
            val mAddressBean: AddressBean = adapter.data[position] as AddressBean
            when (view.id) {
                // The edit screen reuses REQUEST_CODE_EDIT_ADDRESS, so a saved edit triggers the
                // reload in onActivityResult.
                R.id.tv_edit -> AddressEditActivity.newInstance(this, mAddressBean, REQUEST_CODE_EDIT_ADDRESS)
            }
        }
        rv_address.adapter = mAddressAdapter
    }

    override fun initData() {
        // The fetch can start before observe because LiveData hands its latest value to an
        // observer when it registers.
        mViewModel.getAddressList()
        mViewModel.addressList.observe(this, Observer {

            // select address
            it?.let { addressBeans ->
                val addrId = intent.getStringExtra("bundle_id")
                if (!TextUtils.isEmpty(addrId) && addressBeans.size > 0) {
                    for (addressBean in addressBeans) {
                        // The id is compared as text, so an id of 12 matches a bundle_id of "12".
                        // A missing or empty bundle_id marks nothing.
                        if (addressBean.getId().toString() == addrId) {
                            addressBean.isSelect = true
                        }
                    }
                }
            }

            mAddressAdapter.setNewData(it)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit leaves the current list unchanged.
        if (requestCode == REQUEST_CODE_EDIT_ADDRESS && resultCode == Activity.RESULT_OK) {
            mViewModel.getAddressList()
        }
    }

    override fun bindLayout() = R.layout.activity_address

    companion object {
        private const val REQUEST_CODE_EDIT_ADDRESS = 0x1
        fun newInstance(context: Activity, id: String, requestCode: Int) {
            val intent = Intent(context, AddressActivity::class.java)
            intent.putExtra("bundle_id", id)
            context.startActivityForResult(intent, requestCode)
        }

        fun newInstance(context: Context, isManager: Boolean) {
            val intent = Intent(context, AddressActivity::class.java)
            intent.putExtra("bundle_type", isManager)
            context.startActivity(intent)
        }
    }
}
