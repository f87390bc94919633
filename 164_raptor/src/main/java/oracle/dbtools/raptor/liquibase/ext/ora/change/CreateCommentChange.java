/*
 * Defines the createOracleComment change, which fixes its object type to COMMENT in both
 * constructors and emits a single CreateCommentStatement built from itself. Its inverse is a
 * DropCommentChange built from this change, and that class sets the COMMENT type as well.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateCommentStatement;

@DatabaseChange(name = "createOracleComment",
description = "Create oracle comment",
priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateCommentChange extends AbstractCommonPlSqlChange {

    public  CreateCommentChange(AbstractOracleChange change) {
        super(change);
        // The type is set after super(change), so it replaces any type that constructor set from
        // the source change.
        this.setObjectType("COMMENT");
    }
    
    public CreateCommentChange() {
        super();
        this.setObjectType("COMMENT");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        
        CreateCommentStatement statement = new CreateCommentStatement(this);

        return new SqlStatement[]{ statement,};
    }

    @Override
    public String getConfirmationMessage() {
        return "Comment dropped";
    }
    
    @Override
    protected Change[] createInverses() {
        Change[] result = new Change[1];
      
        DropCommentChange inverse = new DropCommentChange( this );
                
        result[0] = inverse;
        return result;
    }
}
