package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * The statement of a package spec's create change.
 */
public class CreatePackageSpecStatement extends AbstractCommonPlSqlStatement {

    public CreatePackageSpecStatement(final AbstractOracleChange change) {
        super(change);
    }

    /**
     * Matches the PACKAGE_SPEC type set on the change.
     */
    @Override
    public String getObjectType() {
        return "PACKAGE_SPEC";
    }
}
