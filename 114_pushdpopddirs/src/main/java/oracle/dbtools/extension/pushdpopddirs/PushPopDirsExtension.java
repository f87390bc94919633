/*
 * Registers three shell commands (pushd, popd and dirs) as one extension, so that each command
 * class handles its own keyword. Name, description and version are fixed values, and the version
 * is read from the message bundle.
 */
package oracle.dbtools.extension.pushdpopddirs;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.extension.MultiCommandSQLCLService;
import oracle.dbtools.extension.pushdpopddirs.commands.Messages;
import oracle.dbtools.extension.pushdpopddirs.commands.dirs.DirsCommand;
import oracle.dbtools.extension.pushdpopddirs.commands.popd.PopdCommand;
import oracle.dbtools.extension.pushdpopddirs.commands.pushd.PushdCommand;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;

public class PushPopDirsExtension implements MultiCommandSQLCLService {

    @Override
    public List<Class<? extends CommandListener>> getCommandListeners() {
        // A new list is built on each call and holds the three listener classes, which the host is
        // expected to instantiate and offer each command line to.
        List<Class<? extends CommandListener>> list = new ArrayList<>();
        list.add(PushdCommand.class);
        list.add(PopdCommand.class);
        list.add(DirsCommand.class);
        return list;
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        // Returns null because the extension exposes its commands through the list above rather
        // than through one listener.
        return null;
    }

    @Override
    public String getExtensionDescription() {
        return "Utilities Pushd, popd and dirs commands";
    }

    @Override
    public String getExtensionName() {
        return "Utilities";
    }

    @Override
    public String getExtensionVersion() {
        // Looked up by key in the shared message bundle, so the reported version follows that
        // resource and is not set in code.
        return Messages.getString("SQLclVersion.VERSION");
    }
}
