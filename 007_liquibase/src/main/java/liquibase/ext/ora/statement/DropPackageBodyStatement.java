package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * The statement of a package body's drop change.
 */
public class DropPackageBodyStatement extends AbstractCommonPlSqlStatement {

    public DropPackageBodyStatement(final AbstractOracleChange change) {
        super(change);
    }

    /**
     * Matches the PACKAGE_BODY type set on the change.
     */
    @Override
    public String getObjectType() {
        return "PACKAGE_BODY";
    }
}
