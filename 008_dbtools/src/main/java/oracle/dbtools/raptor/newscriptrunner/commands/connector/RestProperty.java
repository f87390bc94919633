/*
 * Declares the single REST connect option, typed as a FlagValue and with no short name.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagValue;

/**
 * Connect over REST (-rest).
 */
public enum RestProperty implements Property<FlagValue> {
    REST;

    @Override
    public String getShortName() {
        return null;
    }

    @Override
    public boolean isFlag() {
        // Callers asking isFlag are told this option is a flag.
        return true;
    }
}
