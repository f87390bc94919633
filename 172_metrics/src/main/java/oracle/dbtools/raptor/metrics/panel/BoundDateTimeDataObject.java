package oracle.dbtools.raptor.metrics.panel;

import java.time.LocalDateTime;

/**
 * An observable date/time data object that can be optionally bound.
 *
 */
public interface BoundDateTimeDataObject extends BoundDataObject<LocalDateTime>, DateTimeDataObject {
}
