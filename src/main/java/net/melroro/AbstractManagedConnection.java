/*
 * Adapts a pooled OperatedClientConnection into a ManagedClientConnection whose lifetime the pool
 * manager controls. Each I/O call reads the volatile wrapped field once, checks it with ensureOpen
 * and forwards to the underlying connection, and sending or receiving clears the reusable flag.
 * abortConnection and releaseConnection share one lock and one closed flag, so whichever runs
 * first hands the connection back to the manager with the idle time set by setIdleDuration.
 * Subclasses call detach to drop the underlying connection, after which guarded calls throw.
 */
package net.melroro;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.HttpConnection;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.impl.conn.ConnectionShutdownException;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Wraps an OperatedClientConnection handed out by a ClientConnectionManager. After release, abort or detach,
 * every method that calls ensureOpen throws ConnectionShutdownException. isOpen and isStale never
 * throw.
 */
@Deprecated
public abstract class AbstractManagedConnection implements ManagedClientConnection, HttpContext {
	protected AbstractManagedConnection(
			final ClientConnectionManager mgr,
			final OperatedClientConnection conn) {
		super();
		this.manager = mgr;
		this.wrapped = conn;
		this.markedReusable = false;
		this.closed = false;
		this.idleDeadline = Long.MAX_VALUE;
	}

	private final ClientConnectionManager manager;

	protected ClientConnectionManager getManager() {
		return this.manager;
	}

	protected OperatedClientConnection getWrapped() {
		return this.wrapped;
	}

	private volatile OperatedClientConnection wrapped;

	/**
	 * Only markReusable sets this and each send or receive clears it, so it is true at release
	 * only if markReusable ran after the last exchange.
	 */
	private volatile boolean markedReusable;
	private volatile boolean closed;
	/**
	 * Holds a duration in milliseconds, not a point in time; it is passed as-is to
	 * manager.releaseConnection with TimeUnit.MILLISECONDS, and stays Long.MAX_VALUE if never set.
	 */
	private volatile long idleDeadline;

	public boolean isReusable() {
		return this.markedReusable;
	}

	@Override
	public void unmarkReusable() {
		this.markedReusable = false;
	}

	@Override
	public void markReusable() {
		this.markedReusable = true;
	}

	protected boolean isClosed() {
		return this.closed;
	}

	@Override
	public void setIdleDuration(final long duration, final TimeUnit timeunit) {
		// Converts to milliseconds, e.g. 30 SECONDS becomes 30000; zero or a negative duration
		// stores -1.
		if (duration > 0) {
			this.idleDeadline = timeunit.toMillis(duration);
		} else {
			this.idleDeadline = -1;
		}
	}

	/**
	 * Takes the caller's already-read connection so the check and the later use see the same
	 * reference even if detach runs in between.
	 */
	protected final void ensureOpen(final OperatedClientConnection conn) throws ConnectionShutdownException {
		if (isClosed() || (conn == null)) {
			throw new ConnectionShutdownException();
		}
	}

	@Override
	public void setAttribute(
			final String name,
			final Object param) {
		// A wrapped connection that is not an HttpContext makes this a silent no-op, and
		// getAttribute then returns null.
		final OperatedClientConnection conn = getWrapped();
		ensureOpen(conn);
		if (conn instanceof HttpContext) {
			((HttpContext) conn).setAttribute(name, param);
		}
	}

	@Override
	public Object getAttribute(final String id) {
		final OperatedClientConnection conn = getWrapped();
		ensureOpen(conn);
		if (conn instanceof HttpContext) {
			return ((HttpContext) conn).getAttribute(id);
		}
		return null;
	}

	@Override
	public InetAddress getRemoteAddress() {
		final OperatedClientConnection conn = getWrapped();
		ensureOpen(conn);
		return conn.getRemoteAddress();
	}

