package oracle.dbtools.scheduler.oviewer.common;

/**
 * A component of an attribute grid's cell that shows and gives the attribute's value (null where
 * the attribute has none).
 */
public interface ValuedComponent {
    Object getVValue();

    void setVValue(Object value);
}
