// Stand-in for es.voghdev.pdfviewpager's DownloadFile (library.remote), which the registries don't
// serve: the listener a remote PDF download reports to.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    interface Listener {
        /** The file at url was saved to destinationPath. */
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        /** progress bytes of total (total is -1 when the server does not tell it). */
        void onProgressUpdate(int progress, int total);
    }
}
