package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;

/**
 * The connection of a script runner context as CONNECT made it (one per context,
 * {@code ctx.getService}): its connector type and property values (a named connection's name,
 * for instance).
 */
public class ConnectionContext {
    private ConnectorType currentConnectorType;
    private PropertyValues currentPropertyValues = new PropertyValues();
    private final PropertyValues contextPropertyValues = new PropertyValues();
    private String currentConnectionSpec;
    private ISQLCommand currentCommand;

    public ConnectorType getCurrentConnectorType() {
        return currentConnectorType;
    }

    public void setCurrentConnectorType(ConnectorType connectorType) {
        this.currentConnectorType = connectorType;
    }

    public PropertyValues getCurrentPropertyValues() {
        return currentPropertyValues;
    }

    /** The values set for every CONNECT of the context (SET CLOUDCONFIG's wallet and proxy). */
    public PropertyValues getContextPropertyValues() {
        return contextPropertyValues;
    }

    public void setCurrentPropertyValues(PropertyValues values) {
        this.currentPropertyValues = values == null ? new PropertyValues() : values;
    }

    /** The connect string of the current connection ("" for a named connection). */
    public String getCurrentConnectionSpec() {
        return currentConnectionSpec;
    }

    public void setCurrentConnectionSpec(String spec) {
        this.currentConnectionSpec = spec;
    }

    /** The CONNECT command that made the current connection. */
    public ISQLCommand getCurrentCommand() {
        return currentCommand;
    }

    public void setCurrentCommand(ISQLCommand command) {
        this.currentCommand = command;
    }
}
