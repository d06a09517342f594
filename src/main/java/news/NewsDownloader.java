package news;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the news text on a worker thread, parses it with the given parser and hands the
 * result to the listener on the main thread
 */
public class NewsDownloader {

    /**
     * Receives the downloaded content on the main thread
     */
    public interface NewsDownloadListener {
        /**
         * @param newsContent the parsed content, null when the download or the parse failed
         */
        void onNewsDownloaded(Object newsContent);
    }

    private String address;
    private NewsDownloadListener listener;
    private NewsContentParser parser;

    public NewsDownloader(String address, NewsDownloadListener listener, NewsContentParser parser) {
        this.address = address;
        this.listener = listener;
        this.parser = parser;
    }

    /**
     * Starts the download in the background
     */
    public void start() {
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Object content = null;
                try {
                    content = parser.parse(download());
                } catch (Exception e) {
                    Log.d("HoraDoOnibus", "News download failed: " + e);
                }
                final Object result = content;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onNewsDownloaded(result);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Reads the whole answer of the address as UTF-8 text; an HTTP error status throws
     */
    private String download() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int nread;
            while ((nread = in.read(buf)) != -1) {
                out.write(buf, 0, nread);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
