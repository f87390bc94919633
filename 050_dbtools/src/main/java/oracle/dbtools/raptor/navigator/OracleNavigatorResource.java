package oracle.dbtools.raptor.navigator;

import java.util.ListResourceBundle;

/**
 * The texts of the navigator's object types, and the resource names of their icons (none: no art
 * is in the tree).
 */
public class OracleNavigatorResource extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
        return new Object[][] {
            { "TABLE_LABEL", "Tables" },
            { "TABLE_FOLDER_ICON", "" },
            { "OracleIcons.TABLE", "" },
            { "OracleIcons.UNKNOWNSTATUS", "" },
        };
    }
}
