/*
 * Robolectric tests of DelegatingManagedConnection's lifecycle against a real HTTP echo server on
 * a loopback port. A dynamic proxy stands in for the ClientConnectionManager and records the
 * arguments of each releaseConnection call, so the tests can assert how often the connection was
 * handed back and with which idle time. Each test opens a Conn, a minimal subclass, over a fresh
 * PoolEntry and drives it. assertShutDown then checks that every delegated call throws
 * ConnectionShutdownException once the connection has been released, aborted or detached.
 */
package net.melroro;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.apache.http.*;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.conn.*;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManagedConnectionTest {
    /** A library caller's managed connection: the members the adapters leave to it. */
    static class Conn extends DelegatingManagedConnection {
        Conn(ClientConnectionManager manager, PoolEntry entry) {
            super(manager, entry);
        }
        /**
         * Answered from the adapter's own reusable flag, which the exchange test sets with
         * markReusable before each step.
         */
        public boolean isMarkedReusable() { return isReusable(); }
        public Object getState() { return getDelegate().getState(); }
        public boolean isSecure() { return getWrapped().isSecure(); }
        public String getId() { return null; }
        public void bind(Socket socket) { throw new UnsupportedOperationException(); }
        public Socket getSocket() { return getWrapped().getSocket(); }
        public InetAddress getLocalAddress() { return getWrapped().getLocalAddress(); }
        public int getLocalPort() { return getWrapped().getLocalPort(); }
        public int getSocketTimeout() { return getWrapped().getSocketTimeout(); }
        public HttpConnectionMetrics getMetrics() { return getWrapped().getMetrics(); }
        public Object removeAttribute(String id) { return null; }
    }

    /**
     * A Runnable that may throw checked exceptions, so lambdas over I/O methods can be collected
     * in arrays and run in a loop.
     */
    interface Call {
        void run() throws Exception;
    }

    private HttpServer server;
    private HttpRoute route;
    /**
     * One list per releaseConnection call, holding the connection, the idle time and its unit.
     * JUnit builds a new test instance for each test method, so the list starts empty in every
     * test.
     */
    private final List<List<Object>> released = new ArrayList<>();
    /**
     * Every call on the proxy returns null and is otherwise ignored; only releaseConnection has
     * its arguments recorded.
     */
    private final ClientConnectionManager manager = (ClientConnectionManager) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {ClientConnectionManager.class}, (p, m, args) -> {
                if (m.getName().equals("releaseConnection")) released.add(Arrays.asList(args));
                return null;
            });

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port, and the route below reads the real port back from
        // getAddress. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // An echo handler whose response body is the request body, with Content-Length set to its
        // size, so the exchange test can read "hello" back.
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        route = new HttpRoute(new HttpHost("127.0.0.1", server.getAddress().getPort()));
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private Conn open() throws Exception {
        // Each call builds a fresh PoolEntry whose operator uses the default scheme registry (http
        // on 80, https on 443).
        Conn conn = new Conn(manager, new PoolEntry(new DefaultClientConnectionOperator(SchemeRegistryFactory.createDefault())));
        conn.open(route, new BasicHttpContext(), new BasicHttpParams());
        return conn;
    }

    private static void assertShutDown(Conn conn) throws Exception {
        // One call for each kind of delegated operation: sending, receiving, flushing, socket
        // access, attributes, route and open. Each must throw ConnectionShutdownException.
        Call[] calls = {() -> conn.sendRequestHeader(new BasicHttpEntityEnclosingRequest("GET", "/")),
            () -> conn.receiveResponseHeader(), conn::flush, () -> conn.getRemotePort(), () -> conn.setSocketTimeout(1),
            () -> conn.getAttribute("a"), () -> conn.getRoute(), () -> conn.open(null, null, null)};
        for (Call call : calls) {
            try {
                call.run();
                fail("no ConnectionShutdownException");
            } catch (ConnectionShutdownException expected) {
            }
        }
        // Only called, not checked: after a release the first test expects true, while after an
        // abort or detach the second expects false, so here it must merely not throw.
        conn.isOpen();
        // A shut-down connection must report stale rather than throw.
        assertTrue(conn.isStale());
    }

    @Test
    public void exchangeGoesThroughTheAdapterAndReleasesOnce() throws Exception {
        Conn conn = open();
        assertEquals(route, conn.getRoute());
        BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest("POST", "/echo");
        request.setEntity(new StringEntity("hello"));
        request.setHeader("Content-Length", "5");
        request.setHeader("Host", "127.0.0.1");
        HttpResponse[] response = new HttpResponse[1];
        Call[] steps = {() -> conn.sendRequestHeader(request), () -> conn.sendRequestEntity(request),
            () -> conn.flush(), () -> response[0] = conn.receiveResponseHeader(), () -> conn.receiveResponseEntity(response[0])};
        // markReusable is set before each step so the assert can see which steps clear it. Every
        // step except flush (steps[2]) must leave the connection unmarked; for flush the expected
        // value is false, so the flag must survive.
        for (Call step : steps) {
            conn.markReusable();
            step.run();
            assertEquals(step != steps[2], !conn.isMarkedReusable());
        }
        assertEquals(200, response[0].getStatusLine().getStatusCode());
        assertEquals("hello", EntityUtils.toString(response[0].getEntity()));

        conn.setIdleDuration(30, TimeUnit.SECONDS);
        conn.releaseConnection();
        conn.releaseConnection();
        conn.abortConnection();
        // 30 seconds reaches the manager as 30000 milliseconds. The second release and the abort
        // that follow the first release must not reach the manager, so exactly one entry is
        // recorded.
        assertEquals(List.of(List.of(conn, 30000L, TimeUnit.MILLISECONDS)), released);
        // A release hands the connection back without closing it, so isOpen stays true even though
        // every other call now throws.
        assertTrue(conn.isOpen());
        assertShutDown(conn);
    }

    @Test
    public void abortShutsDownAndDetachCutsEveryCall() throws Exception {
        Conn aborted = open();
        // An abort releases with an idle time of Long.MAX_VALUE milliseconds and leaves isOpen
        // false. The releaseConnection that follows adds no second entry.
        aborted.abortConnection();
        aborted.releaseConnection();
        assertFalse(aborted.isOpen());
        assertEquals(List.of(List.of(aborted, Long.MAX_VALUE, TimeUnit.MILLISECONDS)), released);
        assertShutDown(aborted);

        Conn detached = open();
        // detach cuts the adapter off without calling the manager, so released still holds only
        // the aborted connection's one entry.
        detached.detach();
        assertFalse(detached.isOpen());
        assertShutDown(detached);
        assertEquals(1, released.size());
    }
}
