package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropPackageBodyStatement;
import liquibase.statement.SqlStatement;

/**
 * Drops a package body named by getObjectName (the inverse of createOraclePackageBody); the object type is fixed to PACKAGE_BODY.
 */
@DatabaseChange(name = "dropOraclePackageBody", description = "Drop oracle package body", priority = 1)
public class DropPackageBodyChange extends AbstractCommonPlSqlChange {

    public DropPackageBodyChange() {
        super();
        setObjectType("PACKAGE_BODY");
    }

    /**
     * Copies the other change's fields, then forces the object type back to PACKAGE_BODY.
     */
    public DropPackageBodyChange(AbstractOracleChange other) {
        super(other);
        setObjectType("PACKAGE_BODY");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Package Body {0} dropped", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(final Database database) {
        return new SqlStatement[] { new DropPackageBodyStatement(this) };
    }

    @Override
    protected Change[] createInverses() {
        return new Change[] { new CreatePackageBodyChange(this) };
    }
}
