/*
 * Shows a privacy prompt with accept and decline buttons, and its body text makes the privacy
 * policy phrase a tappable link. Button taps and the link tap all go to the listener from
 * setClickListener, which must be set before any tap. The dialog leaves closing to that listener.
 */
package com.fenvivia.app.widget

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.fenvivia.app.R

class PrivacyPolicyDialog : DialogFragment() {

    /**
     * This field is lateinit, so any tap before setClickListener runs throws because the field is
     * unset.
     */
    private lateinit var mListener: ClickListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_message, container, false)

        view.findViewById<TextView>(R.id.tv_negative).setOnClickListener {
            mListener.onNegativeClick()
        }
        view.findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            mListener.onPositiveClick()
        }

        val tvPrivacy = view.findViewById<QMUISpanTouchFixTextView>(R.id.tv_privacy)
        setSpannableString(tvPrivacy)
        return view
    }

    interface ClickListener {
        fun onNegativeClick()
        fun onPositiveClick()
        fun onPrivacyClick()
    }

    fun setClickListener(clickListener: ClickListener) {
        this.mListener = clickListener
    }

    /**
     * Finds the first occurrence of the privacy phrase in the content. The phrase must be present,
     * because a missing one gives index -1, which setSpan rejects. For example, a 14-character
     * phrase found at index 9 gives the range 9 until 23.
     */
    private fun setSpannableString(textView: TextView) {
        val content = getString(R.string.welcome_content)
        val privacyText = getString(R.string.welcome_content_privacy)

        val privacyIndex = content.indexOf(privacyText)
        val privacyIndexEnd = privacyIndex + privacyText.length

        val ss = SpannableStringBuilder()
        ss.append(content)

        ss.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    mListener.onPrivacyClick()
                }

                // Keeps the parent's link styling but removes the underline.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            },
            privacyIndex,
            privacyIndexEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置前景色
        ss.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.color_theme)),
            privacyIndex,
            privacyIndexEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 去除点击高亮
        textView.setHighlightColor(requireContext().getColor(R.color.color_transparent))
        textView.text = ss
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it,
        // onPrivacyClick would never fire.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
