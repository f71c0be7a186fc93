// Stand-in for es.voghdev.pdfviewpager's RemotePDFViewPager (library), which the registries don't
// serve. A small working replacement of its download, the only part the app uses: constructing it
// fetches the URL into the app's cache on a background thread, then reports on the main thread:
// onSuccess with the local path, or onFailure. The pages are shown by VerticalPdfViewPager with a
// PDFPagerAdapter, so this is no view here.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;

public class RemotePDFViewPager {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public RemotePDFViewPager(Context context, final String url, final DownloadFile.Listener listener) {
        if (context == null) {
            listener.onFailure(new IllegalStateException("no context"));
            return;
        }
        final File dir = context.getApplicationContext().getCacheDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = download(url, dir, listener);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(url, file.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        }, "pdf-download").start();
    }

    private File download(String url, File dir, final DownloadFile.Listener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            final int total = connection.getContentLength();
            File file = new File(dir, "pdf_" + Integer.toHexString(url.hashCode()) + ".pdf");
            File part = new File(dir, file.getName() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                int done = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    final int progress = done;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgressUpdate(progress, total);
                        }
                    });
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot save " + file);
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }
}
