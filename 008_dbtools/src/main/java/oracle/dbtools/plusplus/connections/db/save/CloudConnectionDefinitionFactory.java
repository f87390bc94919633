/*
 * Builds the saved-connection definition for cloud-wallet connections. The base factory handles
 * user, password, URL and role, and this subclass adds the CLOUD connection type, the wallet
 * location as a file URI and, when one is given, an HTTP proxy host and port.
 */
package oracle.dbtools.plusplus.connections.db.save;

import java.io.File;
import java.net.URI;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.connections.db.ora.CloudSupport;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.CloudConfigProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.CloudWalletConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.ProxyProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.WalletValue;

public class CloudConnectionDefinitionFactory extends StandardConnectionDefinitionFactory {

    @Override
    public boolean canHandle(ConnectorType type) {
        // Exact class comparison, so a subclass of CloudWalletConnectorType is not handled here.
        return CloudWalletConnectorType.class == type.getClass();
    }

    @Override
    protected DatabaseProvider.Builder configureDatabaseProvider(PropertyValues props, DatabaseProvider.Builder builder) {
        builder = builder.property("OracleConnectionType", "CLOUD");

        WalletValue cloudWalletPath = (WalletValue) props.getValueOf(CloudConfigProperty.CLOUDCONFIG);
        if (cloudWalletPath != null) {
            // File.toURI resolves a relative location against the working directory, so a wallet
            // given as wallet.zip is stored as an absolute file: URI.
            File f = new File(cloudWalletPath.getLocation());
            URI uri = f.toURI();
            builder = builder.property("sqldev.cloud.configfile", uri.toString());
        }

        URI  proxy = (URI) props.getValueOf(ProxyProperty.PROXY);
        if (proxy != null) {
            String host = proxy.getHost();
            // A proxy URI without an explicit port gives -1 here, which is then stored as the text
            // -1.
            int port = proxy.getPort();

            builder.property("sqldev.http.proxymode", CloudSupport.ProxyMode.CUSTOM.name());
            builder.property("sqldev.http.proxy.host", host);
            builder.property("sqldev.http.proxy.port", Integer.toString(port));
        }
        return builder;
    }
}
