/*
 * Template for definition factories: createDatabaseProvider fills the properties common to Oracle
 * connections, then hands the builder to configureDatabaseProvider, the one step subclasses add,
 * and then builds.
 */
package oracle.dbtools.plusplus.connections.db.save;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.PasswordProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.RoleProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.URLProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.UserProperty;

public abstract class StandardConnectionDefinitionFactory implements DatabaseProviderFactory {

    @Override
    public final DatabaseProvider createDatabaseProvider(String name, boolean savePwd, PropertyValues props) {
        DatabaseProvider.Builder builder = DatabaseProvider.builder(name);

        String user = (String) props.getValueOf(UserProperty.USER);
        // The password is saved only when a user is present and savePwd is set. Without a user
        // neither is stored, even if a password was given.
        if (user != null) {
            builder = builder.property("user", user);
            if (savePwd) {
                TextSecret pwd = (TextSecret) props.getValueOf(PasswordProperty.PASSWORD);
                if (pwd != null) {
                    builder = builder.credential("password", pwd);
                }
            }
        }

        String spec = (String) props.getValueOf(URLProperty.URL);
        if (spec != null) {
            builder = builder.property("customUrl", spec);
        }

        String role = (String) props.getValueOf(RoleProperty.ROLE);
        if (role != null) {
            builder = builder.property("role", role);
        }

        // Set before the subclass hook runs, so the hook sees it and could replace it;
        // ConnectConverterFactory matches on this oraJDBC value.
        builder = builder.property("subtype", "oraJDBC");

        // The hook's returned builder is the one used, so a subclass may return a new builder
        // instead of the one it received.
        builder = configureDatabaseProvider(props, builder);

        return builder.build();
    }

    protected abstract DatabaseProvider.Builder configureDatabaseProvider(PropertyValues props, DatabaseProvider.Builder builder);

}
