/*
 * Marker type for the namespace from which Global.valueOf reads named globals.
 */
package oracle.dbtools.raptor.metrics.panel;

public interface GlobalsService extends Namespace {
    
}
