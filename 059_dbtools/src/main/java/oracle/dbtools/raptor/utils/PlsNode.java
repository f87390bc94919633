package oracle.dbtools.raptor.utils;

import oracle.ide.db.model.SqlNode;
import oracle.ide.net.URLFilter;
import oracle.ide.net.WildcardURLFilter;

/**
 * A PL/SQL script file: a package's spec (.pls) or body (.plb).
 */
public class PlsNode extends SqlNode {
    public static final URLFilter PLS_FILTER = new WildcardURLFilter("*.pls", false, "PL/SQL Specifications (*.pls)"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final URLFilter PLB_FILTER = new WildcardURLFilter("*.plb", false, "PL/SQL Bodies (*.plb)"); //$NON-NLS-1$ //$NON-NLS-2$
}
