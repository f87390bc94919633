package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropPackageSpecStatement;
import liquibase.statement.SqlStatement;

/**
 * Drops a package spec named by getObjectName (the inverse of createOraclePackageSpec); the object type is fixed to PACKAGE_SPEC.
 */
@DatabaseChange(name = "dropOraclePackageSpec", description = "Drop oracle package spec", priority = 1)
public class DropPackageSpecChange extends AbstractCommonPlSqlChange {

    public DropPackageSpecChange() {
        super();
        setObjectType("PACKAGE_SPEC");
    }

    /**
     * Copies the other change's fields, then forces the object type back to PACKAGE_SPEC.
     */
    public DropPackageSpecChange(AbstractOracleChange other) {
        super(other);
        setObjectType("PACKAGE_SPEC");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Package Spec {0} dropped", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(final Database database) {
        return new SqlStatement[] { new DropPackageSpecStatement(this) };
    }

    @Override
    protected Change[] createInverses() {
        return new Change[] { new CreatePackageSpecChange(this) };
    }
}
