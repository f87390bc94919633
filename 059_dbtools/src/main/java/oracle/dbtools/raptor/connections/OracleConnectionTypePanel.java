package oracle.dbtools.raptor.connections;

import java.awt.Component;
import java.util.Properties;

/**
 * The page of one {@link OracleConnectionType} in the Oracle connection's details of the
 * connection dialog ({@link OracleConnectionPanel}): it writes that type's connection properties
 * and fills its fields from a stored connection's.
 */
public interface OracleConnectionTypePanel {
    /** Writes the page's fields into a connection's properties. */
    void generateProperties(Properties properties);

    /** Fills the page's fields from a connection's properties. */
    void updatePrompts(Properties properties);

    void clear();

    /** Fills the page's fields with a new connection's defaults. */
    void setDefaultPrompts();

    /** The page's component, made when first asked for. */
    Component getPanel();

    OracleConnectionType getConnectionType();

    /** The Oracle connection panel the page is shown in. */
    void setOwner(OracleConnectionPanel panel);
}
