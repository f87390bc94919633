/*
 * Maps a dropOraclePackageBody change-log entry to one DropPackageBodyStatement. Besides name,
 * owner and source, it also passes the change's object type and replaceIfExists flag through to
 * the statement. The change set's id, file path and author are copied when a change set is
 * attached. Rollback is refused: supportsRollback returns false and createInverses returns null.
 */
package liquibase.ext.ora.droporaclepackagebody;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropOraclePackageBody", description = "Drop oracle package body", priority = 1)
public class DropPackageBodyChange extends AbstractCommonPlSqlChange {

    public DropPackageBodyChange() {
        setObjectType("PACKAGE_BODY");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Package body {0} dropped", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        DropPackageBodyStatement stmt = new DropPackageBodyStatement();
        stmt.setObjectName(getObjectName());
        stmt.setObjectOwner(getOwnerName());
        // Copies the change's object type, which the constructor sets to PACKAGE_BODY; the
        // statement's own getObjectType override returns PACKAGE_BODY regardless.
        stmt.setObjectType(getObjectType());
        stmt.setReplaceIfExists(getReplaceIfExists());
        stmt.setSource(getSource());
        // Identity fields are copied only when a change set exists.
        if (getChangeSet() != null) {
            stmt.setId(getChangeSet().getId());
            stmt.setFile(getChangeSet().getFilePath());
            stmt.setAuthor(getChangeSet().getAuthor());
        }
        return new SqlStatement[] {stmt};
    }

    @Override
    public boolean supportsRollback(Database database) {
        return false;
    }

    @Override
    protected Change[] createInverses() {
        return null;
    }
}
