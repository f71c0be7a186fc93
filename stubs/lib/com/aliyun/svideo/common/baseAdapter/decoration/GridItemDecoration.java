// Stands in for the grid divider of Aliyun's svideo common module
// (com.aliyun.svideo.common.baseAdapter.decoration), which the registries don't serve: coloured
// gaps of horSize px between rows and verSize px between columns of a grid or list, with an
// optional full-width head item at position 0.
package com.aliyun.svideo.common.baseAdapter.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int horSize;
    private final int verSize;
    private final boolean existHead;
    private final boolean showHeadDivider;
    private final boolean lastDivider;

    private GridItemDecoration(Builder b) {
        paint.setColor(ContextCompat.getColor(b.context, b.colorRes));
        horSize = b.horSize;
        verSize = b.verSize;
        existHead = b.existHead;
        showHeadDivider = b.showHeadDivider;
        lastDivider = b.showLastDivider && !b.removeLastDivider;
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager m = parent.getLayoutManager();
        return m instanceof GridLayoutManager ? ((GridLayoutManager) m).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (existHead && position == 0) {
            outRect.set(0, 0, 0, showHeadDivider ? horSize : 0);
            return;
        }
        int span = spanCount(parent);
        int index = existHead ? position - 1 : position;
        int count = state.getItemCount() - (existHead ? 1 : 0);
        int column = index % span;
        boolean lastRow = index / span == (count - 1) / span;
        int left = column * verSize / span;
        int right = verSize - (column + 1) * verSize / span;
        outRect.set(left, 0, right, lastRow && !lastDivider ? 0 : horSize);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Rect gaps = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            getItemOffsets(gaps, child, parent, state);
            if (gaps.bottom > 0) {
                c.drawRect(child.getLeft() - gaps.left, child.getBottom(), child.getRight() + gaps.right,
                        child.getBottom() + gaps.bottom, paint);
            }
            if (gaps.right > 0) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + gaps.right, child.getBottom(), paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int colorRes = android.R.color.transparent;
        private int horSize;
        private int verSize;
        private boolean existHead;
        private boolean showHeadDivider;
        private boolean showLastDivider;
        private boolean removeLastDivider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder color(@ColorRes int color) {
            this.colorRes = color;
            return this;
        }

        /** Height of the gap between rows, in px. */
        public Builder horSize(int px) {
            this.horSize = px;
            return this;
        }

        /** Width of the gap between columns, in px. */
        public Builder verSize(int px) {
            this.verSize = px;
            return this;
        }

        /** Item 0 is a full-width head. */
        public Builder isExistHead(boolean existHead) {
            this.existHead = existHead;
            return this;
        }

        public Builder showHeadDivider(boolean show) {
            this.showHeadDivider = show;
            return this;
        }

        /** A gap under the last row too. */
        public Builder showLastDivider(boolean show) {
            this.showLastDivider = show;
            return this;
        }

        /** No gap under the last row, whatever showLastDivider says. */
        public Builder isRemoveLastDivider(boolean remove) {
            this.removeLastDivider = remove;
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(this);
        }
    }
}
