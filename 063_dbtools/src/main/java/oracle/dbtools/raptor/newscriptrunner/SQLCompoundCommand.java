/*
 * Groups several child commands under one SQLCommand that reports itself as a compound set command
 * and gives its original text as the compound set text.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class SQLCompoundCommand extends SQLCommand {
	/**
	 * Children are kept in the order they were added; addCommand drops nulls.
	 */
	List<SQLCommand> commands = new Vector<SQLCommand>();

	public SQLCompoundCommand(SQLCommand sqlCommand) {
		super(sqlCommand);
	}

	public SQLCompoundCommand(StmtType stmtType, StmtSubType stmtSubType, StmtResultType stmtResultType,
			boolean topLevel) {
		super(stmtType, stmtSubType, stmtResultType, topLevel);
	}

	public SQLCompoundCommand(String sql) {
		super(sql);
	}
	
	public void addCommand(SQLCommand cmd) {
		if (cmd != null) {
			commands.add(cmd);			
		}
	}
  
	public List<SQLCommand> getCommands(){
		// Read-only view: callers see later additions but cannot change the list.
		return Collections.unmodifiableList(commands);
	}

	@Override
	public boolean isSetCompoundCmd() {
		return true;
	}

	@Override
	public String getCompoundSetcmd() {
		return getOrigSQL();
	}

}
