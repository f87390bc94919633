/*
 * Marker namespace type from which Parameter.valueOf reads parameters.
 */
package oracle.dbtools.raptor.metrics.panel;

public interface ParametersService extends Namespace {
    
}
