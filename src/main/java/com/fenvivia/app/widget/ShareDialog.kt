/*
 * Shows a bottom-anchored dialog with four share targets, a favorites toggle and a cancel button,
 * and reports each tap through ClickListener. setClickListener must run before any tap, because
 * every handler reads the lateinit mListener. setFavorites works before or after the view exists:
 * it stores the flag, and onCreateView repeats the same label and icon choice. Tapping favorites
 * neither dismisses the dialog nor flips the flag; the shown state changes only when setFavorites
 * is called again.
 */
package com.fenvivia.app.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.seldato.common.utils.ImageLoadUtil
import com.fenvivia.app.R

class ShareDialog : DialogFragment() {

    //是否收藏
    private var mIsFavorites: Boolean = false
    /**
     * Assigned only in onCreateView. Until then setFavorites records the flag, but once a context
     * exists its image update throws UninitializedPropertyAccessException.
     */
    private lateinit var mImageFavorites: ImageView
    /**
     * Unlike mImageFavorites this is nullable, so the safe calls skip the label while no view
     * exists.
     */
    private var mTvFavorites: TextView? = null
    /**
     * A click that arrives before setClickListener throws UninitializedPropertyAccessException.
     */
    private lateinit var mListener: ClickListener

    interface ClickListener {
        fun onWeChatClick()
        fun onFriendCircleClick()
        fun onQQClick()
        fun onQQZoneClick()
        fun onFavoritesClick(isFavorites: Boolean)
    }

    /**
     * This runs once the dialog and its window exist. It pins the window to the bottom at full
     * width and content height, and swaps the default window background for a transparent one so
     * only the inflated layout paints.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val param = window?.attributes
        param?.gravity = Gravity.BOTTOM
        param?.width = WindowManager.LayoutParams.MATCH_PARENT
        param?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = param
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_share, container, false)
        view.findViewById<LinearLayout>(R.id.ll_share_wechat).setOnClickListener {
            mListener.onWeChatClick()
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_share_friend_circle).setOnClickListener {
            mListener.onFriendCircleClick()
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_share_qq).setOnClickListener {
            mListener.onQQClick()
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_share_qq_zone).setOnClickListener {
            mListener.onQQZoneClick()
            dismiss()
        }
        // This passes the current flag and keeps the dialog open. The four share rows, by
        // contrast, call the listener and then dismiss.
        view.findViewById<QMUIRoundLinearLayout>(R.id.rl_favorites).setOnClickListener {
            mListener.onFavoritesClick(mIsFavorites)
        }
        view.findViewById<QMUIRoundButton>(R.id.btn_cancel)
            .setOnClickListener { dismiss() }

        mImageFavorites = view.findViewById(R.id.img_favorites)
        mTvFavorites = view.findViewById(R.id.tv_favorites)

        // This is the same branch as in setFavorites, run here so a flag set before the view
        // existed is still shown. mImageFavorites is assigned just above, so the image load has a
        // target.
        if (mIsFavorites) {
            mTvFavorites?.setText(R.string.add_favorites)
            context?.let { ImageLoadUtil.loadImage(it, R.drawable.ic_favorites_select, mImageFavorites) }
        } else {
            mTvFavorites?.setText(R.string.favorites)
            context?.let { ImageLoadUtil.loadImage(it, R.drawable.ic_favorites_unselect, mImageFavorites) }
        }
        slideToUp(view)
        return view
    }

    /**
     * 加载动画效果
     */
    private fun slideToUp(view: View) {
        // Y moves from one full own height down to zero. For example, a 300 px tall view starts
        // 300 px below its place and slides up over 400 ms. fillAfter then holds the end position.
        val slide = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f
        )
        slide.duration = 400
        slide.fillAfter = true
        slide.isFillEnabled = true
        view.startAnimation(slide)
    }

    /**
     * 是否收藏
     */
    fun setFavorites(isFavorites: Boolean) {
        // The flag is stored first, so a later onCreateView or favorites tap uses it even when the
        // view update below is skipped.
        mIsFavorites = isFavorites
        if (isFavorites) {
            mTvFavorites?.setText(R.string.add_favorites)
            context?.let { ImageLoadUtil.loadImage(it, R.drawable.ic_favorites_select, mImageFavorites) }
        } else {
            mTvFavorites?.setText(R.string.favorites)
            context?.let { ImageLoadUtil.loadImage(it, R.drawable.ic_favorites_unselect, mImageFavorites) }
        }
    }

    fun setClickListener(listener: ClickListener) {
        mListener = listener
    }
}
