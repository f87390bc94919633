/*
 * Runs an APEX script through one RunApexScriptStatement built from this change, with the object
 * type fixed to SCRIPT. Its checksum comes from the SQL text that RunApexScriptGenerator produces,
 * not from the raw fields. Rollback is not supported, and no inverse is built.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.CheckSum;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.generator.RunApexScriptGenerator;
import liquibase.ext.ora.statement.RunApexScriptStatement;
import liquibase.statement.SqlStatement;
import oracle.dbtools.raptor.liquibase.util.LbUtils;

@DatabaseChange(name="runApexScript", description = "Run Apex Script", priority = 1)
public class RunApexScriptChange extends AbstractCommonPlSqlChange {

    public RunApexScriptChange() {
        super();
        setObjectType("SCRIPT");
    }
	

    public RunApexScriptChange(AbstractOracleChange other) {
        super(other);
        setObjectType("SCRIPT");
    }
	
    /**
     * Returns null on any failure to build the SQL, and reports the error like the other script
     * changes.
     */
    public CheckSum generateCheckSum()  {
        // The statement is built the same way generateStatements builds it, so the checksum
        // reflects the SQL that is actually run.
        RunApexScriptStatement stmt = new RunApexScriptStatement(this);
        try {
            // Liquibase compares this checksum with the stored one to notice an edited changeset.
            // Any change to the generated SQL text therefore counts as an edit.
            return CheckSum.compute(RunApexScriptGenerator.getSqlString(stmt));
        } catch (Exception e) {
                LbUtils.report(e);
                return null;
        }
        
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
        final RunApexScriptStatement stmt = new RunApexScriptStatement(this);
        return new SqlStatement[]{
                stmt
        };
	}

	@Override
	public String getConfirmationMessage() {
		// The pattern has no {0}, so the object name passed in does not appear. Every APEX script
		// reports the same text.
		return MessageFormat.format("Script executed successfully", getObjectName());
	}
	
	@Override
	public boolean supportsRollback(Database dbms) {
		//can't rollback a sql script 
		return false;
	}
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

}
