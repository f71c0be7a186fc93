/*
 * Shows a privacy prompt with accept and decline buttons. Its body text makes two phrases, the
 * user agreement and the privacy policy, into tappable links. onCreateView wires the buttons, then
 * setSpannableString builds the styled text. Every tap goes to the listener from setClickListener,
 * which must be set before any tap, and the dialog never closes itself.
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

class PrivacyPolicy2Dialog: DialogFragment() {
    private lateinit var mListener: ClickListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_message2, container, false)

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
        fun onUserAgreementClick()
        fun onPrivacyClick()
    }

    fun setClickListener(clickListener: ClickListener) {
        this.mListener = clickListener
    }

    /**
     * Each phrase is found with indexOf in the full content, so only its first occurrence becomes
     * a link. Each phrase must appear in the content: a missing one gives index -1, which setSpan
     * rejects.
     */
    private fun setSpannableString(textView: TextView) {
        val content = getString(R.string.welcome_content2)
        val agreementText = getString(R.string.welcome_content_privacy2)
        val privacyText = getString(R.string.welcome_content_privacy)

        val agreementIndex = content.indexOf(agreementText)
        // The end is exclusive. A 6-character phrase found at index 10 covers indices 10 to 15, so
        // the end is 16.
        val agreementIndexEnd = agreementIndex + agreementText.length

        val ss = SpannableStringBuilder()
        ss.append(content)

        ss.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    mListener.onUserAgreementClick()
                }

                // The parent applies the default link style, then only the underline is turned
                // off.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            },
            agreementIndex,
            agreementIndexEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置前景色
        ss.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.color_theme)),
            agreementIndex,
            agreementIndexEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // This search runs on the same content separately from the agreement phrase, so the two
        // ranges are found independently.
        val privacyIndex = content.indexOf(privacyText)
        val privacyIndexEnd = privacyIndex + privacyText.length

        ss.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    mListener.onPrivacyClick()
                }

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
        // The text is assigned only after all four spans are set, so the view shows the finished
        // text.
        textView.text = ss
        // Without LinkMovementMethod, the TextView would not route taps to the two ClickableSpans.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
