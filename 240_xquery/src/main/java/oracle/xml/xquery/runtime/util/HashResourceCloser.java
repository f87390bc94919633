/*
 * Tracks resources and synchronizations to be closed later, grouped in a stack of scopes held in
 * two parallel deques of deques that are pushed, polled and cleared together. open() resets both
 * stacks and pushes a root scope, and beginScope/endScope push and pop further scopes. The
 * register, deregister, close and lookup methods act on either the newest (CURRENT) or oldest
 * (ROOT) scope. Ending a scope runs its synchronizations, then closes its resources, newest first;
 * close() marks the instance closed and drains every remaining resource, and failures while
 * closing become warnings rather than exceptions.
 */
package oracle.xml.xquery.runtime.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;

import oracle.xml.xquery.exceptions.XQueryDynamicWarning;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.exceptions.XQueryWarningListener;

/**
 * The default {@link ResourceCloser} implementation
 *
 * <P>
 * Resources and synchronizations are kept in a stack of scopes; the
 * current scope is the most recently begun one, the root scope the oldest.
 */
public final class HashResourceCloser
		implements ResourceCloser {

	private final XQueryWarningListener m_warningListener;

	/**
	 * Head is the CURRENT scope and tail the ROOT scope; inside one scope, push puts the newest
	 * resource at the head, so draining with poll closes resources in reverse registration order.
	 */
	private final Deque<Deque<CloseableResource>> m_resources;

	/**
	 * Parallel to m_resources, with the same depth and the same head and tail meaning.
	 */
	private final Deque<Deque<QuerySynchronization>> m_synchronizations;

	/**
	 * Internal flag indicating whether this {@code HashResourceCloser} is
	 * currently closed
	 *
	 * <P>
	 * A new instance starts closed until {@link #open()} is called.
	 */
	private volatile boolean m_closed;

	public HashResourceCloser() {
		// With no listener, failures while closing are dropped by warning().
		this(null);
	}

	public HashResourceCloser(
			XQueryWarningListener warningListener) {

		super();

		m_warningListener = warningListener;

		m_resources = new ArrayDeque<Deque<CloseableResource>>();

		m_synchronizations = new ArrayDeque<Deque<QuerySynchronization>>();

		m_closed = true;
	}

	@Override
	public void open() {

		open(false);
	}

	@Override
	public synchronized void open(
			boolean scoped) {

		// Only a closed instance may be opened; a second open() without a close() in between
		// throws.
		if (!isClosed())
			throw new IllegalStateException("Already open");

		m_closed = false;

		{
			// Discards deques left from the previous open period, including the synchronization
			// scopes, which close() does not drain.
			m_resources.clear();
			m_synchronizations.clear();
		}

		// Every open period has a root scope; with scoped=true a scope is begun on top of it,
		// which close(true) ends.
		beginScopeInternal();
		if (scoped)
			beginScopeInternal();
	}

	@Override
	public synchronized void beginScope()
			throws XQuerySystemException {

		// Unlike endScope, beginning a scope requires the open state.
		if (isClosed())
			throw closedException();

		beginScopeInternal();
	}

	private void beginScopeInternal() {

		m_resources.push(new ArrayDeque<CloseableResource>());

		m_synchronizations.push(new ArrayDeque<QuerySynchronization>());
	}

	/**
	 * Pops the CURRENT scope from both stacks; poll returns null when no scope is left, and the
	 * drain methods treat null as a no-op, so extra endScope calls do nothing.
	 */
	private void endScopeInternal() {

		// WARNING -- The order here matters!
		// Synchronizations of the scope are closed before its resources

		drainAndCloseSynchronizations(m_synchronizations.poll());

		drainAndCloseResources(m_resources.poll());
	}

	@Override
	public synchronized void endScope() {

		// Note that this does not do isClosed() checks,
		// so a scope can still be ended after close()

		endScopeInternal();
	}

	@Override
	public void close() {

		close(false);
	}

	/**
	 * After the closed flag is set, each remaining resource deque is drained from head to tail, so
	 * resources of the newest scope close first and each scope closes newest first; the emptied
	 * deques stay on the stack until the next open().
	 */
	@Override
	public synchronized void close(
			boolean scoped) {

		// The scope is ended before the closed check so that
		// beginScope() and endScope() calls stay balanced

		if (scoped)
			// Always perform balanced calls to beginScope/endScope
			endScopeInternal();

		// On an already closed instance, a scoped close still ends the scope above, and nothing
		// else happens.
		if (isClosed()) {
			// Already closed, do not repeat the close operations
			return;
		}

		// Mark the HashResourceCloser as closed

		m_closed = true;

		// Close all remaining resources

		for (Deque<CloseableResource> resources : m_resources)
			drainAndCloseResources(resources);
	}

	@Override
	public boolean isClosed() {
		// Read without the lock; the volatile field makes the latest value visible to other
		// threads.
		return m_closed;
	}

	@Override
	public void registerResource(
			CloseableResource resource)
			throws XQuerySystemException {

		registerResource(resource, Scope.CURRENT);
	}

	@Override
	public synchronized void registerResource(
			CloseableResource resource,
			Scope scope)
			throws XQuerySystemException {

		// A resource offered to a closed instance is closed at once, with failures turned into
		// warnings, before CLOSED is thrown, so the caller does not have to close it.
		if (isClosed()) {
			closeResourceInternal(resource);
			throw closedException();
		}

		// Duplicates are not checked: registering the same resource twice puts it in the deque
		// twice, and it is closed twice when the scope drains.
		getInScopeItemsView(m_resources, scope).push(resource);
	}

	@Override
	public void registerResource(CloseableResource[] resources)
			throws XQuerySystemException {

		registerResource(resources, Scope.CURRENT);
	}

	@Override
	public synchronized void registerResource(
			CloseableResource[] resources,
			Scope scope)
			throws XQuerySystemException {

		// Every element is closed before the single CLOSED exception is thrown.
		if (isClosed()) {
			for (CloseableResource resource : resources) {
				closeResourceInternal(resource);
			}
			throw closedException();
		}

		final Deque<CloseableResource> deque = getInScopeItemsView(m_resources, scope);
		// Pushing in array order leaves the last element at the head, so it is closed first.
		for (CloseableResource resource : resources) {
			deque.push(resource);
		}
	}

	@Override
	public void registerSynchronization(
			QuerySynchronization synchronization)
			throws XQuerySystemException {

		registerSynchronization(synchronization, Scope.CURRENT);
	}

	@Override
	public synchronized void registerSynchronization(
			QuerySynchronization synchronization,
			Scope scope)
			throws XQuerySystemException {

		// Same rule as for resources: onClose runs at once, then CLOSED is thrown.
		if (isClosed()) {
			closeSynchronizationInternal(synchronization);
			throw closedException();
		}

		getInScopeItemsView(m_synchronizations, scope).push(synchronization);
	}

	@Override
	public void registerSynchronization(QuerySynchronization[] synchronizations)
			throws XQuerySystemException {

		registerSynchronization(synchronizations, Scope.CURRENT);
	}

	@Override
	public synchronized void registerSynchronization(
			QuerySynchronization[] synchronizations,
			Scope scope)
			throws XQuerySystemException {

		if (isClosed()) {
			for (QuerySynchronization synchronization : synchronizations) {
				closeSynchronizationInternal(synchronization);
			}
			throw closedException();
		}

		final Deque<QuerySynchronization> deque = getInScopeItemsView(m_synchronizations, scope);
		for (QuerySynchronization synchronization : synchronizations) {
			deque.push(synchronization);
		}
	}

	@Override
	public void deregisterResource(CloseableResource resource) {

		deregisterResource(resource, Scope.CURRENT);
	}

	@Override
	public synchronized void deregisterResource(
			CloseableResource resource,
			Scope scope) {

		// Deregistering after close is a silent no-op.
		if (isClosed())
			return;

		// Removes only from the chosen scope, matching the first occurrence by equals; an item
		// registered in another scope stays registered.
		removeInScopeItem(m_resources, scope, resource);
	}

	@Override
	public void deregisterResource(CloseableResource[] resources) {

		deregisterResource(resources, Scope.CURRENT);
	}

	@Override
	public synchronized void deregisterResource(
			CloseableResource[] resources,
			Scope scope) {

		if (isClosed())
			return;

		removeInScopeItems(m_resources, scope, resources);
	}

	@Override
	public void deregisterSynchronization(
			QuerySynchronization synchronization) {

		deregisterSynchronization(synchronization, Scope.CURRENT);
	}

	@Override
	public synchronized void deregisterSynchronization(
			QuerySynchronization synchronization,
			Scope scope) {

		if (isClosed())
			return;

		removeInScopeItem(m_synchronizations, scope, synchronization);
	}

	@Override
	public void deregisterSynchronization(
			QuerySynchronization[] synchronizations) {

		deregisterSynchronization(synchronizations, Scope.CURRENT);
	}

	@Override
	public synchronized void deregisterSynchronization(
			QuerySynchronization[] synchronizations,
			Scope scope) {

		if (isClosed())
			return;

		removeInScopeItems(m_synchronizations, scope, synchronizations);
	}

	@Override
	public void closeResource(CloseableResource resource) {

		closeResource(resource, Scope.CURRENT);
	}

	@Override
	public void closeResource(
			CloseableResource resource,
			Scope scope) {

		// Not synchronized as a whole: the resource is closed outside the lock, then removed from
		// the scope under the lock by deregisterResource. It is closed even if it was never
		// registered.
		closeResourceInternal(resource);

		deregisterResource(resource, scope);
	}

	@Override
	public void closeResource(CloseableResource[] resources) {

		closeResource(resources, Scope.CURRENT);
	}

	@Override
	public void closeResource(
			CloseableResource[] resources,
			Scope scope) {

		// All elements are closed first, then removed in one locked call.
		for (CloseableResource resource : resources) {
			closeResourceInternal(resource);
		}

		deregisterResource(resources, scope);
	}

	@Override
	public void closeSynchronization(
			QuerySynchronization synchronization) {

		closeSynchronization(synchronization, Scope.CURRENT);
	}

	@Override
	public void closeSynchronization(
			QuerySynchronization synchronization,
			Scope scope) {

		// Same order as closeResource: onClose runs first, then the synchronization is removed
		// from the scope.
		closeSynchronizationInternal(synchronization);

		deregisterSynchronization(synchronization, scope);
	}

	@Override
	public void closeSynchronization(
			QuerySynchronization[] synchronizations) {

		closeSynchronization(synchronizations, Scope.CURRENT);
	}

	@Override
	public void closeSynchronization(
			QuerySynchronization[] synchronizations,
			Scope scope) {

		for (QuerySynchronization synchronization : synchronizations) {
			closeSynchronizationInternal(synchronization);
		}

		deregisterSynchronization(synchronizations, scope);
	}

	@Override
	public <T extends CloseableResource> T getResourceByClass(
			Class<T> clazz)
			throws XQuerySystemException {

		return getResourceByClass(clazz, Scope.CURRENT);
	}

	@Override
	public synchronized <T extends CloseableResource> T getResourceByClass(
			Class<T> clazz,
			Scope scope)
			throws XQuerySystemException {

		return getInScopeItemByClass(m_resources, scope, clazz);
	}

	@Override
	public <T extends QuerySynchronization> T getSynchronizationByClass(
			Class<T> clazz)
			throws XQuerySystemException {

		return getSynchronizationByClass(clazz, Scope.CURRENT);
	}

	@Override
	public synchronized <T extends QuerySynchronization> T getSynchronizationByClass(
			Class<T> clazz,
			Scope scope)
			throws XQuerySystemException {

		return getInScopeItemByClass(m_synchronizations, scope, clazz);
	}

	private <T> Deque<T> getInScopeItemsView(
			Deque<Deque<T>> dequeStack,
			Scope scope) {

		// Handles only ROOT and CURRENT; any other value throws IllegalArgumentException. Returns
		// null when no scope exists, for example after endScope has popped the root.
		switch (scope) {
			case ROOT:
				return dequeStack.peekLast();
			case CURRENT:
				return dequeStack.peekFirst();
			default:
				throw new IllegalArgumentException(String.valueOf(scope));
		}
	}

	private <P, C extends P> C getInScopeItemByClass(
			Deque<Deque<P>> dequeStack,
			Scope scope,
			Class<C> clazz)
			throws XQuerySystemException {

		// Lookups, unlike deregistration, throw CLOSED on a closed instance.
		if (isClosed())
			throw closedException();

		// Iterates from head to tail, so the most recently registered match in the scope wins;
		// returns null when nothing matches.
		for (P resource : getInScopeItemsView(dequeStack, scope)) {
			if (clazz.isInstance(resource))
				return clazz.cast(resource);
		}

		return null;
	}

	private <T> void removeInScopeItem(
			Deque<Deque<T>> dequeStack,
			Scope scope,
			T item) {

		getInScopeItemsView(dequeStack, scope).remove(item);
	}

	private <T> void removeInScopeItems(
			Deque<Deque<T>> dequeStack,
			Scope scope,
			T[] items) {

		final Deque<T> scopeItemsView =
				getInScopeItemsView(dequeStack, scope);

		for (T item : items) {
			scopeItemsView.remove(item);
		}
	}

	private void drainAndCloseResources(
			Queue<CloseableResource> queue) {
		if (queue == null)
			return;

		CloseableResource resource;
		// poll removes each element before it is closed, so the deque is empty afterwards.
		while ((resource = queue.poll()) != null) {
			closeResourceInternal(resource);
		}
	}

	private void closeResourceInternal(
			CloseableResource resource) {

		// Only XQueryException and RuntimeException are caught and turned into warnings, so one
		// failing close does not stop a drain; Errors still propagate.
		try {
			resource.close();
		} catch (XQueryException e) {
			warning(e);
		} catch (RuntimeException e) {
			warning(e);
		}
	}

	private void drainAndCloseSynchronizations(
			Queue<QuerySynchronization> queue) {
		if (queue == null)
			return;

		QuerySynchronization synchronization;
		while ((synchronization = queue.poll()) != null) {
			closeSynchronizationInternal(synchronization);
		}
	}

	private void closeSynchronizationInternal(
			QuerySynchronization synchronization) {

		try {
			synchronization.onClose();
		} catch (XQueryException e) {
			warning(e);
		} catch (RuntimeException e) {
			warning(e);
		}
	}

	private void warning(Exception exception) {

		// Wraps the failure in an ERROR_CLOSING_RESOURCE warning; with no listener it is dropped.
		if (m_warningListener != null)
			m_warningListener.giveWarning(
					XQueryDynamicWarning.ERROR_CLOSING_RESOURCE
							.create(exception));
	}

	/**
	 * Returns the exception rather than throwing it; callers write throw closedException().
	 */
	public XQuerySystemException closedException() {

		return XQuerySystemException.CLOSED.create();
	}

}
