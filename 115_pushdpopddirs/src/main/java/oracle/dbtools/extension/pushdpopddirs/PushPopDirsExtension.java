/*
 * Registers the pushd, popd and dirs command listeners with SQLcl as one multi-command extension,
 * and reports its name, description and a version read from the message bundle. The listener
 * classes are supplied only through the list, and the single-listener getter returns null.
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

/**
 * Implementation of the SQLCl Extension.
 *
 */
public class PushPopDirsExtension implements MultiCommandSQLCLService
{

    @Override
    public List<Class<? extends CommandListener>> getCommandListeners()
    {
        // A fresh list is built on each call, holding the three listener classes in the order
        // pushd, popd, dirs.
        List<Class<? extends CommandListener>> list = new ArrayList<Class<? extends CommandListener>>();
        list.add(PushdCommand.class);
        list.add(PopdCommand.class);
        list.add(DirsCommand.class);
        return list;
    }

    @Override
    public Class<? extends CommandListener> getCommandListener()
    {
        return null;
    }

    @Override
    public String getExtensionDescription()
    {
        return "Utilities Pushd, popd and dirs commands";
    }

    @Override
    public String getExtensionName()
    {
        return "utilities";
    }

    @Override
    public String getExtensionVersion()
    {
        // The version string is looked up by key in Messages rather than fixed here.
        return Messages.getString("SQLclVersion.VERSION");
    }
}
