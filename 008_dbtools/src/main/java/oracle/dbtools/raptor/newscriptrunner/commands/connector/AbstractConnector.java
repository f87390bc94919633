package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Connector;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;

/**
 * A connector with what it is made from: the context, the connect string and the property values.
 */
public abstract class AbstractConnector implements Connector {
    protected final ScriptRunnerContext ctx;
    protected final String connectionSpec;
    protected final PropertyValues properties;

    protected AbstractConnector(ConnectorArgs args) {
        this.ctx = args.getScriptRunnerContext();
        this.connectionSpec = args.getConnectionSpec();
        this.properties = args.getPropertyValues();
    }
}
