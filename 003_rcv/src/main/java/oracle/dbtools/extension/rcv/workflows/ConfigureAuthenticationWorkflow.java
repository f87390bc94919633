/*
 * Updates the stored OCI authentication: the method, the config file path and the profile name.
 * The constructor validates the option combination first and throws before any steps are set if it
 * is invalid. The steps then run in order: create the parent directory of the metadata file, test
 * API-key credentials by loading them, and save the new authentication into the global metadata.
 * The save step writes through the globalMetadata loaded in initState, so initState must run
 * before the steps.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVOptions.Options;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.OCIAuthentication;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * This workflow allows the user to update authentication information (method, OCI config path and profile name). 
 */
public class ConfigureAuthenticationWorkflow extends ProtectedDatabaseWorkflow {

  private OCIAuthentication.Method method;
  private String ociConfig;
  private String profileName;
  private GlobalMetadata globalMetadata;

  public ConfigureAuthenticationWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
    super("update authentication", command, conn, ctx);
    
    // checkOptions runs in the constructor, so an invalid combination throws
    // IllegalArgumentException and the workflow is never built.
    Result optionsCheck = checkOptions();
    if (optionsCheck.getStatus().equals(Status.FAILED)) {
      throw new IllegalArgumentException(optionsCheck.getMessage());
    }

    List<UnitOfWork> steps = new ArrayList<>();
    steps.add(new CreateMetadataDirectory());
    steps.add(new ValidateAuthentication());
    steps.add(new UpdateMetadata());
    super.setSteps(steps);
  }

  @Override
  public boolean isApplicable() {
    return true;
  }

  @Override
  public void initState() {
    ParsedCommand command = getCommand();
    // Enum.valueOf needs the option text to match a Method constant name exactly, and throws
    // IllegalArgumentException if it does not.
    method = OCIAuthentication.Method.valueOf((String) command.getOptionValue(Options.METHOD));
    ociConfig = (String) command.getOptionValue(Options.OCI_CONFIG);
    profileName = (String) command.getOptionValue(Options.PROFILE_NAME);
    
    // A fresh load, unlike the static copy in AddRecoveryServiceSubnetWorkflow; the changes made
    // in UpdateMetadata are written back through this instance.
    globalMetadata = GlobalMetadata.load();
  }

  private class CreateMetadataDirectory implements UnitOfWork {
    @Override
    public Result run() {
      Logger logger = getLogger();
      logger.log(Level.INFO, "Setting up environment");
      getProtectedDatabaseMetadata();

      Path metadataFilePath = Paths.get(GlobalMetadata.getMetadataFile());
      // getParent returns null when the metadata path has no directory part, and in that case
      // nothing is created.
      Path parentDir = metadataFilePath.getParent();

      // Create the directory if it doesn't exist
      if (parentDir != null && !Files.exists(parentDir)) {
          try {
              // createDirectories also creates any missing ancestors, so UpdateMetadata can then
              // save the file.
              Files.createDirectories(parentDir);
          } catch (IOException e) {
              String error = "Failed to setup environment:" + e.getMessage();
              logger.log(Level.INFO, error, e);
              return Result.uawMetadataError(error);
          }
      }
      return new Result(Status.SUCCESS);
    }
  }

  private class ValidateAuthentication implements UnitOfWork {
    @Override
    public Result run() {
      Logger logger = getLogger();
      logger.log(Level.INFO, "Validate authentication");
      // Only API_KEY credentials are checked here; every other method passes this step without any
      // validation.
      if (method.equals(OCIAuthentication.Method.API_KEY)) {
        OCIAuthentication auth = new OCIAuthentication(method, ociConfig, profileName);
        try {
          // The provider is built only to prove that the config file and profile can be read, and
          // the instance is discarded; any exception is turned into a validation error.
          new ConfigFileAuthenticationDetailsProvider(auth.getConfigFile(), auth.getProfileName());
        } catch (Exception e) {
          String error = "Failed to update authentication: " + e.getMessage();
          logger.log(Level.INFO, error, e);
          return Result.uawValidateAuthenticationError(error);
        }
      }
      return new Result(Status.SUCCESS);
    }
  }

  private class UpdateMetadata implements UnitOfWork {
    @Override
    public Result run() {
      Logger logger = getLogger();
      logger.log(Level.INFO, "Update metadata");

      // A new OCIAuthentication replaces the one held in the metadata, so a profile name left out
      // becomes null here as well.
      globalMetadata.setAuthentication(new OCIAuthentication(method, ociConfig, profileName));
      try {
          globalMetadata.save();
      } catch (IOException e) {
        String error = "Failed to update metadata with new authentication: " + e.getMessage();
        logger.log(Level.INFO, error, e);
        return Result.uawMetadataUpdateError(error);
      }
      return new Result(Status.SUCCESS);
    }
  }

  /**
   * Checks that user options are valid
   */
  public Result checkOptions() {
    ParsedCommand command = getCommand();
    // The method is compared to "RESOURCE_PRINCIPAL" in exact upper case, and when it matches,
    // neither a config path nor a profile may be given.
    if (command.getOptionValue(Options.METHOD).equals("RESOURCE_PRINCIPAL")) {
      if (command.getOptionValue(Options.OCI_CONFIG) != null) {
        String error = String.format("-%s cannot be used when -%s is resource_principal.", Options.OCI_CONFIG, Options.METHOD);
        return Result.invalidOption(error); 
      }
      if (command.getOptionValue(Options.PROFILE_NAME) != null) {
        String error = String.format("-%s cannot be used when -%s is resource_principal.", Options.PROFILE_NAME, Options.METHOD);
        return Result.invalidOption(error); 
      }
    }
    return new Result(Status.SUCCESS);
  }
  
}
