/*
 * Defines the dropOracleComment change: both constructors fix the object type to COMMENT,
 * generateStatements wraps this change in one DropCommentStatement, and no inverse is offered.
 * CreateCommentChange builds its inverse from this class.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropCommentStatement;

@DatabaseChange(name = "dropOracleComment",
description = "Drop oracle comment",
priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropCommentChange extends AbstractCommonPlSqlChange {

    /**
     * CreateCommentChange calls this with itself; COMMENT is set after super(change), so it
     * replaces any type that constructor set.
     */
    public  DropCommentChange(AbstractOracleChange change) {
        super(change);
        this.setObjectType("COMMENT");
    }
    
    public DropCommentChange() {
        super();
        this.setObjectType("COMMENT");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        
        DropCommentStatement statement = new DropCommentStatement(this);

        return new SqlStatement[]{ statement,};
    }

    @Override
    public String getConfirmationMessage() {
        return "Comment dropped";
    }
    
    @Override
    protected Change[] createInverses() {
        Change[] result = null;
              
        return result;
    }
}
