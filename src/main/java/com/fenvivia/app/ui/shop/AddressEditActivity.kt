/*
 * Screen for creating or editing a shipping address, opened for a result by one of the two
 * companion overloads. If an AddressBean extra is present, the form is prefilled and a top-bar
 * delete button is added, which confirms through a dialog before asking the view model to delete
 * the address. The save button checks the inputs and passes them with the region code to the view
 * model's saveAddress. The region comes from a three-column picker built from the province, city
 * and area lists loaded in initData. Both save and delete observers close the loading dialog and,
 * on success, set RESULT_OK and finish so the caller can refresh.
 */
package com.fenvivia.app.ui.shop

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.RegexUtil
import com.seldato.common.utils.ToastUtil
import com.suke.widget.SwitchButton
import com.fenvivia.app.R
import com.fenvivia.app.bean.shop.AddressBean
import com.fenvivia.app.bean.shop.ProvinceBean
import com.fenvivia.app.ui.shop.viewmodel.AddressViewModel
import com.fenvivia.app.widget.ConfirmDialog

class AddressEditActivity : BaseActivity() {
    companion object {
        // 新建地址
        fun newInstance(context: Activity, requestCode: Int) {
            val intent = Intent(context, AddressEditActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }

        // 更新地址
        fun newInstance(context: Activity, addressBean: AddressBean, requestCode: Int) {
            // The "bundle_bean" key must match the one read by mAddressBean; the create overload
            // adds no extra, which is what puts the screen in create mode.
            val intent = Intent(context, AddressEditActivity::class.java).apply {
                putExtra("bundle_bean", addressBean)
            }
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Built on first use; the positive button deletes only when an address was passed in, and the
     * outcome arrives through the deleteAddress observer in initData.
     */
    private val mConfirmDialog by lazy {
        ConfirmDialog().apply {
            isCancelable = true
            val title = this@AddressEditActivity.getString(R.string.delete_address)
            val content = this@AddressEditActivity.getString(R.string.confirm_delete_address)
            initDialog(title, content, object : ConfirmDialog.ClickListener {
                override fun onNegativeClick() {
                    this@apply.dismiss()
                }

                override fun onPositiveClick() {
                    this@apply.dismiss()
                    mAddressBean?.apply {
                        mLoadingDialog.show()
                        mViewModel.deleteAddress(id)
                    }
                }
            })
        }
    }

    /**
     * Province, city and area names are set only by the picker callback and are read back to
     * preselect the picker when it reopens; in edit mode they start null.
     */
    var mProvince: String? = null
    var mCity: String? = null
    var mArea: String? = null
    /**
     * Region code sent on save. It is prefilled from the edited address and replaced by the
     * picker, and commitAddress refuses to save while it is empty.
     */
    var mLocationCode: String? = null

    // 是否默认地址：1是，0否
    var mIsDefault = 0

    val mViewModel by lazy {
        createViewModel(AddressViewModel::class)
    }

    /**
     * Null in create mode; each edit-only step below depends on this null check.
     */
    val mAddressBean by lazy { intent.getSerializableExtra("bundle_bean") as AddressBean? }

    override fun bindLayout(): Int = R.layout.activity_address_edit

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBar>(R.id.topBar).setTitle(getString(R.string.edit_address))

        // 选择收货地址：弹框
        findViewById<LinearLayout>(R.id.ll_select_location).setOnClickListener {
            QMUIKeyboardHelper.hideKeyboard(it)
            showLocationPickerView()
        }

        mAddressBean?.apply {
            findViewById<EditText>(R.id.edit_name).setText(name)
            findViewById<EditText>(R.id.edit_phone).setText(mobile)
            mLocationCode = code.toString()
            // The prefilled label shows only city and area, while a picker choice also adds the
            // province.
            findViewById<TextView>(R.id.tv_location).text = "$cityName$areaName"
            findViewById<EditText>(R.id.edit_address).setText(street)
            mIsDefault = isDefault
            // Set before the switch listener is registered further down, so mIsDefault is assigned
            // directly on the line above.
            findViewById<SwitchButton>(R.id.switch_button).isChecked = isDefault == 1
            // 添加“删除”按钮
            val deleteBtn = findViewById<QMUITopBar>(R.id.topBar).addRightTextButton(
                getString(R.string.delete), 0
            )
            deleteBtn.setTextColor(getColor(R.color.color_delete))
            deleteBtn.setOnClickListener { mConfirmDialog.show(supportFragmentManager, TAG) }
        }
        // 增加收货地址
        findViewById<QMUIRoundButton>(R.id.btn_add_address).setOnClickListener { commitAddress(mAddressBean?.id.toString()) }
        // 默认地址按钮
        findViewById<SwitchButton>(R.id.switch_button).setOnCheckedChangeListener { _, isChecked ->
            mIsDefault = if (isChecked) {
                1
            } else {
                0
            }
        }
    }


    override fun initData() {
        mViewModel.getRegionData(this)
        // 添加或更新地址Success
        mViewModel.addressSuccess.observe(this) { success ->
            mLoadingDialog.dismiss()
            // On failure the screen stays open with the loading dialog closed.
            if (success) {
                setResult(RESULT_OK)
                finish()
            }
        }
        // 删除地址 成功 逻辑
        mViewModel.deleteAddress.observe(this) { bean ->
            mLoadingDialog.dismiss()
            if (bean != null) {
                setResult(RESULT_OK)
                finish()
            }
        }

    }

    /**
     * Checks run in order and stop at the first failure with a toast, so only one error shows at a
     * time.
     */
    private fun commitAddress(id: String) {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_name).text)) {
            ToastUtil.show(R.string.consignee_name_cannot_empty)
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_phone).text.toString())) {
            ToastUtil.show(R.string.consignee_phone_cannot_empty)
            return
        }
        if (!RegexUtil.isPhoneNumber(findViewById<EditText>(R.id.edit_phone).text.toString())) {
            ToastUtil.show(R.string.hint_phone_error)
            return
        }
        if (TextUtils.isEmpty(mLocationCode)) {
            ToastUtil.show(getString(R.string.select_region))
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_address).text)) {
            ToastUtil.show(R.string.please_enter_detailed_address)
            return
        }

        // Already non-null after the isEmpty check, so this block always runs. Inside it, this is
        // the code string passed as the region argument.
        mLocationCode?.apply {
            mLoadingDialog.show()
            mViewModel.saveAddress(
                findViewById<EditText>(R.id.edit_name).text.toString(),
                id,
                findViewById<EditText>(R.id.edit_phone).text.toString(),
                findViewById<EditText>(R.id.edit_address).text.toString(),
                this,
                mIsDefault.toString()
            )
        }
    }

    /**
     * 位置信息选择弹框
     */
    private fun showLocationPickerView() {
        // 拿到保存过的值
        var provNum = 0    //默认选中省
        var cityNum = 0    //默认选中市
        var distNum = 0   //默认选中区

        // Each loop keeps the last matching index, and a missing or null name leaves 0. For
        // example, on first open all three are null, so the picker starts at (0, 0, 0).
        for (prov in 0 until mViewModel.mProvinceList.size) {
            if (mViewModel.mProvinceList[prov].name == mProvince) {
                provNum = prov
            }
        }

        // The bound comes from mCityList while the names come from mProvinceList's cityList, so
        // both must hold the same cities in the same order.
        for (city in 0 until mViewModel.mCityList[provNum].size) {
            if (mViewModel.mProvinceList[provNum].cityList[city].name == mCity) {
                cityNum = city
            }
        }

        for (dist in 0 until mViewModel.mAreaList[provNum][cityNum].size) {
            if (mViewModel.mAreaList[provNum][cityNum][dist] == mArea) {
                distNum = dist
            }
        }

        // option1 to option3 index the same lists given to setPicker. The code is taken from the
        // area object at those indices, not from the displayed strings.
        val pvOptions = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { option1, option2, option3, _ ->
                // 返回三个位置的值，mCityList是一个二级集合
                mProvince = mViewModel.mProvinceList[option1].pickerViewText
                mCity = mViewModel.mCityList[option1][option2]
                mArea = mViewModel.mAreaList[option1][option2][option3]
                // 根据选中的区县取对应的code值
                mLocationCode = mViewModel.mProvinceList[option1].cityList[option2].areList[option3].code

                findViewById<TextView>(R.id.tv_location).text = "$mProvince$mCity$mArea"
            })
            .setTitleText(getString(R.string.select_city))
            .setDividerColor(Color.GRAY)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .setSelectOptions(provNum, cityNum, distNum)
            .build<Any>()

        // The lists are cast without checks to the element types the picker expects. The nesting
        // of the three lists determines which cities and areas each column shows.
        pvOptions.setPicker(
            mViewModel.mProvinceList,
            mViewModel.mCityList as List<List<Any>>,
            mViewModel.mAreaList as List<List<List<Any>>>
        )

        pvOptions.show()
    }
}
