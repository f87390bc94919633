package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;

/**
 * The logon privilege of a connect string (AS SYSDBA, ...).
 */
public enum RoleProperty implements Property<String> {
    ROLE;

    @Override
    public String getShortName() {
        return null;
    }
}
