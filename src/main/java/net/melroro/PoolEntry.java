package net.melroro;

import org.apache.http.HttpHost;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.RouteTracker;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/**
 * One pooled connection: the connection made by a ClientConnectionOperator, and the tracker of the
 * route it has been opened along so far (null until open, and again after shutdownEntry).
 */
@Deprecated
public class PoolEntry {
	protected final ClientConnectionOperator operator;
	protected final OperatedClientConnection connection;
	/**
	 * Volatile, and read once into a local wherever it is used, so one call never sees two
	 * different trackers.
	 */
	protected volatile RouteTracker tracker;
	protected volatile Object state;

	public PoolEntry(final ClientConnectionOperator operator) {
		this.operator = operator;
		// The connection is made once per entry and reused on every open, since the field is
		// final.
		this.connection = operator.createConnection();
	}

	public Object getState() {
		return this.state;
	}

	public void setState(final Object state) {
		this.state = state;
	}

	/**
	 * Connects to the route's first proxy, or to the target when there is none.
	 */
	public void open(final HttpRoute route, final HttpContext context, final HttpParams params) throws IOException {
		// A tracker that exists but is not connected, as after a failed open, may be opened again.
		if (this.tracker != null && this.tracker.isConnected()) {
			throw new IllegalStateException("Connection already open");
		}
		final RouteTracker opening = new RouteTracker(route);
		// Set before connecting, so if openConnection throws, the tracker stays unconnected and
		// open can be retried.
		this.tracker = opening;
		final HttpHost proxy = route.getProxyHost();
		// With a proxy, only the proxy is reached here. tunnelTarget records the hop to the target
		// afterwards.
		this.operator.openConnection(this.connection, (proxy != null) ? proxy : route.getTargetHost(),
				route.getLocalAddress(), context, params);
		if (proxy == null) {
			opening.connectTarget(this.connection.isSecure());
		} else {
			opening.connectProxy(proxy, this.connection.isSecure());
		}
	}

	public void tunnelTarget(final boolean secure, final HttpParams params) throws IOException {
		final RouteTracker opened = openTracker();
		// The tunnel ends at the target host. The connection is told whether the link is now
		// secure.
		this.connection.update(null, opened.getTargetHost(), secure, params);
		opened.tunnelTarget(secure);
	}

	public void tunnelProxy(final HttpHost next, final boolean secure, final HttpParams params) throws IOException {
		final RouteTracker opened = openTracker();
		this.connection.update(null, next, secure, params);
		opened.tunnelProxy(next, secure);
	}

	/**
	 * Lays a protocol (TLS, say) over the connection, towards the target host.
	 */
	public void layerProtocol(final HttpContext context, final HttpParams params) throws IOException {
		final RouteTracker opened = openTracker();
		this.operator.updateSecureConnection(this.connection, opened.getTargetHost(), context, params);
		// Records the security the connection reports after layering, not a requested flag.
		opened.layerProtocol(this.connection.isSecure());
	}

	/**
	 * Forgets the route and the state; the connection itself is closed by its owner.
	 */
	public void shutdownEntry() {
		this.tracker = null;
		this.state = null;
	}

	private RouteTracker openTracker() {
		// One read of the volatile field, so the check and the return see the same tracker.
		final RouteTracker current = this.tracker;
		if (current == null || !current.isConnected()) {
			throw new IllegalStateException("Connection not open");
		}
		return current;
	}
}
