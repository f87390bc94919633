package oracle.dbtools.raptor.metrics.panel;

/**
 * The attributes service for a context.
 *
 */
public interface AttributesService extends Namespace {
}
