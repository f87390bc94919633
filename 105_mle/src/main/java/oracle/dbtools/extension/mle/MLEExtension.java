/*
 * Registers the MLE command with the extension service. The listener list holds only MLECommand,
 * the single-listener getter returns null, and the name, description and version text all come
 * from MLEMessages keys.
 */
package oracle.dbtools.extension.mle;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.extension.MultiCommandSQLCLService;
import oracle.dbtools.extension.mle.command.MLECommand;
import oracle.dbtools.extension.mle.command.MLEMessages;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;

public class MLEExtension implements MultiCommandSQLCLService {

    @Override
    public List<Class<? extends CommandListener>> getCommandListeners() {
        ArrayList<Class<? extends CommandListener>> list = new ArrayList<>();
        list.add(MLECommand.class);
        return list;
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        // Returns null because the command is supplied through getCommandListeners instead.
        return null;
    }

    @Override
    public String getExtensionDescription() {
        return MLEMessages.getString(MLEMessages.EXTENSION_DESC);
    }

    @Override
    public String getExtensionName() {
        return MLEMessages.getString(MLEMessages.EXTENSION_NAME);
    }

    @Override
    public String getExtensionVersion() {
        return MLEMessages.getString(MLEMessages.SQLclVersion_VERSION);
    }
}
