/*
 * Tests the downloader behind CoreActivity and DownloadManager against a local HttpServer. The
 * server sends a fixed body for each path, can hold a transfer halfway on a per-path latch, and
 * records each request's path, cookie and credentials. Each test starts the game with the
 * downloader define and requests files into the cache directory. It then polls, pumping the
 * engine, until the downloads finish, and checks the files, the reported status lines and the
 * recorded hits. A fresh success is reported as 200,100,1,url, and the third field drops to 0 once
 * the list has been read.
 */
package com.zenvira.library;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvira.game.Game;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.cocos2dx.lib.ShadowCoreActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Filled with i cast to a byte, so the pattern repeats every 256 bytes and a misplaced half
     * shows up in the byte comparison.
     */
    private static final byte[] BODY = new byte[10000];
    /**
     * Latch per path: the server sends the first half of the body, then waits on the latch before
     * sending the rest, so a test can watch a download in progress.
     */
    private final Map<String, CountDownLatch> gates = new ConcurrentHashMap<>();
    /** One line per request: path, Cookie header, Authorization header. */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private File dir;
    private Game game;

    @Before
    public void start() throws IOException {
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) i;
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool serves several requests at once, which the two-at-a-time test needs.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        game = Engine.start("downloader").get();
        // The downloader is initialised through initApp, in addition to being named in the start
        // defines.
        CoreActivity.initApp("downloader");
        dir = game.getCacheDir();
    }

    @After
    public void stop() {
        // Releases every latch so no server thread stays blocked while the server stops.
        gates.values().forEach(CountDownLatch::countDown);
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), auth = ex.getRequestHeaders().getFirst("Authorization");
        hits.add(path + " " + ex.getRequestHeaders().getFirst("Cookie") + " " + auth);
        // /img gets a 40x30 PNG, /empty gets zero bytes, and every other path gets BODY.
        byte[] body = path.equals("/img") ? png() : path.equals("/empty") ? new byte[0] : BODY;
        int code = path.equals("/missing") ? 404 : 200;
        // A path ending in auth needs Basic credentials for u:pw; anything else gets 401 with a
        // realm named after the path.
        if (path.endsWith("auth") && !("Basic " + b64("u:pw")).equals(auth)) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + path + "\"");
            code = 401;
        }
        if (path.equals("/set")) ex.getResponseHeaders().add("Set-Cookie", "id=1");
        // Redirects to the same server under the host name localhost, so the client sees a
        // different host.
        if (path.equals("/away")) { // redirects to the same server under another host name
            ex.getResponseHeaders().add("Location", base.replace("127.0.0.1", "localhost") + "/away/auth");
            code = 302;
        }
        // A length of -1 means no body, so the /empty path returns 200 with nothing to read.
        ex.sendResponseHeaders(code, code == 200 && body.length > 0 ? body.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            if (code != 200) return;
            // Sends half, flushes it so the client can write it to disk, waits up to 20 seconds on
            // the path's latch, then sends the rest.
            out.write(body, 0, body.length / 2);
            out.flush();
            CountDownLatch gate = gates.get(path);
            if (gate != null) gate.await(20, TimeUnit.SECONDS);
            out.write(body, body.length / 2, body.length - body.length / 2);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Polls up to 500 times at 20 ms each, about 10 seconds, running pending engine work each
     * time, then fails if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Engine.idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Requests one file, waits until no download runs, and returns the whole status list.
     */
    private String fetch(String url, String name) throws InterruptedException {
        CoreActivity.requestDownload(url, new File(dir, name).getPath());
        waitFor(() -> !CoreActivity.isDownloading());
        return CoreActivity.getDownloads();
    }

    @Test
    public void downloadWritesThroughTempFileAndReportsItOnce() throws Exception {
        String url = base + "/file";
        File file = new File(dir, "a.bin"), temp = new File(dir, "a.bin.temp");
        gates.put("/file", new CountDownLatch(1));
        CoreActivity.requestDownload(url, file.getPath());
        // The body is being written to name.temp, which holds exactly the first 5000 bytes, while
        // the final file does not exist yet.
        waitFor(() -> temp.length() == BODY.length / 2);
        assertTrue(CoreActivity.isDownloading());
        assertFalse(file.exists());
        gates.get("/file").countDown();
        waitFor(() -> !CoreActivity.isDownloading());
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertFalse(temp.exists());
        // The updated flag stays set until the list is read; reading the list reports 1 in the
        // third field and clears the flag.
        assertTrue(CoreActivity.isDownloadUpdated());
        assertTrue(CoreActivity.isDownloadUpdated());
        assertEquals("200,100,1," + url + "\n", CoreActivity.getDownloads());
        assertFalse(CoreActivity.isDownloadUpdated());
        // Asking again for a finished URL reports it with 0 and makes no new request, so the hit
        // count stays 1.
        assertEquals("200,100,0," + url + "\n", fetch(url, "a.bin"));
        assertEquals(1, hits.size());
    }

    @Test
    public void httpErrorCredentialsOnceWithPortAndCookies() throws Exception {
        String missing = base + "/missing", bad = base.replace("//", "//u:bad@") + "/bad/auth";
        String ok = base.replace("//", "//u:pw@") + "/ok/auth";
        // A 404 is reported as 404,1,1, and neither the file nor its temp file is left behind.
        assertEquals("404,1,1," + missing + "\n", fetch(missing, "m.bin"));
        assertTrue(fetch(bad, "b.bin").endsWith("401,1,1," + bad + "\n"));
        assertFalse(new File(dir, "m.bin").exists() || new File(dir, "m.bin.temp").exists());
        // The wrong credentials are sent only after the 401 challenge, and only once; there is no
        // further retry.
        assertEquals(List.of("/bad/auth null null", "/bad/auth null Basic " + b64("u:bad")), hits.subList(1, 3));
        assertTrue(fetch(ok, "ok.bin").contains("200,100,1," + ok + "\n")); // only the right credentials get 200
        // The redirect goes to localhost, and the request there carries no Authorization header,
        // so credentials given for one host are not sent to another.
        String away = base.replace("//", "//u:pw@") + "/away"; // the other host asks: not told
        assertTrue(fetch(away, "away.bin").endsWith("401,1,1," + away + "\n"));
        assertEquals("/away/auth null null", hits.get(hits.size() - 1));

        // The cookie set by /set is sent with the next request to the same host, and it is gone
        // after cleanupCookies.
        hits.clear();
        fetch(base + "/set", "s1");
        fetch(base + "/again", "s2");
        CoreActivity.cleanupCookies();
        fetch(base + "/after", "s3");
        assertEquals(List.of("/set null null", "/again id=1 null", "/after null null"), hits);
    }

    @Test
    public void twoRunAtOnceAndResetCancelsARunningOne() throws Exception {
        // Three downloads are requested, and each is held halfway by its own latch.
        for (String p : new String[] {"/1", "/2", "/3"}) {
            gates.put(p, new CountDownLatch(1));
            CoreActivity.requestDownload(base + p, new File(dir, p.substring(1)).getPath());
        }
        waitFor(() -> new File(dir, "1.temp").length() > 0 && new File(dir, "2.temp").length() > 0);
        // Gives the third download time to start, if it were going to, before the hits are
        // counted.
        Thread.sleep(200);
        Engine.idle();
        // Only two requests reach the server; the third waits in the list as 0,0,0.
        assertEquals(2, hits.size());
        assertTrue(CoreActivity.getDownloads().endsWith("0,0,0," + base + "/3\n"));
        // Resetting the first download drops it from the list at once.
        CoreActivity.resetDownload(base + "/1");
        assertFalse(CoreActivity.getDownloads().contains(base + "/1"));
        // Releasing the first transfer frees a slot, so the third request starts; neither file nor
        // temp file of the reset download remains.
        gates.get("/1").countDown();
        waitFor(() -> hits.size() == 3);
        assertFalse(new File(dir, "1").exists() || new File(dir, "1.temp").exists());
        gates.values().forEach(CountDownLatch::countDown);
        waitFor(() -> !CoreActivity.isDownloading());
        // Only the second and third downloads are listed, both finished.
        assertEquals("200,100,1," + base + "/2\n200,100,1," + base + "/3\n", CoreActivity.getDownloads());
    }

    @Test
    public void imageSavesPhotoAndSquareThumbnailThenTellsTheEngine() throws Exception {
        // As the game-services photo fetch does: its own DownloadManager over the activity.
        DownloadManager photos = new DownloadManager(game);
        File photo = new File(dir, "p.png"), thumb = new File(dir, "t.png"), none = new File(dir, "n.png");
        // Saves the image, writes a thumbnail with a side of 16, and sends the named event to the
        // engine when done.
        photos.requestImage(base + "/img", photo.getPath(), thumb.getPath(), 16, "Photo::done");
        photos.requestImage(base + "/empty", none.getPath(), new File(dir, "nt.png").getPath(), 16, "Photo::none");
        waitFor(() -> !photos.isDownloading());
        // The empty response is reported as 1,1,1 and writes no photo.
        assertEquals("200,100,1," + base + "/img\n1,1,1," + base + "/empty\n", photos.getDownloads());
        BufferedImage saved = ImageIO.read(photo), small = ImageIO.read(thumb);
        // The photo keeps its 40x30 size, while the thumbnail is a 16x16 square.
        assertEquals("40x30 16x16", saved.getWidth() + "x" + saved.getHeight() + " " + small.getWidth() + "x" + small.getHeight());
        assertFalse(none.exists());
        // Only the successful image sends its event; the empty one sends nothing.
        assertEquals(List.of("dispatchCustomEvent Photo::done"), ShadowCoreActivity.events);
    }
}