	@Override
	public HttpResponse receiveResponseHeader() throws HttpException, IOException {
		final OperatedClientConnection conn = getWrapped();
		ensureOpen(conn);
		// The flag is cleared before the call, so an exception mid-exchange leaves the connection
		// not reusable.
		unmarkReusable();
		return conn.receiveResponseHeader();
	}

	@Override
	public void sendRequestEntity(final HttpEntityEnclosingRequest request) throws HttpException, IOException {
		final OperatedClientConnection conn = getWrapped();
		ensureOpen(conn);
		unmarkReusable();
		conn.sendRequestEntity(request);
	}

	@Override
	public void receiveResponseEntity(final HttpResponse response) throws HttpException, IOException {
		final OperatedClientConnection conn = getWrapped();
		ensureOpen(conn);
		unmarkReusable();
		conn.receiveResponseEntity(response);
	}

	@Override
	public void sendRequestHeader(final HttpRequest request) throws HttpException, IOException {
		final OperatedClientConnection conn = getWrapped();
		ensureOpen(conn);
		unmarkReusable();
		conn.sendRequestHeader(request);
	}

	@Override
	public boolean isOpen() {
		final HttpConnection conn = getWrapped();
		// Unlike the guarded methods, returns false instead of throwing once detached; after
		// release but before detach it still reports the underlying state.
		return (conn != null) ? conn.isOpen() : false;
	}

	@Override
	public boolean isStale() {
		// A closed or detached wrapper counts as stale without asking the connection.
		if (isClosed()) {
			return true;
		}
		final HttpConnection conn = getWrapped();
		return (conn != null) ? conn.isStale() : true;
	}

	@Override
	public void flush() throws IOException {
		final OperatedClientConnection conn = getWrapped();
		ensureOpen(conn);
		conn.flush();
	}

	@Override
	public boolean isResponseAvailable(final int timeout) throws IOException {
		final OperatedClientConnection conn = getWrapped();
		ensureOpen(conn);
		return conn.isResponseAvailable(timeout);
	}

	@Override
	public int getRemotePort() {
		final OperatedClientConnection conn = getWrapped();
		ensureOpen(conn);
		return conn.getRemotePort();
	}

	@Override
	public void setSocketTimeout(final int timeout) {
		final OperatedClientConnection conn = getWrapped();
		ensureOpen(conn);
		conn.setSocketTimeout(timeout);
	}

	@Override
	public SSLSession getSSLSession() {
		final OperatedClientConnection conn = getWrapped();
		ensureOpen(conn);

		// A closed underlying connection yields null instead of a session, and so does a plain,
		// non-TLS socket.
		if (!isOpen()) {
			return null;
		}
		SSLSession result = null;
		final Socket sock = conn.getSocket();
		if (sock instanceof SSLSocket) {
			result = ((SSLSocket) sock).getSession();
		}
		return result;
	}

	@Override
	public void abortConnection() {
		synchronized (this) {
			// Check-and-set under the lock, so abort and release together call manager.releaseConnection
			// only once.
			if (this.closed) {
				return;
			}
			this.closed = true;
			// The connection is marked not reusable and shut down before the manager gets it; an
			// IOException from shutdown is dropped so the release still happens.
			unmarkReusable();
			try {
				shutdown();
			} catch (final IOException ignore) {
			}
			this.manager.releaseConnection(this, this.idleDeadline, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void releaseConnection() {
		synchronized (this) {
			if (this.closed) {
				return;
			}
			this.closed = true;
			// Unlike abort, this neither shuts down nor clears the reusable flag, so the
			// connection goes back in whatever state the exchange left it.
			this.manager.releaseConnection(this, this.idleDeadline, TimeUnit.MILLISECONDS);
		}
	}

	protected synchronized void detach() {
		// After this every ensureOpen call throws and the idle time falls back to Long.MAX_VALUE;
		// synchronized so it does not interleave with abort or release.
		this.wrapped = null;
		this.idleDeadline = Long.MAX_VALUE;
	}

}
