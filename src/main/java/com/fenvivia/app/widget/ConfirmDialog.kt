/*
 * Shows a two-button confirm dialog, with the title and body set through initDialog before it is
 * displayed. Each button tap goes to the listener given there. The dialog never dismisses itself,
 * so the listener decides what each button does, including closing it.
 */
package com.fenvivia.app.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.fenvivia.app.R

class ConfirmDialog : DialogFragment() {
    private var mTitle = ""
    private var mContent = ""
    private lateinit var mListener: ClickListener

    /**
     * onCreateView reads all three values when it builds the view, so calling this after the
     * dialog is shown does not update it.
     */
    fun initDialog(title: String,content: String, clickListener: ClickListener) {
        this.mTitle = title
        this.mContent = content
        this.mListener = clickListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_delete_order, container, false)
        view.findViewById<TextView>(com.aliyun.svideo.common.R.id.tv_title).text = mTitle
        view.findViewById<TextView>(R.id.tv_content).text = mContent
        view.findViewById<TextView>(R.id.tv_negative).setOnClickListener {
            mListener.onNegativeClick()
        }
        view.findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            mListener.onPositiveClick()
        }
        return view
    }

    interface ClickListener {
        fun onNegativeClick();
        fun onPositiveClick();
    }
}
