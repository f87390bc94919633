/*
 * Marker namespace type for locals; it adds nothing to Namespace.
 */
package oracle.dbtools.raptor.metrics.panel;

public interface LocalsService extends Namespace {
    
}
