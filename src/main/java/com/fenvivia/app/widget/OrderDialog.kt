/*
 * Shows a confirm dialog tied to one order id. initDialog sets the texts and show records the id.
 * The positive button passes that id to the listener, while the negative button passes nothing.
 * Neither button closes the dialog, and setClickListener must be called before either is tapped.
 */
package com.fenvivia.app.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.fenvivia.app.R

class OrderDialog : DialogFragment() {
    private var mTitle = ""
    private var mContent = ""
    private var mId: String? = null
    private lateinit var mListener: ClickListener

    fun initDialog(title: String,content: String) {
        this.mTitle = title
        this.mContent = content
    }

    /**
     * mId is read only when the positive button is tapped, so assigning it after super.show still
     * reaches that handler.
     */
    fun show(manager: FragmentManager, tag: String?, id: String) {
        super.show(manager, tag)
        mId = id
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_delete_order, container, false)
        view.findViewById<TextView>(com.aliyun.svideo.common.R.id.tv_title).text = mTitle
        view.findViewById<TextView>(R.id.tv_content).text = mContent
        view.findViewById<TextView>(R.id.tv_negative).setOnClickListener {
            mListener.onNegativeClick()
        }
        view.findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            // Without a recorded id, a positive tap does nothing.
            mId?.let { id ->
                mListener.onPositiveClick(id)
            }
        }
        return view
    }

    fun setClickListener(clickListener: ClickListener) {
        this.mListener = clickListener
    }

    interface ClickListener {
        fun onNegativeClick();
        fun onPositiveClick(id: String);
    }


}
