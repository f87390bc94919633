package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * What a connector is made from: the context, the connector type, the property values and the
 * connect string (the part after '@', or the whole when the type reads it otherwise).
 */
public class ConnectorArgs {
    private final ScriptRunnerContext ctx;
    private final ConnectorType connectorType;
    private final PropertyValues propertyValues;
    private final String connectionSpec;

    public ConnectorArgs(ScriptRunnerContext ctx, ConnectorType connectorType, PropertyValues propertyValues, String connectionSpec) {
        this.ctx = ctx;
        this.connectorType = connectorType;
        this.propertyValues = propertyValues;
        this.connectionSpec = connectionSpec;
    }

    public ScriptRunnerContext getScriptRunnerContext() {
        return ctx;
    }

    public ConnectorType getConnectorType() {
        return connectorType;
    }

    public PropertyValues getPropertyValues() {
        return propertyValues;
    }

    public String getConnectionSpec() {
        return connectionSpec;
    }
}
