/*
 * Defines the dropOraclePublicSynonym change: it turns its name, owner and source into one
 * DropPublicSynonymStatement and declares that it has no rollback. The type PUBLIC_SYNONYM set in
 * the constructor matches the type the statement returns.
 */
package liquibase.ext.ora.droporaclepublicsynonym;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropOraclePublicSynonym", description = "Drop oracle public synonym", priority = 1)
public class DropPublicSynonymChange extends AbstractCommonPlSqlChange {

    public DropPublicSynonymChange() {
        setObjectType("PUBLIC_SYNONYM");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Public Synonym {0} dropped", getObjectName());
    }

    /**
     * Builds a new statement on each call, so calls never share one. The changeset id, file path
     * and author are copied only when a changeset is attached; without one they stay unset.
     */
    public SqlStatement[] generateStatements(Database database) {
        DropPublicSynonymStatement statement = new DropPublicSynonymStatement();
        statement.setObjectName(getObjectName());
        statement.setObjectOwner(getOwnerName());
        statement.setSource(getSource());
        if (this.getChangeSet() != null) {
            statement.setId(this.getChangeSet().getId());
            statement.setFile(this.getChangeSet().getFilePath());
            statement.setAuthor(this.getChangeSet().getAuthor());
        }
        return new SqlStatement[]{statement};
    }

    /**
     * Returns no inverse, matching supportsRollback returning false, so this drop has no automatic
     * undo.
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
