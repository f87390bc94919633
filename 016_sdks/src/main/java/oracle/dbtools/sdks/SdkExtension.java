package oracle.dbtools.sdks;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.sdks.installer.SDKSMessages;
import oracle.dbtools.sdks.installer.commands.SDKSCommand;

/**
 * SDK Extension for SQLcl
 *
 * This extension provides SDK (Software Development Kit) management capabilities
 * within SQLcl. It allows users to install, update, remove, and manage various
 * SDKs directly from the SQLcl command line interface.
 *
 * The extension implements the SQLCLService interface to integrate with SQLcl's
 * extension system and provides commands for SDK lifecycle management.
 */
public class SdkExtension implements SQLCLService {

  /**
   * Returns the command listener for SDK-related commands.
   * The SDKSCommand class handles all SDK management operations.
   *
   * @return The command listener class for SDK operations
   */
  @Override
  public Class<? extends CommandListener> getCommandListener() {
    // SQLcl instantiates this class itself, so SDKSCommand needs a constructor it can call without
    // arguments.
    return SDKSCommand.class;
  }

  /**
   * Returns a localized description of this extension.
   *
   * @return Localized extension description
   */
  @Override
  public String getExtensionDescription() {
    return SDKSMessages.getString("EXT_DESC");
  }

  /**
   * Returns the unique name of this extension.
   * This name is used to identify the extension in SQLcl.
   *
   * @return Extension name "sdk"
   */
  @Override
  public String getExtensionName() {
    // This literal is the extension's identity; changing it changes the name users and SQLcl see.
    return "sdk";
  }

  /**
   * Returns the version of this extension.
   * The version is retrieved from the message bundle.
   *
   * @return Current extension version
   */
  @Override
  public String getExtensionVersion() {
    // The version comes from the message bundle, so the bundle must define this key.
    return SDKSMessages.getString("SQLclVersion.VERSION");
  }
}
