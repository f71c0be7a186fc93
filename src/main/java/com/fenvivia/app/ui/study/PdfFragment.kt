/*
 * Shows a course PDF, either the handout or the homework, depending on the type argument. Once the
 * fragment is lazily loaded, it asks PdfViewModel for the course data, using the id from its
 * arguments. When that data is observed, it picks the matching URL and hands it to
 * RemotePDFViewPager, with this fragment as the download listener. On success, the local file is
 * shown through a PDFPagerAdapter on the vertical pager. Failures go to ThrowableDispose, and the
 * adapter is closed when the fragment is destroyed.
 */
package com.fenvivia.app.ui.study

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.seldato.common.base.BaseLazyFragment
import com.fenvivia.app.R
import com.fenvivia.app.bean.study.HandoutBean
import com.fenvivia.app.network.ThrowableDispose
import com.fenvivia.app.ui.study.videmodel.PdfViewModel
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.VerticalPdfViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile

/**
 * pdf fragment
 */
class PdfFragment : BaseLazyFragment(), DownloadFile.Listener {

    /**
     * Set only by onSuccess, so it stays null if no download finished, and onDestroy then has
     * nothing to close.
     */
    private var mAdapter: PDFPagerAdapter? = null

    private val mViewModel: PdfViewModel by lazy {
        createViewModel(PdfViewModel::class)
    }

    companion object {
        //讲义
        const val TYPE_HANDOUT = 1
        //作业
        const val TYPE_HOMEWORK = 2

        /**
         * Stores the type and id under the keys that lazyLoad reads. A type other than
         * TYPE_HANDOUT or TYPE_HOMEWORK matches neither branch of the observer, so nothing is
         * shown.
         */
        fun newInstance(type: Int, id: String): PdfFragment {
            return PdfFragment().apply {
                arguments = Bundle().apply {
                    putInt("bundle_type", type)
                    putString("bundle_id", id)
                }
            }
        }
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_pdf
    }

    override fun lazyLoad() {
        // Without an id the request is never made.
        arguments?.also { bundle ->
            bundle.getString("bundle_id")?.let {
                mViewModel.getCoursePdf(it)
            }
        }
        // A null bean, or an empty URL for the chosen type, leaves the pager empty.
        mViewModel.handoutBean.observe(this, Observer<HandoutBean?> {
            it?.also {
                arguments?.also { bundle ->
                    if (bundle.getInt("bundle_type") == TYPE_HANDOUT) {
                        //讲义
                        if (!TextUtils.isEmpty(it.lectureNotes)) {
                            RemotePDFViewPager(context, it.lectureNotes, this)
                        }
                    } else if (bundle.getInt("bundle_type") == TYPE_HOMEWORK) {
                        //作业
                        if (!TextUtils.isEmpty(it.homework)) {
                            RemotePDFViewPager(context, it.homework, this)
                        }
                    }
                }
            }
        })
    }

    override fun onSuccess(url: String?, destinationPath: String?) {
        // destinationPath is the local copy of the downloaded file. A download that ends after
        // the view is gone has no pager to show it in.
        val pager = view?.findViewById<VerticalPdfViewPager>(R.id.verticalPdfViewPager) ?: return
        mAdapter = PDFPagerAdapter(context, destinationPath)
        pager.adapter = mAdapter
    }

    override fun onFailure(e: Exception) {
        ThrowableDispose.requestFailed(e)
    }

    override fun onProgressUpdate(progress: Int, total: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.close()
    }

}
