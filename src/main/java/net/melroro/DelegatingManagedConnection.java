/*
 * Forwards route setup calls to a PoolEntry, while the inherited methods handle I/O on that
 * entry's connection. Each forwarded call first checks that the wrapper is neither closed nor
 * detached, and detach clears the entry before the base class drops the connection.
 */
package net.melroro;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.HttpConnection;
import org.apache.http.HttpHost;
import org.apache.http.params.HttpParams;
import org.apache.http.impl.conn.ConnectionShutdownException;
import org.apache.http.protocol.HttpContext;
import org.apache.http.conn.routing.HttpRoute;

import java.io.IOException;

@Deprecated
public abstract class DelegatingManagedConnection extends AbstractManagedConnection {
	/**
	 * Read once per call into a local, so a concurrent detach cannot null it between the check and
	 * the forwarded call.
	 */
	protected volatile PoolEntry delegate;

	protected DelegatingManagedConnection(
			final ClientConnectionManager manager,
			final PoolEntry from) {
		// from must be non-null; its connection becomes the wrapped connection that the base class
		// guards.
		super(manager, from.connection);
		this.delegate = from;
	}

	/**
	 * Mirrors ensureOpen but checks the pool entry rather than the connection, throwing once
	 * closed or detached.
	 */
	protected void ensureDelegate(final PoolEntry from) {
		if (isClosed() || (from == null)) {
			throw new ConnectionShutdownException();
		}
	}

	@Deprecated
	protected PoolEntry getDelegate() {
		return this.delegate;
	}

	@Override
	public void open(
			final HttpRoute route,
			final HttpContext context,
			final HttpParams params) throws IOException {
		final PoolEntry managedDelegate = getDelegate();
		ensureDelegate(managedDelegate);
		managedDelegate.open(route, context, params);
	}

	@Override
	public void layerProtocol(final HttpContext context, final HttpParams params) throws IOException {
		final PoolEntry managedDelegate = getDelegate();
		ensureDelegate(managedDelegate);
		managedDelegate.layerProtocol(context, params);
	}

	@Override
	public void tunnelTarget(final boolean secure, final HttpParams params) throws IOException {
		final PoolEntry managedDelegate = getDelegate();
		ensureDelegate(managedDelegate);
		managedDelegate.tunnelTarget(secure, params);
	}

	@Override
	public void tunnelProxy(
			final HttpHost target,
			final boolean secure,
			final HttpParams parms) throws IOException {
		final PoolEntry managedDelegate = getDelegate();
		ensureDelegate(managedDelegate);
		managedDelegate.tunnelProxy(target, secure, parms);
	}

	@Override
	public void setState(final Object state) {
		final PoolEntry managedDelegate = getDelegate();
		ensureDelegate(managedDelegate);
		managedDelegate.setState(state);
	}

	@Override
	public HttpRoute getRoute() {
		final PoolEntry managedDelegate = getDelegate();
		ensureDelegate(managedDelegate);
		// Returns null when the entry has no tracker; otherwise the tracker builds the route.
		return (managedDelegate.tracker == null) ? null : managedDelegate.tracker.toRoute();
	}

	/**
	 * Clears the entry first, then lets the base class drop the connection, so both guards fail
	 * from here on.
	 */
	@Override
	protected synchronized void detach() {
		this.delegate = null;
		super.detach();
	}

	/**
	 * Not guarded: it still runs after release, closing the entry and then the connection, and
	 * skips whichever is already detached.
	 */
	@Override
	public void close() throws IOException {
		final PoolEntry managedDelegate = getDelegate();
		if (managedDelegate != null) {
			managedDelegate.shutdownEntry();
		}
		final HttpConnection conn = getWrapped();
		if (conn != null) {
			conn.close();
		}
	}

	/**
	 * Same order as close, but shuts the connection down rather than closing it; abortConnection
	 * calls this.
	 */
	@Override
	public void shutdown() throws IOException {
		final PoolEntry managedDelegate = getDelegate();
		if (managedDelegate != null) {
			managedDelegate.shutdownEntry();
		}
		final HttpConnection conn = getWrapped();
		if (conn != null) {
			conn.shutdown();
		}
	}

}
