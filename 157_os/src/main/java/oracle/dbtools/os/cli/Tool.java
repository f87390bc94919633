package oracle.dbtools.os.cli;

import java.util.List;

import oracle.dbtools.os.CommandReaderI;
import oracle.dbtools.os.model.OSCommand;

/**
 * One tool entry from the CLI config.
 */
public class Tool {
	// the tool path from the CLI xml
	String path;
	// the tool name from the CLI xml
	String name;
	// the name of the commands file associated with the tool path
	String commandsFile;

    private final CommandReaderI commandReader;

    public Tool(CommandReaderI commandReader) {
        this.commandReader = commandReader;
    }

    public OSCommand getCommand(String command) {
        // Commands are looked up lazily in the tool's commands file on every call.
        return commandReader.searchCommand(command, commandsFile);
    }
	
	public List<OSCommand> getCommands() {
		return commandReader.getCommands(commandsFile);
	}
}
