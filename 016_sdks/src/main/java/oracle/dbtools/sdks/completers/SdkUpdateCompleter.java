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
 * Auto-completer for SDK update command parameters.
 *
 * This completer provides auto-completion for the "sdk update {SDK_NAME}" command
 * by suggesting only installed SDKs whose version differs from the latest available one.
 *
 * Key Features:
 * - Shows only SDKs that have a different latest version available
 * - Compares installed versions with latest available versions
 * - Graceful error handling for version lookup failures
 *
 * The completer works by:
 * 1. Retrieving all known SDKs from the SDK manager
 * 2. Checking which SDKs are installed locally
 * 3. For each installed SDK, comparing the current version with the latest available version
 * 4. Returning only SDKs where the versions differ
 */
public class SdkUpdateCompleter implements SemanticCompleter {

  /**
   * Provides auto-completion suggestions for SDK updates.
   *
   * @param prefix The partial text typed by the user (currently not used for filtering)
   * @param ctx The current script runner context
   * @param transformedOptionsMap Map of command options (not used in this completer)
   * @return List of completion items representing updateable SDKs, empty list on error
   */
  @Override
  public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
    // An empty list is always returned on failure, never null.
    java.util.ArrayList<CompletionItem> vals = new ArrayList<>();

    try {
      SDKSManager sdksManager = new SDKSManager();
      // Check each available SDK for updates
      for (SDK sdk : sdksManager.getSdks()) {
        try {
        // Built the same way as in the install and remove completers, so all three agree on what
        // counts as installed.
        Path sdkDir = Paths.get(sdksManager.getSdksDir() + sdk.name + "/");

        // Only consider SDKs that are currently installed
        if (Files.exists(sdkDir)) {
          // Get the currently installed version
          String installedVersion = sdksManager.readVersion(sdkDir).trim();
          // Get the latest available version from metadata
          String latestVersion = sdksManager.extractLatestVersionFromMetadataXML(
            sdk.baseUrls.stream().findFirst().get());

          // Only suggest if the installed version is not the latest
          if (!installedVersion.equals(latestVersion)) {
            // Any difference in the version string counts, including an older latest version; only
            // the installed side is trimmed before comparing.
            vals.add(new CompletionItem(sdk.name, CompletionItem.Type.KEYWORD));
          }
        }
        } catch (Exception e) {
          // Skip this SDK and keep checking the remaining ones
        }
      }
    } catch (Exception e) {
      // Silently handle any errors during completion generation
      // This prevents auto-completion failures from disrupting the user experience
    }

    // A missing base URL or an unreadable version skips only that SDK, so later SDKs are still
    // suggested.
    return vals;
  }
}
