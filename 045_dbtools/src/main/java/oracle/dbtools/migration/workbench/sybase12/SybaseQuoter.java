package oracle.dbtools.migration.workbench.sybase12;

import oracle.dbtools.migration.workbench.core.Quoter;

/**
 * Sybase's quoting of identifiers: in square brackets, as the plug-ins' export commands write
 * table names ([dbo].[orders]). Before version 15 a bracketed identifier holds at most 28
 * characters, so a longer name is left as it is. A name already in brackets is left as it is.
 */
public class SybaseQuoter implements Quoter {
    private final int m_version;

    /** @param version the major version of the Sybase server (12, 15) */
    public SybaseQuoter(int version) {
        m_version = version;
    }

    public String quoteIdentifier(String name) {
        if (name.startsWith("[") || (m_version < 15 && name.length() > 28)) { //$NON-NLS-1$
            return name;
        }
        return "[" + name + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
