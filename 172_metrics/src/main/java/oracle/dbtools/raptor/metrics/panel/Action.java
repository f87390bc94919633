package oracle.dbtools.raptor.metrics.panel;

import java.util.function.Supplier;

/**
 * An template object that performs an action and returns success or failure.
 *
 */
public interface Action extends Supplier<Boolean>, ActionObject {
}
