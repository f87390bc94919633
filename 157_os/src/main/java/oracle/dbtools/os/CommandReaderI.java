/*
 * Gives access to OSCommand definitions; CommandHandler uses searchCommand for requests and
 * getCommands for the metadata catalog.
 */
package oracle.dbtools.os;

import java.util.List;

import oracle.dbtools.os.model.OSCommand;

public interface CommandReaderI {
	OSCommand searchCommand(String name);
	OSCommand searchCommand(String commandName, String verbName);
	List<OSCommand> getCommands();
	List<OSCommand> getCommands(String name);
}
