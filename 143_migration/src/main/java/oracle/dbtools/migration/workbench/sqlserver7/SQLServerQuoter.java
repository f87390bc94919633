package oracle.dbtools.migration.workbench.sqlserver7;

import oracle.dbtools.migration.workbench.core.Quoter;

/**
 * SQL Server's quoting of identifiers: in square brackets, as the capture queries write database
 * names ([sales]..sysobjects), a closing bracket inside doubled. A name already in brackets is
 * left as it is.
 */
public class SQLServerQuoter implements Quoter {
    public String quoteIdentifier(String name) {
        if (name.startsWith("[")) { //$NON-NLS-1$
            return name;
        }
        return '[' + name.replace("]", "]]") + ']'; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
