package liquibase.ext.ora.runoraclescript;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

/**
 * Statement that carries a script run; its object type is always SCRIPT.
 */
public class RunOracleScriptStatement extends AbstractCommonPlSqlStatement {
	@Override
	public String getObjectType() {
		return "SCRIPT";
	}
}
