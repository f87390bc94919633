package oracle.dbtools.raptor.metrics.panel;

/**
 * The AvailabilityIndicator class is a change indicator for availability.
 */
public class AvailabilityIndicator extends AbstractChangeIndicatorObject
{
}
