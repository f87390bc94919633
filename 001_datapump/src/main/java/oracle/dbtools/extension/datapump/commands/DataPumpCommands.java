/*
 * Registers DataPumpCommand in CommandRegistry as the listener for statements of subtype
 * G_S_DATAPUMP.
 */
package oracle.dbtools.extension.datapump.commands;

import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;

public class DataPumpCommands {
	
	public static void registerCommands() {
		
		CommandRegistry.addListener(DataPumpCommand.class, SQLCommand.StmtSubType.G_S_DATAPUMP);
		
	}

}
