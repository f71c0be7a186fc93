/*
 * Shows a bottom dialog that offers to remove a favorite. show records the item id, the view
 * slides up from the bottom edge, and the cancel-favorite row passes that id to the listener
 * before closing. onStart stretches the window along the screen bottom with a transparent
 * background. setClickListener must be called before the cancel-favorite row is tapped, because
 * the listener field is lateinit.
 */
package com.fenvivia.app.widget

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.fenvivia.app.R

class FavoriteDialog : DialogFragment() {
    private var mId: String? = null
    private lateinit var mListener: ClickListener

    /**
     * The dialog window exists by onStart, so its attributes can be changed here: bottom gravity,
     * full width, height wrapped to the content, and a transparent background so only the inflated
     * layout is drawn.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            val layoutParams = it.attributes
            layoutParams?.gravity = Gravity.BOTTOM
            layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams
            it.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        }
    }

    fun show(manager: FragmentManager, tag: String?, id: String) {
        super.show(manager, tag)
        mId = id
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_favorite, container, false)
        view.findViewById<LinearLayout>(R.id.ll_cancel_favorite).setOnClickListener {
            // With no id recorded, the listener is skipped but the dialog still closes.
            mId?.let {id -> mListener.onCancelFavoriteClick(id) }
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_cancel).setOnClickListener {
            dismiss()
        }
        slideToUp(view)
        return view
    }

    private fun slideToUp(view: View) {
        // Y moves from 1 to 0 of the view's own height. A 300 px tall view starts 300 px below its
        // place and arrives after 400 ms, and fillAfter keeps it at the end position.
        val slide = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
        )
        slide.duration = 400
        slide.fillAfter = true
        slide.isFillEnabled = true
        view.startAnimation(slide)
    }

    fun setClickListener(clickListener: ClickListener) {
        this.mListener = clickListener
    }

    interface ClickListener {
        fun onCancelFavoriteClick(id: String);
    }
}
