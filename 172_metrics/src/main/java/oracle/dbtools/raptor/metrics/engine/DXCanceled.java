package oracle.dbtools.raptor.metrics.engine;

/**
 * Thrown to indicate that a command has been canceled.
 */
@SuppressWarnings("serial")
public class DXCanceled extends DXException {
}
