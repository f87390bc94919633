package oracle.dbtools.sdks.completers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.sdks.installer.commands.SDKSManager;
import oracle.dbtools.sdks.installer.dto.SDK;

/**
 * Auto-completer for SDK installation command parameters.
 *
 * This completer provides auto-completion for the "sdk install {SDK_NAME}" command
 * by suggesting known SDKs that are not currently installed.
 *
 * Key Features:
 * - Filters out already installed SDKs from suggestions
 * - Graceful error handling when SDK information cannot be retrieved
 * - Integration with SQLcl's auto-completion system
 *
 * The completer works by:
 * 1. Retrieving all known SDKs from the SDK manager
 * 2. Checking which SDKs are already installed locally
 * 3. Returning only uninstalled SDKs as completion suggestions
 */
public class SdkInstallCompleter implements SemanticCompleter {

  /**
   * Provides auto-completion suggestions for SDK installation.
   *
   * @param prefix The partial text typed by the user (currently not used for filtering)
   * @param ctx The current script runner context
   * @param transformedOptionsMap Map of command options (not used in this completer)
   * @return List of completion items representing installable SDKs, empty list on error
   */
  @Override
  public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
    // An empty list is always returned on failure, never null.
    java.util.ArrayList<CompletionItem> vals = new ArrayList<>();

    try {
      // A new manager is built on every completion request, so any metadata it loads is reloaded
      // each time.
      SDKSManager sdksManager = new SDKSManager();
      // Check each available SDK to see if it's already installed
      for (SDK sdk : sdksManager.getSdks()) {
        // The path is built by concatenating strings, so getSdksDir must end with a separator,
        // e.g. "/sdks/" plus "foo" gives "/sdks/foo/".
        Path sdkDir = Paths.get(sdksManager.getSdksDir() + sdk.name + "/");
        // Only suggest SDKs that are not already installed
        if (!Files.exists(sdkDir)) {
          // The prefix is not used to filter here; narrowing the list is left to the caller.
          vals.add(new CompletionItem(sdk.name, CompletionItem.Type.KEYWORD));
        }
      }
    } catch (Exception e) {
      // Silently handle any errors during completion generation
      // This prevents auto-completion failures from disrupting the user experience
    }

    // If an exception is thrown partway through, the SDKs collected before it are still returned.
    return vals;
  }
}
