package oracle.dbtools.migration.workbench.core;

/**
 * The quoting of a platform that quotes identifiers as standard SQL does: in double quotes, a
 * double quote inside doubled. A name already in quotes is left as it is.
 */
public class AbstractQuoter implements Quoter {
    public String quoteIdentifier(String name) {
        if (name.startsWith("\"")) { //$NON-NLS-1$
            return name;
        }
        return '"' + name.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
