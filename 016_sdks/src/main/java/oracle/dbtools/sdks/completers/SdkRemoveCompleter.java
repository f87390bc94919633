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
 * Auto-completer for SDK removal command parameters.
 *
 * This completer provides auto-completion for the SDK removal command
 * by suggesting only SDKs that are currently installed.
 *
 * Key Features:
 * - Shows only currently installed SDKs as removal candidates
 * - Graceful error handling when SDK information cannot be retrieved
 * - Integration with SQLcl's auto-completion framework
 *
 * The completer works by:
 * 1. Retrieving all known SDKs from the SDK manager
 * 2. Checking which SDKs exist in the local installation directory
 * 3. Returning only the installed SDKs as completion suggestions
 */
public class SdkRemoveCompleter implements SemanticCompleter {

  /**
   * Provides auto-completion suggestions for SDK removal.
   *
   * @param prefix The partial text typed by the user (currently not used for filtering)
   * @param ctx The current script runner context
   * @param transformedOptionsMap Map of command options (not used in this completer)
   * @return List of completion items representing removable SDKs, empty list on error
   */
  @Override
  public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
    // An empty list is always returned on failure, never null.
    java.util.ArrayList<CompletionItem> vals = new ArrayList<>();

    try {
      SDKSManager sdksManager = new SDKSManager();
      // Check each available SDK to see if it's currently installed
      for (SDK sdk : sdksManager.getSdks()) {
        // Installation is judged only by whether the directory exists, so a partly removed
        // directory still counts as installed.
        Path sdkDir = Paths.get(sdksManager.getSdksDir() + sdk.name + "/");
        // Only suggest SDKs that exist in the local installation directory
        if (Files.exists(sdkDir)) {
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
