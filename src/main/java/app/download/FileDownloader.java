/*
 * Downloads one API resource over HTTP and stores the body as an app-private file, reporting the
 * outcome to a listener. run appends path to the base URL from resources. On a 2xx response it
 * writes the text to a file named by path with its slashes removed, the same name ResourceCache
 * reads from. Non-2xx codes and IOExceptions both end in onDownloaded(path, false).
 */
package app.download;

import android.content.Context;
import android.net.Uri;

import app.analytics.LoggerProvider;
import app.util.IoUtils;

import com.telravan.soriabus.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader implements Runnable {

    private final Context context;
    private final LoggerProvider.Logger logger;
     private final String path;
    private final DownloadListener listener;
    private final String baseUrl;

    public interface DownloadListener {
        /**
         * Called on the thread that runs this Runnable, with the same path string the downloader
         * was built with.
         */
        void onDownloaded(String path, boolean isSuccess);
    }

    public FileDownloader(Context context, String path, DownloadListener listener) {
        this.context = context;
        this.logger = LoggerProvider.getLogger(context);
        this.path = path;
         this.listener = listener;
        this.baseUrl = context.getString(R.string.api_url_base);
    }

    @Override
    public void run() {

        Uri uri;

        // appendEncodedPath adds path to the base URL without escaping it.
        uri = Uri.parse(baseUrl).buildUpon().appendEncodedPath(path).build();

        String response;
        try {
            URL url = new URL(uri.toString());

            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Authorization", "YOUR_API_KEY");
            connection.connect();

            // Only codes 200–299 count as success. Any other code returns before the file is
            // opened, so a previously stored copy stays as it was.
            if (connection.getResponseCode() >= 300 || connection.getResponseCode() < 200) {
                logger.logEvent("Errors", "FileStoreDownloader_ServerErrorCode_" + connection.getResponseCode());
                listener.onDownloaded(path, false);
                return;
            }

            response = IoUtils.readLines(connection.getInputStream());


            String toPathFile = path.replace("/", "");
            // MODE_PRIVATE replaces any existing file of that name rather than appending to it.
            FileOutputStream outputStream = context.openFileOutput(toPathFile, Context.MODE_PRIVATE);

            // Closed even if writing throws; the catch then reports failure instead.
            try (Writer writer = new OutputStreamWriter(outputStream)) {
                writer.write(response);
            }
            listener.onDownloaded(path, true);
        }catch (IOException ex) {
            logger.logError("FileStoreDownloader", ex);
            listener.onDownloaded(path, false);
        }
    }
}
