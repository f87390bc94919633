/*
 * Handles the runOracleScript entry by wrapping this change in one RunOracleScriptStatement, with
 * the type fixed to SCRIPT. The checksum is computed over the SQL string from
 * RunOracleScriptGenerator. No inverse is built, and rollback is refused for every database.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.CheckSum;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.generator.RunOracleScriptGenerator;
import liquibase.ext.ora.statement.RunOracleScriptStatement;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.util.LbUtils;

@DatabaseChange(name="runOracleScript", description = "Run Oracle Script", priority = 1)
public class RunOracleScriptChange extends AbstractCommonPlSqlChange {

    public RunOracleScriptChange() {
        super();
        setObjectType("SCRIPT");
    }
    

    public RunOracleScriptChange(AbstractOracleChange other) {
        super(other);
        // Set after the copy, so a copied change always ends up typed SCRIPT.
        setObjectType("SCRIPT");
    }
    
    @Override
    protected Change[] createInverses() {
            return null;
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
        final RunOracleScriptStatement stmt = new RunOracleScriptStatement(this);
        return new SqlStatement[]{
                stmt
        };
	}

	@Override
	public String getConfirmationMessage() {
		// The pattern holds no {0}, so the object name is dropped and every run gives the same
		// message.
		return MessageFormat.format("Script executed successfully", getObjectName());
	}
	
    @Override
    public boolean supportsRollback( Database database ) {
        // False for every database, matching the null inverse above.
        return false;
    }
    
    public CheckSum generateCheckSum()  {
        RunOracleScriptStatement stmt = new RunOracleScriptStatement(this);
        try {
            // The statement is rebuilt exactly as in generateStatements, so the checksum is taken
            // over the same SQL that executes. If that SQL changes, the checksum changes.
            return CheckSum.compute(RunOracleScriptGenerator.getSqlString(stmt));
        } catch (Exception e) {
            // Failures while producing the SQL are reported through LbUtils, and the method
            // returns null instead of throwing.
            LbUtils.report(e);
            return null;
        }
        
    }

}
