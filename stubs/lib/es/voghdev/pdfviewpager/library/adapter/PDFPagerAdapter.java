// Stand-in for es.voghdev.pdfviewpager's PDFPagerAdapter (library.adapter), which the registries
// don't serve. A plain renderer stand-in: one page per page of the PDF file, counted from its
// "/Type /Page" objects; the pages are blank (not drawn), each labelled with its number.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFPagerAdapter extends RecyclerView.Adapter<PDFPagerAdapter.PageHolder> {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private int mPageCount;

    public PDFPagerAdapter(Context context, String pdfPath) {
        mPageCount = countPages(pdfPath);
    }

    private static int countPages(String pdfPath) {
        if (pdfPath == null) {
            return 0;
        }
        try {
            String text = new String(Files.readAllBytes(new File(pdfPath).toPath()), StandardCharsets.ISO_8859_1);
            Matcher matcher = PAGE.matcher(text);
            int count = 0;
            while (matcher.find()) {
                count++;
            }
            return count;
        } catch (IOException e) {
            return 0;
        }
    }

    /** Releases the opened file: no pages are shown after it. */
    public void close() {
        mPageCount = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPageCount;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView page = new TextView(parent.getContext());
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        page.setBackgroundColor(Color.WHITE);
        page.setTextColor(Color.GRAY);
        page.setGravity(Gravity.CENTER);
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        ((TextView) holder.itemView).setText((position + 1) + " / " + mPageCount);
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        public PageHolder(TextView itemView) {
            super(itemView);
        }
    }
}
