/*
 * Registers the model command with SQLcl as a service. It reports one command listener, takes its
 * name, description and version from localized messages, and is enabled only while the model
 * extension feature flag is on.
 */
package oracle.dbtools.extension.model;

import java.util.List;

import oracle.dbtools.core.feature.flags.FeatureFlag;
import oracle.dbtools.extension.MultiCommandSQLCLService;
import oracle.dbtools.extension.model.handler.ModelCommand;
import oracle.dbtools.extension.model.handler.ModelCommandMessages;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;

public class ModelExtension implements MultiCommandSQLCLService {

  @Override
  public List<Class<? extends CommandListener>> getCommandListeners() {
    return List.of(ModelCommand.class);
  }

  @Override
  public Class<? extends CommandListener> getCommandListener() {
    // The listener is supplied through getCommandListeners, so this single-listener variant
    // returns null.
    return null;
  }

  @Override
  public String getExtensionDescription() {
    return ModelCommandMessages.getString("MODEL_CMD_DESC");
  }

  @Override
  public String getExtensionName() {
    return ModelCommandMessages.getString("MODEL_CMD_NAME");
  }

  @Override
  public String getExtensionVersion() {
    return ModelCommandMessages.getString("MODEL_CMD_VERSION");
  }

  @Override
  public boolean isEnabled() {
    return FeatureFlag.of("model", "extension").isEnabled();
  }
}
