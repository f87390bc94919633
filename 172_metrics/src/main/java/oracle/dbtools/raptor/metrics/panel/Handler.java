package oracle.dbtools.raptor.metrics.panel;

/**
 * Represents an EventHandler assigned to an event handler property (unless it is a FilterHandler). 
 */
public interface Handler extends ActionObject {

}
