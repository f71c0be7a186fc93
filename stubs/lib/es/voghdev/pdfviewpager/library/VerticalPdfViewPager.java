// Stand-in for es.voghdev.pdfviewpager's VerticalPdfViewPager (library), which the registries don't
// serve. A plain renderer stand-in: a vertical pager (one page per screen, snapping) over the pages
// its PDFPagerAdapter gives.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalPdfViewPager extends RecyclerView {

    public VerticalPdfViewPager(Context context) {
        this(context, null);
    }

    public VerticalPdfViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
    }
}
