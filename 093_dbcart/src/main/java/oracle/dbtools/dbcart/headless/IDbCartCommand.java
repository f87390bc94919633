/*
 * Operations the processor drives on a command: options through processToolItem, then
 * validateParse, handleLog, getConfig and validate at parse time, and doCommand when the task
 * runs.
 */
package oracle.dbtools.dbcart.headless;

import java.util.List;

import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;

public interface IDbCartCommand {
	
	public void getConfig() throws InvalidCommandArgumentException;
	public Object doCommand();
	public String getHelpKey();
	public DbCartCommand.Type getType();
	/**
	 * Returns false for a key this command does not recognize.
	 */
	public boolean processToolItem(String key, List<String> values)throws InvalidCommandArgumentException;
	public void handleLog() throws InvalidCommandArgumentException;
	public void validateParse() throws InvalidCommandArgumentException;
	public void validate() throws InvalidCommandArgumentException;
}
