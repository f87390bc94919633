/*
 * Registers the project command with SQLcl as a multi-command service and reads its name, version
 * and description from the project messages bundle.
 */
package oracle.dbtools.extension.project.commands.handler;

import java.util.List;

import oracle.dbtools.extension.MultiCommandSQLCLService;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;

/** The project extension: brings the {@code project} command. */
public class ProjectExtension implements MultiCommandSQLCLService {

    @Override
    public List<Class<? extends CommandListener>> getCommandListeners() {
        // The project command listener is the only one this extension registers.
        return List.of(ProjectCommand.class);
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        // The single-listener form returns null, so the listener is supplied only through
        // getCommandListeners.
        return null;
    }

    @Override
    public String getExtensionName() {
        return ProjectMessages.getString("PROJECT_CMD_NAME");
    }

    @Override
    public String getExtensionVersion() {
        // The version is read from the messages bundle, under the same key style as the name and
        // description.
        return ProjectMessages.getString("SQLclVersion.VERSION");
    }

    @Override
    public String getExtensionDescription() {
        return ProjectMessages.getString("PROJECT_CMD_DESC");
    }
}
