package oracle.dbtools.migration.workbench.postgresql;

import oracle.dbtools.migration.workbench.core.AbstractQuoter;

/** PostgreSQL quotes identifiers as standard SQL does: in double quotes, a double quote inside doubled. */
public class PostgreSQLQuoter extends AbstractQuoter {
}
