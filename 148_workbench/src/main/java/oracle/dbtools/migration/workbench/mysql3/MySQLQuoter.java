package oracle.dbtools.migration.workbench.mysql3;

import oracle.dbtools.migration.workbench.core.Quoter;

/**
 * MySQL's quoting of identifiers: in back quotes, as the capture's SHOW statements write them
 * (`shop`.`orders`), a back quote inside doubled. A name already in back quotes is left as it is.
 */
public class MySQLQuoter implements Quoter {
    public String quoteIdentifier(String name) {
        if (name.startsWith("`")) { //$NON-NLS-1$
            return name;
        }
        return '`' + name.replace("`", "``") + '`'; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
