/*
 * Handles the runOrdsScript entry with one RunOrdsScriptStatement built from this change, typed
 * SCRIPT by both constructors. Its checksum is computed over the SQL that RunOrdsScriptGenerator
 * renders. It builds no inverse and refuses rollback on every database.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.CheckSum;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.generator.RunOrdsScriptGenerator;
import liquibase.ext.ora.statement.RunOrdsScriptStatement;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.util.LbUtils;

@DatabaseChange(name="runOrdsScript", description = "Run Ords Script", priority = 1)
public class RunOrdsScriptChange extends AbstractCommonPlSqlChange {

    public RunOrdsScriptChange() {
        super();
        setObjectType("SCRIPT");
    }
    

    public RunOrdsScriptChange(AbstractOracleChange other) {
        super(other);
        // Coming after super(other), this makes sure the copied change's type is replaced.
        setObjectType("SCRIPT");
    }
    
    @Override
    protected Change[] createInverses() {
            return null;
    }
    
    public CheckSum generateCheckSum()  {
        RunOrdsScriptStatement stmt = new RunOrdsScriptStatement(this);
        try {
            // Because the rendered SQL is hashed, editing the script text changes the checksum.
            return CheckSum.compute(RunOrdsScriptGenerator.getSqlString(stmt));
        } catch (Exception e) {
            // Any exception is reported and null is returned, so callers get no checksum rather
            // than an error.
            LbUtils.report(e);
            return null;
        }
        
    }
    
    @Override
    public boolean supportsRollback( Database database ) {
        // Always false; the script cannot be undone through this change.
        return false;
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
        final RunOrdsScriptStatement stmt = new RunOrdsScriptStatement(this);
        return new SqlStatement[]{
                stmt
        };
	}

	@Override
	public String getConfirmationMessage() {
		// No placeholder appears in the pattern, so the name argument has no effect on the
		// message.
		return MessageFormat.format("Script executed successfully", getObjectName());
	}
}
