/*
 * Produces a Service of type T through createService.
 */
package oracle.dbtools.raptor.metrics.panel;

public interface ServiceFactory<T> {

    Service<T> createService();

}
