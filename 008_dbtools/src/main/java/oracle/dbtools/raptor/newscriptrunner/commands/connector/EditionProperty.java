package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;

/**
 * The edition the session uses (-edition name).
 */
public enum EditionProperty implements Property<String> {
    EDITION;

    @Override
    public String getShortName() {
        return null;
    }
}
