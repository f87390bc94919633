/*
 * Defines the connector type registered under the name OCI. It sets up a selector property for
 * that name and adds the REST and proxy properties. When a connection spec is parsed, it checks
 * that the spec starts with "ocid1.". It builds an OCIConnector from the connector arguments.
 */
package oracle.dbtools.net.commands;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ParseConnectionSpecArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.AbstractConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.ProxyProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.RestProperty;

public class OCIConnectorType extends AbstractConnectorType {
    
    private static final String NAME = "OCI";
    
    public OCIConnectorType() {
        super(createSelectorProperty(NAME, null));
        addProperty(RestProperty.REST);
        addProperty(ProxyProperty.PROXY);
    }
    
    @Override
    public String getName() {
        return NAME;
    }
    
    @Override
    public void parseConnectionSpec(ParseConnectionSpecArgs args) {
        super.parseConnectionSpec(args);
        if(!args.getConnectionSpec().startsWith("ocid1.")) {
            args.addError("OCI connection specification must start with 'ocid1.'");
        }
    }
    
    @Override
    public OCIConnector createConnector(ConnectorArgs args) {
        return new OCIConnector(args);
    }
}
