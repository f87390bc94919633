package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.jdbc.OracleDataSources;
import oracle.dbtools.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;

/**
 * Connects through the cloud wallet archive: the database named is a service of the archive's
 * tnsnames.ora (or, when none is named, the archive's own service alias); the archive gives the
 * URL, the TLS settings and any credentials it stores for the service. A database that is no
 * service of the archive is connected to as a plain connect string.
 */
public class CloudWalletConnector extends OracleStandardFormConnector {

    public CloudWalletConnector(ConnectorArgs args) {
        super(args);
    }

    @Override
    protected ConnectionRec createOracleStandardFormConnection(List<String> urlMessage, String connectDB, Properties props) {
        WalletValue wallet = walletValue(urlMessage);
        if (wallet == null) {
            return new ConnectionRec(this, null, null);
        }
        OracleWalletArchive archive = wallet.getArchive();
        URI proxy = (URI) properties.getValueOf(ProxyProperty.PROXY);
        if (proxy != null) {
            archive = archive.modify().databaseToolsProperties(archive.getDatabaseToolsProperties().modify().httpsProxy(proxy).build()).build();
        }
        String alias = connectDB == null || connectDB.trim().isEmpty() ? archive.getDatabaseToolsProperties().serviceAlias() : connectDB.trim();
        if (alias == null || archive.getTNSNames().getTNSEntry(alias) == null) {
            return super.createOracleStandardFormConnection(urlMessage, connectDB, props);
        }
        try {
            Properties filtered = new Properties();
            filtered.putAll(props);
            String user = (String) filtered.remove("user");
            String password = (String) filtered.remove("password");
            OracleDataSources.Builder builder = OracleDataSources.instance().builder();
            builder.serviceAlias(alias);
            builder.connectionProperties(filtered);
            if (user != null) {
                builder.user(user);
            }
            if (password != null) {
                builder.password(password);
            }
            archive.configure(builder);
            Connection conn = builder.build().getConnection();
            return new ConnectionRec(this, conn, alias);
        } catch (SQLException | IOException e) {
            urlMessage.add(e.getMessage());
            return new ConnectionRec(this, null, null);
        }
    }

    /**
     * The wallet given: SET CLOUDCONFIG's archive, or the file of -cloudconfig, read now (and kept
     * in the values, as SET CLOUDCONFIG keeps its own). Null, with the reason in the messages, when
     * it can't be read.
     */
    private WalletValue walletValue(List<String> urlMessage) {
        Object value = properties.getValueOf(CloudConfigProperty.CLOUDCONFIG);
        if (value instanceof WalletValue || value == null) {
            return (WalletValue) value;
        }
        String location = value.toString();
        List<String> errors = new ArrayList<>();
        WalletValue wallet = null;
        try (InputStream contents = FileUtils.getFile(ctx, location).getInputStream()) {
            wallet = WalletValue.create(ctx, location, contents, errors::add);
        } catch (IOException e) {
            errors.add(java.text.MessageFormat.format(oracle.dbtools.raptor.scriptrunner.commands.Messages.getString("CLOUD_INVALID"), location));
        }
        if (wallet == null) {
            urlMessage.addAll(errors);
            return null;
        }
        properties.setValueOf(CloudConfigProperty.CLOUDCONFIG, wallet);
        return wallet;
    }
}
