package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreatePackageBodyStatement;
import liquibase.statement.SqlStatement;

/**
 * Creates a package body named by getObjectName (generate-schema's change of a captured PACKAGE_BODY); the object type is fixed to PACKAGE_BODY.
 */
@DatabaseChange(name = "createOraclePackageBody", description = "Create oracle package body", priority = 1)
public class CreatePackageBodyChange extends AbstractCommonPlSqlChange {

    public CreatePackageBodyChange() {
        super();
        setObjectType("PACKAGE_BODY");
    }

    /**
     * Copies the other change's fields, then forces the object type to PACKAGE_BODY.
     */
    public CreatePackageBodyChange(AbstractOracleChange other) {
        super(other);
        setObjectType("PACKAGE_BODY");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Package Body {0} created", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(final Database database) {
        return new SqlStatement[] { new CreatePackageBodyStatement(this) };
    }

    @Override
    protected Change[] createInverses() {
        return new Change[] { new DropPackageBodyChange(this) };
    }
}
