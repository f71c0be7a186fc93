/*
 * Collects a feedback type, free text and up to two compressed images, then hands them to
 * FeedbackViewModel for submission. initView wires up the type grid, the image grid and the text
 * watcher, and initData observes the view model's result. The image list mImageList is shared by
 * reference with FeedbackImageAdapter. Every add or remove is therefore followed by
 * notifyDataSetChanged and checkInput, which keeps the submit button enabled only while there is
 * text or an image. The add-image tile is an adapter footer that is removed when the list is full
 * and added back after a delete.
 */
package com.fenvivia.app.ui.personal

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.BitmapUtil
import com.seldato.common.utils.FileUtil
import com.seldato.common.utils.PermissionUtil
import com.seldato.common.utils.ScreenInfoUtil
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.FeedbackImageAdapter
import com.fenvivia.app.adpter.FeedbackTypeAdapter
import com.fenvivia.app.bean.personal.FeedbackTypeBean
import com.fenvivia.app.ui.personal.viewmodel.FeedbackViewModel
import com.fenvivia.app.widget.ItemDecorationGridLayout
import kotlinx.android.synthetic.main.activity_feedback.*
import java.io.File

class FeedbackActivity : BaseActivity() {

    /**
     * Created lazily, so createViewModel runs on first use after the activity exists rather than
     * during construction.
     */
    private val mViewModel : FeedbackViewModel by lazy {
        createViewModel(FeedbackViewModel::class)
    }
    private val mImageList : ArrayList<String> = arrayListOf()
    private val mTypeAdapter : FeedbackTypeAdapter = FeedbackTypeAdapter(null)
    /**
     * Holds the same list instance as mImageList, so the grid shows whatever the activity adds or
     * removes without any copying.
     */
    private val mImageAdapter : FeedbackImageAdapter = FeedbackImageAdapter(mImageList)
    /**
     * The selected type label. getFeedbackType sets it to the first label, and each tap in the
     * type grid replaces it.
     */
    private var mType = ""
    private val mMaxImageSize = 2
    override fun bindLayout(): Int = R.layout.activity_feedback

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.setTitle(getString(R.string.feedback))
        initFeedbackType()
        initFeedbackImage()
        edit_content.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                checkInput()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        btn_commit.setOnClickListener {
            // The dialog stays visible until the feedback observer in initData fires.
            mLoadingDialog.show()
            mViewModel.commitFeedback(mType,edit_content.text.toString(),mImageList)
        }

    }

    override fun initData() {
        // A non-null result closes the screen. A null result only dismisses the dialog and leaves
        // the input in place for another try.
        mViewModel.feedback.observe(this, Observer {
            mLoadingDialog.dismiss()
            if (it != null) finish()
        })
    }

    /**
     * Builds five beans from the fixed labels and pre-selects index 0, so mType is never empty
     * once initFeedbackType has run.
     */
    private fun getFeedbackType():ArrayList<FeedbackTypeBean>{
        val typeList :ArrayList<FeedbackTypeBean> = arrayListOf()
        val typeArray = arrayOf("手机APP","网站","课程","老师","其他")
        for (i in 0..4){
            typeList.add(FeedbackTypeBean(typeArray[i]))
        }
        mType = typeArray[0]
        typeList[0].select = true
        return typeList
    }

    private fun initFeedbackType(){
        mTypeAdapter.setNewData(getFeedbackType())
        // Gives single-choice behaviour: every bean is cleared, then only the tapped one is marked
        // and stored in mType, and a full refresh redraws all the checks.
        mTypeAdapter.setOnItemClickListener { adapter, _, position ->
            adapter.data.forEach {
                it as FeedbackTypeBean
                if (it.select) it.select = false
            }
            mType = (adapter.data[position] as FeedbackTypeBean).type
            (adapter.data[position] as FeedbackTypeBean).select = true
            adapter.notifyDataSetChanged()
        }
        rv_feedback_type.layoutManager = GridLayoutManager(this,3)
        // Converts 8 dp of spacing to pixels for the three-column grid.
        rv_feedback_type.addItemDecoration(ItemDecorationGridLayout(ScreenInfoUtil.dp2px(this,8f),3))
        rv_feedback_type.adapter = mTypeAdapter

    }

    private fun initFeedbackImage(){
        // The footer is the tile that opens the gallery, and it is added before any image exists.
        addFooterView()

        mImageAdapter.setOnItemChildClickListener { _, view, position ->
            when(view.id){
                R.id.img_feedback_delete -> {
                    mImageList.removeAt(position)
                    // Puts the add tile back only if it was removed, so deleting from a partly
                    // filled list doesn't add a second tile.
                    if (mImageList.size <= mMaxImageSize && mImageAdapter.footerLayoutCount == 0){
                        addFooterView()
                    }
                    mImageAdapter.notifyDataSetChanged()
                    checkInput()
                }
            }
        }
        rv_feedback_image.layoutManager = GridLayoutManager(this,4)

        // Lets the footer sit as a grid cell beside the images instead of spanning a full row.
        mImageAdapter.setFooterViewAsFlow(true)
        rv_feedback_image.adapter = mImageAdapter
    }

    fun openGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_CODE_GALLERY)
    }

    /**
     * Only successful gallery results are handled; a cancelled pick or a null uri leaves the list
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_GALLERY -> {
                    val uri = data?.data
                    if (uri != null){
                        // The picked content uri is resolved to a file path and then compressed,
                        // and the compressed file's absolute path is stored instead of the
                        // original's.
                        val path = FileUtil.getFilePath(mContext,uri)
                        BitmapUtil.compressImage(mContext,File(path),object :
                            BitmapUtil.CompressListener{
                            override fun onSuccess(file: File) {
                                mImageList.add(file.absolutePath)
                                // The add tile is removed once the list reaches
                                // mMaxImageSize. With 2, that happens when the second image
                                // arrives, and no further picks are possible until one is deleted.
                                if (mImageList.size >= mMaxImageSize){
                                    mImageAdapter.removeAllFooterView()
                                }
                                mImageAdapter.notifyDataSetChanged()
                                checkInput()
                            }
                            override fun onError(e: Throwable) {
                            }

                            override fun onStart() {
                            }

                        })
                    }
                }
            }
        }
    }

    /**
     * 添加图片
     */
    private fun addFooterView() {
        val footerRootView = LayoutInflater.from(this).inflate(R.layout.layout_add_feedback_image, null)
        footerRootView.setOnClickListener {
            // Storage read and write permissions are requested on each tap, and the gallery opens
            // only when they are granted.
            PermissionUtil.getPermission(this,object :PermissionUtil.PermissionsResultListener{
                override fun onSuccessful() {
                    openGallery()
                }

                override fun onFailure() {
                    ToastUtil.show(R.string.toast_Permission_failure)
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        mImageAdapter.addFooterView(footerRootView)
    }

    /**
     * 检查输入，并更新提交按钮状态
     */
    private fun checkInput(){
        // For example, empty text with one image still enables the button, and removing that image
        // drops the alpha to 0.3 and disables it.
        if (edit_content.length() > 0 || mImageList.size > 0){
            btn_commit.alpha = 1f
            btn_commit.isEnabled = true
        }else{
            btn_commit.alpha = 0.3f
            btn_commit.isEnabled = false
        }
    }

    companion object {
        private const val REQUEST_CODE_GALLERY = 1

        /**
         * Starts the screen from any Context without passing extras.
         */
        fun newInstance(context: Context){
            val intent = Intent(context,FeedbackActivity::class.java)
            context.startActivity(intent)
        }
    }
}
