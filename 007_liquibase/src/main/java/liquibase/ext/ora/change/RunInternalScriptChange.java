/*
 * Runs an internal script through one RunInternalScriptStatement built from this change, with the
 * object type set to SCRIPT by both constructors. It offers no inverse, refuses rollback on every
 * database, and takes its checksum from the SQL string that RunInternalScriptGenerator builds.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.CheckSum;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.generator.RunInternalScriptGenerator;
import liquibase.ext.ora.statement.RunInternalScriptStatement;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.util.LbUtils;

@DatabaseChange(name="runInternalScript", description = "Run Oracle Script", priority = 1)
public class RunInternalScriptChange extends AbstractCommonPlSqlChange {

    public RunInternalScriptChange() {
        super();
        setObjectType("SCRIPT");
    }
    

    public RunInternalScriptChange(AbstractOracleChange other) {
        super(other);
        // SCRIPT replaces any type copied from the other change, because it is set after
        // super(other).
        setObjectType("SCRIPT");
    }
    
    @Override
    protected Change[] createInverses() {
            return null;
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
        final RunInternalScriptStatement stmt = new RunInternalScriptStatement(this);
        return new SqlStatement[]{
                stmt
        };
	}

	@Override
	public String getConfirmationMessage() {
		// With no placeholder in the pattern, the name argument is ignored and the text is fixed.
		return MessageFormat.format("Script executed successfully", getObjectName());
	}
	
    @Override
    public boolean supportsRollback( Database database ) {
        // A script has no inverse here, so rollback is turned off for every database.
        return false;
    }
    
    public CheckSum generateCheckSum()  {
        RunInternalScriptStatement stmt = new RunInternalScriptStatement(this);
        try {
            // Hashing the generated SQL ties the checksum to the script text that actually runs. A
            // script whose text changes gets a different checksum.
            return CheckSum.compute(RunInternalScriptGenerator.getSqlString(stmt));
        } catch (Exception e) {
            // Any exception from building the SQL is reported, and null is returned instead of a
            // checksum.
            LbUtils.report(e);
            return null;
        }
        
    }

}
