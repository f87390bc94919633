package oracle.dbtools.db;

import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagValue;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;

/**
 * Saves the connection CONNECT made under a name ({@code -save name [-savepwd] [-replace]}): CONNECT
 * asks it to check the values before connecting and to save them once connected.
 */
public interface ConnectionSaveHandler {

    /** CONNECT's options of saving. */
    enum SaveProperty implements Property<Object> {
        /** -save name: the name to save the connection under. */
        SAVE,
        /** -savepwd: the password is saved too. */
        SAVEPWD,
        /** -replace: a connection saved under the name is replaced. */
        REPLACE;

        @Override
        public String getShortName() {
            return null;
        }

        @Override
        public boolean isFlag() {
            return this != SAVE;
        }
    }

    /** Puts {@link ConnectionProperty#ERROR_MESSAGE} when the connection cannot be saved. */
    void validateProperties(PropertyValues props, Map<ConnectionProperty, String> connectionProperties);

    void saveConnectionDetails(PropertyValues props, Connection conn);

    /** The name to save under, or null. */
    static String getName(PropertyValues props) {
        Object name = props.getValueOf(SaveProperty.SAVE);
        return name == null ? null : name.toString();
    }

    static boolean replace(PropertyValues props) {
        return props.getValueOf(SaveProperty.REPLACE) == FlagValue.PRESENT;
    }

    static boolean savePwd(PropertyValues props) {
        return props.getValueOf(SaveProperty.SAVEPWD) == FlagValue.PRESENT;
    }

    /** The handler where no connection store saves the connection: it refuses to save a name. */
    static ConnectionSaveHandler createDefaultHandler(PropertyValues props) {
        return new ConnectionSaveHandler() {
            @Override
            public void validateProperties(PropertyValues values, Map<ConnectionProperty, String> connectionProperties) {
                if (getName(values) != null) {
                    connectionProperties.put(ConnectionProperty.ERROR_MESSAGE, "No connection store to save " + getName(values) + " in");
                }
            }

            @Override
            public void saveConnectionDetails(PropertyValues values, Connection conn) {
            }
        };
    }
}
