package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;

/**
 * The user name of a connect string (user/password@database).
 */
public enum UserProperty implements Property<String> {
    USER;

    @Override
    public String getShortName() {
        return null;
    }
}
