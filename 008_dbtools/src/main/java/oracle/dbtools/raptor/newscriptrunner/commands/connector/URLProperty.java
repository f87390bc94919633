package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;

/**
 * The database of a connect string: the part after '@' (a JDBC URL, host:port/service, a TNS alias or descriptor).
 */
public enum URLProperty implements Property<String> {
    URL;

    @Override
    public String getShortName() {
        return null;
    }
}
