package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.migration.workbench.core.AbstractQuoter;

/** DB2 quotes identifiers as standard SQL does: in double quotes, a double quote inside doubled. */
public class DB2Quoter extends AbstractQuoter {
}
