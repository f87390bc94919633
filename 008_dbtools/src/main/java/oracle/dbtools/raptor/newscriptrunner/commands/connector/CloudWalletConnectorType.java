package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.Connector;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;

/**
 * A connection through a cloud wallet archive (SET CLOUDCONFIG WALLET file, or -cloudconfig file):
 * the connect string's database is a service name of the archive's tnsnames.ora. Chosen whenever a
 * wallet is given; its proxy (SET CLOUDCONFIG PROXY, -proxy) goes with it.
 */
public class CloudWalletConnectorType extends StandardFormConnectorType {
    static final String NAME = "CLOUD";

    public CloudWalletConnectorType() {
        addProperty(CloudConfigProperty.CLOUDCONFIG);
        addProperty(ProxyProperty.PROXY);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected boolean isSelectorMandatory() {
        return false;
    }

    /** Only the wallet chooses this type: a proxy alone is another type's too. */
    @Override
    protected List<Property<?>> getOwnProperties() {
        return List.of(CloudConfigProperty.CLOUDCONFIG);
    }

    @Override
    public Connector createConnector(ConnectorArgs args) {
        return new CloudWalletConnector(args);
    }
}
