/*
 * Defines how a query ties CloseableResource and QuerySynchronization objects to scopes: open the
 * closer, pair beginScope with endScope as scopes nest, and close it at the end. Each register,
 * deregister and close method comes in four forms: one item or an array, with or without a Scope.
 * A synchronization's onClose comes before the resources of its scope are closed. Only the
 * register, beginScope and lookup methods declare XQuerySystemException.
 */
package oracle.xml.xquery.runtime.util;

import oracle.xml.xquery.exceptions.XQuerySystemException;

/**
 * Keeps the resources and synchronizations of a query, in nested scopes, and closes them when
 * their scope ends or the closer is closed. Registering with a closed closer closes the item and
 * fails.
 */
public interface ResourceCloser
{
  /** Which scope an item goes to: the oldest one, or the most recently begun one. */
  enum Scope
  {
    /**
     * The oldest scope, so an item placed here outlives every scope begun after it.
     */
    ROOT,
    /**
     * The innermost scope open at the time of the call, so its items go when endScope ends that
     * scope.
     */
    CURRENT
  }

  void open();

  void open(boolean scoped);

  /**
   * Unlike endScope, this may throw XQuerySystemException, so starting a scope can fail while
   * ending one reports no checked error.
   */
  void beginScope() throws XQuerySystemException;

  void endScope();

  void close();

  void close(boolean scoped);

  boolean isClosed();

  void registerResource(CloseableResource resource) throws XQuerySystemException;

  void registerResource(CloseableResource resource, Scope scope) throws XQuerySystemException;

  /**
   * The array forms take several items in one call and place them all in the same scope.
   */
  void registerResource(CloseableResource[] resources) throws XQuerySystemException;

  void registerResource(CloseableResource[] resources, Scope scope) throws XQuerySystemException;

  void registerSynchronization(QuerySynchronization synchronization) throws XQuerySystemException;

  void registerSynchronization(QuerySynchronization synchronization, Scope scope) throws XQuerySystemException;

  void registerSynchronization(QuerySynchronization[] synchronizations) throws XQuerySystemException;

  void registerSynchronization(QuerySynchronization[] synchronizations, Scope scope) throws XQuerySystemException;

  void deregisterResource(CloseableResource resource);

  void deregisterResource(CloseableResource resource, Scope scope);

  void deregisterResource(CloseableResource[] resources);

  void deregisterResource(CloseableResource[] resources, Scope scope);

  void deregisterSynchronization(QuerySynchronization synchronization);

  void deregisterSynchronization(QuerySynchronization synchronization, Scope scope);

  void deregisterSynchronization(QuerySynchronization[] synchronizations);

  void deregisterSynchronization(QuerySynchronization[] synchronizations, Scope scope);

  void closeResource(CloseableResource resource);

  void closeResource(CloseableResource resource, Scope scope);

  void closeResource(CloseableResource[] resources);

  void closeResource(CloseableResource[] resources, Scope scope);

  void closeSynchronization(QuerySynchronization synchronization);

  void closeSynchronization(QuerySynchronization synchronization, Scope scope);

  void closeSynchronization(QuerySynchronization[] synchronizations);

  void closeSynchronization(QuerySynchronization[] synchronizations, Scope scope);

  <T extends CloseableResource> T getResourceByClass(Class<T> clazz) throws XQuerySystemException;

  <T extends CloseableResource> T getResourceByClass(Class<T> clazz, Scope scope) throws XQuerySystemException;

  <T extends QuerySynchronization> T getSynchronizationByClass(Class<T> clazz) throws XQuerySystemException;

  <T extends QuerySynchronization> T getSynchronizationByClass(Class<T> clazz, Scope scope)
      throws XQuerySystemException;
}
