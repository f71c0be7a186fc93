/*
 * Lets the user edit their profile (nickname, real name, sex, region, grade and avatar) and save
 * it through UserViewModel. initData asks for region data, user info and the grade list, and the
 * userBean observer fills the views and keeps the bean in mUserBean. The listeners and pickers
 * then write their choices straight into that shared bean. A new avatar goes from the gallery pick
 * through a square uCrop crop to a PNG file in mAvatar, and is compressed before upload when the
 * user saves. Saving shows mLoadingDialog, and the updateUserInfo observer closes it and reports
 * the outcome.
 */
package com.fenvivia.app.ui.personal

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils

import androidx.lifecycle.Observer

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.BitmapUtil
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.ImageLoadUtil
import com.seldato.common.utils.PermissionUtil
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.login.UserBean
import com.fenvivia.app.ui.personal.viewmodel.UserViewModel
import com.fenvivia.app.ui.shop.viewmodel.AddressViewModel
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.activity_profile_edit.*

import java.io.File

class ProfileEditActivity : BaseActivity() {

    /**
     * Set only after a crop result comes back; while it is null, saving sends the profile without
     * an image.
     */
    private var mAvatar: File? = null
    /**
     * Holds the loaded profile; edits made before it arrives are dropped by the safe calls on it.
     */
    private var mUserBean: UserBean? = null
    /**
     * The region names used to preselect the picker and updated when the user confirms a choice;
     * they start as null, so the first picker opens at index 0 in every column.
     */
    var mProvince: String? = null
    var mCity: String? = null
    var mArea: String? = null

    /**
     * Created on first use, so the view model exists only once initView or initData touches it.
     */
    private val mViewModel by lazy { createViewModel(UserViewModel::class) }
    private val mAddressViewModel by lazy { createViewModel(AddressViewModel::class) }

    override fun bindLayout(): Int = R.layout.activity_profile_edit

    override fun initView() {
        //返回
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle(getString(R.string.profile))
        //头像
        img_avatar.setOnClickListener {
            // The gallery opens only when both storage permissions are granted; otherwise a toast
            // is shown and nothing else happens.
            PermissionUtil.getPermission(
                this,
                object : PermissionUtil.PermissionsResultListener {
                    override fun onSuccessful() {
                        openGallery()
                    }

                    override fun onFailure() {
                        ToastUtil.show(R.string.toast_Permission_failure)
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
        //性别
        cb_man.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Sex is stored as 1 for man and 2 for woman; only a check event writes a value,
                // so unchecking a box leaves the previous code in place.
                mUserBean?.sex = 1
            }
        }
        cb_woman.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mUserBean?.sex = 2
            }
        }
        //地区
        ll_address.setOnClickListener {
            showLocationPickerView()
        }
        //年级
        ll_grade.setOnClickListener {
            showGradeChoiceDialog()
        }
        //保存按钮
        btn_save.setOnClickListener {
            // The empty-nickname check runs before the loading dialog is shown, so returning here
            // leaves no dialog open.
            if (TextUtils.isEmpty(tv_nickname.text)){
                ToastUtil.show(getString(R.string.hint_nickname_empty))
                return@setOnClickListener
            }
            // The dialog is dismissed in the updateUserInfo observer, whatever the result, or here
            // when there is no loaded profile to save.
            mLoadingDialog.show()
            // The text fields are copied into the bean only at save time, whereas sex, region and
            // grade are written at the moment they are chosen.
            mUserBean?.nickName = tv_nickname.text.toString()
            mUserBean?.trueName = tv_name.text.toString()

            // Without a new avatar the bean is sent on its own; with one, compressAvatar runs
            // first and uploads the compressed file together with the bean.
            if (mAvatar == null) {
                mUserBean?.let { mViewModel.updateUserInfo(it) } ?: mLoadingDialog.dismiss()
            } else {
                compressAvatar()
            }
        }
    }

