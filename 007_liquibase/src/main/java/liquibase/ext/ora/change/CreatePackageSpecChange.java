package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreatePackageSpecStatement;
import liquibase.statement.SqlStatement;

/**
 * Creates a package spec named by getObjectName (generate-schema's change of a captured PACKAGE_SPEC); the object type is fixed to PACKAGE_SPEC.
 */
@DatabaseChange(name = "createOraclePackageSpec", description = "Create oracle package spec", priority = 1)
public class CreatePackageSpecChange extends AbstractCommonPlSqlChange {

    public CreatePackageSpecChange() {
        super();
        setObjectType("PACKAGE_SPEC");
    }

    /**
     * Copies the other change's fields, then forces the object type to PACKAGE_SPEC.
     */
    public CreatePackageSpecChange(AbstractOracleChange other) {
        super(other);
        setObjectType("PACKAGE_SPEC");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Package Spec {0} created", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(final Database database) {
        return new SqlStatement[] { new CreatePackageSpecStatement(this) };
    }

    @Override
    protected Change[] createInverses() {
        return new Change[] { new DropPackageSpecChange(this) };
    }
}
