package oracle.dbtools.raptor.newscriptrunner.commands.connect;

/**
 * The connection of a script runner context as CONNECT made it (one per context,
 * {@code ctx.getService}): its connector type and property values (a named connection's name,
 * for instance).
 */
public class ConnectionContext {
    private ConnectorType currentConnectorType;
    private PropertyValues currentPropertyValues = new PropertyValues();

    public ConnectorType getCurrentConnectorType() {
        return currentConnectorType;
    }

    public void setCurrentConnectorType(ConnectorType connectorType) {
        this.currentConnectorType = connectorType;
    }

    public PropertyValues getCurrentPropertyValues() {
        return currentPropertyValues;
    }

    public void setCurrentPropertyValues(PropertyValues values) {
        this.currentPropertyValues = values == null ? new PropertyValues() : values;
    }
}
