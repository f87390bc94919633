/*
 * Saves an Oracle database connection under a given name for the "ORACLE" connector type, and each
 * createConnectionSaver call returns a new saver. saveConnection fills the inherited connection
 * string, user, wallet and name fields, then builds a definition and adds it to the named
 * connections. Credentials come either from the connection's property values or, when a user is
 * passed in, from a password prompt.
 */
package oracle.dbtools.plusplus.connections.db;

import oracle.dbtools.core.util.MessageLogger;

import java.io.IOException;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.PasswordProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.URLProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.UserProperty;

public class OracleConnectionSaverFactory implements ConnectionSaverFactory {
    @Override
    public String getConnectorType() {
        return "ORACLE";
    }

    @Override
    public ConnectionSaverFactory.ConnectionSaver createConnectionSaver(ScriptRunnerContext ctx, MessageLogger logger) {
        return OracleConnectionSaver.createSaver(ctx, logger);
    }

    static class OracleConnectionSaver extends ConnectionDefinitionCreator implements ConnectionSaverFactory.ConnectionSaver {

        static OracleConnectionSaver createSaver(ScriptRunnerContext ctx, MessageLogger logger) {
            return new OracleConnectionSaver(ctx, logger);
        }

        private OracleConnectionSaver(ScriptRunnerContext ctx, MessageLogger logger) {
            super(ctx, logger);
        }

        @Override
        public boolean saveConnection(String connName, PropertyValues properties, String user, boolean skipPwd) throws IOException {
            boolean saved = false;
            String connSpec = (String) properties.getValueOf(URLProperty.URL);
            char[] pwd = null;
            // With no user passed in, both user and password are taken from the properties, so no
            // prompt appears. With a user such as "scott" and skipPwd false, the password is
            // prompted for against the URL instead, and any stored password is ignored.
            if (!ModelUtil.hasLength(user)) {
                user = (String) properties.getValueOf(UserProperty.USER);
                if (!skipPwd) {
                    Object passwordValue = properties.getValueOf(PasswordProperty.PASSWORD);
                    if (passwordValue != null) {
                        pwd = passwordValue.toString().toCharArray();
                    }
                }
            } else {
                if (!skipPwd) {
                    pwd = promptForPassword(connSpec, user);
                }
            }
            setDbToolsPropertyValue("type", "ORACLE_DATABASE");
            setDbToolsPropertyValue("connectionString", connSpec);
            // The user can still be empty if the properties hold none, and then neither userName
            // nor a wallet is set. A wallet also needs a non-null password, which skipPwd or a
            // missing password property prevents.
            if (ModelUtil.hasLength(user)) {
                dbtoolProperties.put("userName", user);
                if (pwd != null) {
                    wallet = createWallet(connSpec, user, pwd);
                }
            }
            connectionName = connName;
            ConnectionDefinition def = createDefinition();
            // A null definition adds nothing and makes the method return false.
            if (def != null) {
                NamedConnections.instance().addConnection(def);
                saved = true;
            }
            return saved;
        }
    }
}
