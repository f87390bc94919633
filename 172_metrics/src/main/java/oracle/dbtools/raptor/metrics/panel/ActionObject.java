package oracle.dbtools.raptor.metrics.panel;

/**
 * An action object.
 *
 */
public interface ActionObject extends TemplateObject {
}
