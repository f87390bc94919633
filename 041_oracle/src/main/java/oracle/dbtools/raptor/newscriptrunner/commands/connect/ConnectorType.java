package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.List;

/**
 * A kind of connection that CONNECT makes (a connect string, a named connection, a cloud
 * connection, ...): the options it takes, its check of the connect string, and its connector.
 * CONNECT chooses the type whose selector option is given, or whose own options are given when
 * its selector is not mandatory, else the default type.
 */
public abstract class ConnectorType {

    public abstract String getName();

    public String getShortName() {
        return null;
    }

    /** The options this type takes, its selector among them. */
    public abstract List<Property<?>> getProperties();

    /** The flag that chooses this type, or null. */
    public abstract Property<?> getSelectorProperty();

    /** Whether the type is chosen only by its selector. */
    protected boolean isSelectorMandatory() {
        return true;
    }

    /** Whether the values choose this type: its selector, or (when optional) one of its options. */
    public boolean isSelectedBy(PropertyValues values) {
        Property<?> selector = getSelectorProperty();
        if (selector != null && values.containsValueFor(selector)) {
            return true;
        }
        if (isSelectorMandatory()) {
            return false;
        }
        for (Property<?> p : getOwnProperties()) {
            if (values.containsValueFor(p)) {
                return true;
            }
        }
        return false;
    }

    /** The options only this type takes (not those of every connect string). */
    protected List<Property<?>> getOwnProperties() {
        return getProperties();
    }

    /** Checks the connect string and values; adds an error for what the type cannot take. */
    public void parseConnectionSpec(ParseConnectionSpecArgs args) {
    }

    public abstract Connector createConnector(ConnectorArgs args);

    @Override
    public String toString() {
        return getName();
    }
}
