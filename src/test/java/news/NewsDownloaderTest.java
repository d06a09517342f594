/*
 * Checks the news download against a real HTTP server on loopback. serve starts a server whose
 * /news path answers with a fixed status and body. download runs a NewsDownloader on that address
 * and pumps the main looper until the callback fires. The tests then check the parsed content, the
 * stored copy the shared utilities return, and the null result on failure. The server lives in a
 * field so stop can shut it down after each test.
 */
package news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.synetix.onibus.campinas.model.news.NewsContent;
import com.synetix.onibus.campinas.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class NewsDownloaderTest {

    /**
     * Holds one item whose source key matches a config colour entry; the fields t, s and l come
     * back as title, source and link.
     */
    static final String JSON = "{\"config\":{\"EMDEC\":\"#ff0000\"},\"items\":[{\"t\":\"Linha nova\",\"s\":\"EMDEC\",\"ts\":1000,\"l\":\"https://example.org/1\"}]}";

    private HttpServer server;
    /**
     * result and called are written by the callback and read by the polling loop in download.
     */
    private Object result;
    private boolean called;

    private String serve(final int status, final String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the address is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/news", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // The content length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/news";
    }

    private void download(String address, Context context) throws Exception {
        // Reset first, so a callback left over from an earlier download cannot satisfy the wait.
        called = false;
        new NewsDownloader(address, content -> { called = true; result = content; }, new NewsContentParser(context)).start();
        // Polls up to 200 times at 25 ms, about five seconds, idling the main looper each time so
        // a callback delivered through it can run; the assertion below fails if none came.
        for (int i = 0; i < 200 && !called; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(called);
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void downloadIsParsedStoredAndRestored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        download(serve(200, JSON), context);
        NewsContent content = (NewsContent) result;
        assertEquals("Linha nova", content.getItems().get(0).getTitle());
        assertEquals("https://example.org/1", content.getItems().get(0).getLink());
        assertEquals("#ff0000", content.getConfig().get("EMDEC"));
        // The data carries no timeStamp, so the value must be the download time, bounded by the
        // clock readings before and after.
        assertTrue(content.getTimeStamp() >= before && content.getTimeStamp() <= System.currentTimeMillis());

        // The stored copy keeps the download time; restoring does not stamp it again.
        Thread.sleep(5);
        NewsContent restored = Utils.getInstance().getNews(context);
        assertEquals(content.getTimeStamp(), restored.getTimeStamp());
        assertEquals("EMDEC", restored.getItems().get(0).getSource());
    }

    @Test
    public void failedDownloadOrBadTextGivesNullAndKeepsStoredNews() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds stored news with timeStamp 5, so the final check can tell this seed apart from
        // anything a failed download might write.
        Utils.getInstance().saveNews(context, JSON.replace("{\"config\"", "{\"timeStamp\":5,\"config\""));
        download(serve(500, JSON), context);
        assertNull(result);
        // Stopped before serve replaces the field, so the first server is not left running.
        server.stop(0);
        download(serve(200, "not json {"), context);
        assertNull(result);
        NewsContentParser parser = new NewsContentParser(context);
        // The parser gives null for empty text, null, a top-level array, and an items value that
        // is not a list.
        assertNull(parser.parse(""));
        assertNull(parser.parse(null));
        assertNull(parser.parse("[1, 2]"));
        assertNull(parser.parse("{\"items\":5}"));
        assertEquals(5, Utils.getInstance().getNews(context).getTimeStamp());
    }
}