    /**
     * Compresses the cropped avatar file; on success it uploads the result with the bean, and on
     * error it closes the dialog and shows a save-failed toast, so the dialog is not left showing.
     */
    private fun compressAvatar() {
        mAvatar?.let {
            BitmapUtil.compressImage(this, it, object : BitmapUtil.CompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File) {
                    mUserBean?.let { bean -> mViewModel.updateUserInfo(file, bean) } ?: mLoadingDialog.dismiss()
                }

                override fun onError(e: Throwable) {
                    mLoadingDialog.dismiss()
                    ToastUtil.show(R.string.save_failed)
                }
            })
        }
    }


    companion object {
        private const val REQUEST_CODE_GALLERY = 1
        /**
         * Starts the activity from the given context; despite its name it creates and returns
         * nothing.
         */
        fun newInstance(context: Context) {
            val intent = Intent(context, ProfileEditActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        mAddressViewModel.getRegionData(this)
        mViewModel.getUserInfo()
        mViewModel.getGrade()
        // Runs for each new user value; sex 1 or 2 checks the matching box, which also fires that
        // box's listener and writes the same code back into the bean.
        mViewModel.userBean.observe(this, Observer { it ->
            mUserBean = it
            tv_nickname.setText(mUserBean?.nickName)
            tv_name.setText(mUserBean?.trueName)
            if (it?.sex == 1) {
                cb_man.isChecked = true
            } else if (it?.sex == 2) {
                cb_woman.isChecked = true
            }

            // The region label is looked up from the area code converted to a string, so a null
            // code is passed as the text "null".
            tv_address.text =
                mAddressViewModel.getAddress(mContext, mUserBean?.areaCode.toString())
            tv_grade.text = it?.gradeName

            //用户头像
            it?.image?.let { image ->
                ImageLoadUtil.loadLongImage(mContext, image, img_avatar)
            }
        })

        // The dialog is closed for every result, but the success toast and event are raised only
        // when the result is non-null.
        mViewModel.updateUserInfo.observe(this, Observer {
            mLoadingDialog.dismiss()
            if (it != null) {
                ToastUtil.show(getString(R.string.saved_successfully))
                EventBusUtil.post(259, "")
            }
        })

    }

    //打开相册
    fun openGallery() {
        // GET_CONTENT with an image type lets any installed content provider supply the picture.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_CODE_GALLERY)
    }

    //接收各种返回内容的通知
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 相册返回
                REQUEST_CODE_GALLERY -> data?.data?.let {
                    // The picked image is cropped at a 1:1 ratio into a file named "avatar" in the
                    // external cache, and the result returns here under UCrop.REQUEST_CROP.
                    UCrop.of(
                        it,
                        Uri.fromFile(File(externalCacheDir, "avatar"))
                    )
                        .withAspectRatio(1F, 1F)
                        .withOptions(UCrop.Options().apply {
                            setCircleDimmedLayer(true)
                            setCompressionFormat(Bitmap.CompressFormat.PNG)
                            setShowCropFrame(false)
                            setStatusBarColor(getColor(R.color.color_theme))
                            setToolbarColor(getColor(R.color.color_theme))
                            setToolbarWidgetColor(getColor(R.color.color_white))
                            setHideBottomControls(true)
                            setShowCropGrid(false)
                        })
                        .start(this)
                }

                //截图返回
                UCrop.REQUEST_CROP -> if (data != null) {
                    // Decodes the cropped output, shows it in the avatar view, and saves it as a
                    // PNG file named "avatar2", which becomes the file uploaded on save.
                    val bitmap = BitmapUtil.getBitmap(mContext,UCrop.getOutput(data)!!)!!
                    ImageLoadUtil.loadImage(mContext, bitmap, img_avatar)
                    mAvatar = BitmapUtil.getPngImageFile(mContext, bitmap, "avatar2")
                }
            }
        }
    }

    /**
     * 地市选择弹框
     */
    private fun showLocationPickerView() {
        // Each loop keeps the last index whose name matches the stored choice and falls back to 0;
        // for example, if mProvince matches index 3, the city and area searches then run inside
        // the lists at index 3.
        var provincePosition = 0
        for (i in 0 until mAddressViewModel.mProvinceList.size) {
            val province = mAddressViewModel.mProvinceList[i]
            if (province.name == mProvince) {
                provincePosition = i
            }
        }
        var cityPosition = 0
        val citys = mAddressViewModel.mCityList[provincePosition]
        for (i in 0 until citys.size) {
            val city = mAddressViewModel.mProvinceList[provincePosition].cityList[i]
            if (city.name == mCity) {
                cityPosition = i
            }
        }
        var areaPosition = 0
        val areas = mAddressViewModel.mAreaList[provincePosition][cityPosition]
        for (i in 0 until areas.size) {
            if (mAddressViewModel.mAreaList[provincePosition][cityPosition][i] == mArea) {
                areaPosition = i
            }
        }
        // On confirm, the three indices pick the names and parse the area's code into areaCode;
        // for example, options (3, 0, 2) read mAreaList[3][0][2] and the code of area 2 under city
        // 0 of province 3.
        val pvOptions = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, options2, options3, _ ->
                mProvince = mAddressViewModel.mProvinceList[options1].pickerViewText
                mCity = mAddressViewModel.mCityList[options1][options2]
                mArea = mAddressViewModel.mAreaList[options1][options2][options3]
                mUserBean?.areaCode =
                    Integer.valueOf(mAddressViewModel.mProvinceList[options1].cityList[options2].areList[options3].code)
                tv_address.text = "$mProvince$mCity$mArea"
            })
            .setTitleText(getString(R.string.select_city))
            .setDividerColor(Color.GRAY)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .setSelectOptions(provincePosition, cityPosition, areaPosition)
            .build<Any>()
        // The casts let the three-level picker take the nested region lists as its generic option
        // lists.
        pvOptions.setPicker(
            mAddressViewModel.mProvinceList,
            mAddressViewModel.mCityList as List<List<Any>>,
            mAddressViewModel.mAreaList as List<List<List<Any>>>
        )//三级选择器
        pvOptions.show()
    }

    private fun showGradeChoiceDialog() {

        // Builds the dialog labels from the grade list, with checkedIndex set to the position of
        // the grade whose id equals the bean's gradeId, or 0 when none matches or the list is not
        // loaded.
        val items = mutableListOf<CharSequence>()
        var checkedIndex = 0
        mViewModel.gradeList.value?.forEach { item ->
            items.add(item.name.toString())
            if (mUserBean?.gradeId == item.id) {
                checkedIndex = mViewModel.gradeList.value?.indexOf(item)!!
            }
        }

        val builder = QMUIDialog.CheckableDialogBuilder(this)
        builder.setCheckedIndex(checkedIndex)
            .setSkinManager(QMUISkinManager.defaultInstance(this))
            .addItems(
                items.toTypedArray()
            ) { dialog, which ->

                mViewModel.gradeList.value?.get(which).apply {
                    tv_grade.text = this?.name
                    this?.id?.let {
                        mUserBean?.gradeId = it
                    }
                }

                dialog.dismiss()
            }
            .create()
            .show()

    }

}
