/*
 * Defines the dropOraclePackageSpec change: it copies its name, owner, replace flag and source
 * into one DropPackageSpecStatement and declares that it has no rollback. The type PACKAGE_SPEC
 * set in the constructor matches the type the statement returns.
 */
package liquibase.ext.ora.droporaclepackagespec;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropOraclePackageSpec", description = "Drop oracle package", priority = 1)
public class DropPackageSpecChange extends AbstractCommonPlSqlChange {

    public DropPackageSpecChange() {
        setObjectType("PACKAGE_SPEC");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Package {0} dropped", getObjectName());
    }

    /**
     * Builds a new statement on each call. The changeset id, file path and author are copied only
     * when a changeset is attached; otherwise they stay unset. This is the only drop change here
     * that passes on the replace flag.
     */
    public SqlStatement[] generateStatements(Database database) {
        DropPackageSpecStatement statement = new DropPackageSpecStatement();
        statement.setObjectName(getObjectName());
        statement.setObjectOwner(getOwnerName());
        statement.setReplaceIfExists(getReplaceIfExists());
        statement.setSource(getSource());
        if (this.getChangeSet() != null) {
            statement.setId(this.getChangeSet().getId());
            statement.setFile(this.getChangeSet().getFilePath());
            statement.setAuthor(this.getChangeSet().getAuthor());
        }
        return new SqlStatement[]{statement};
    }

    /**
     * No inverse change is built, which is why supportsRollback below returns false.
     */
    @Override
    protected Change[] createInverses() {
        return null;
    }

    @Override
    public boolean supportsRollback(Database database) {
        return false;
    }

}
