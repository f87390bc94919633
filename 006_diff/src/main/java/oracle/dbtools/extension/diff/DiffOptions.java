package oracle.dbtools.extension.diff;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/**
 * Option identifiers for the `diff` command.
 * <p>
 * This enum lists all supported CLI options for the `diff` command. Its name/help-id overrides
 * translate underscores in enum names to dashes for the command line and back for help IDs.
 * <p>
 * Options summary:
 * <ul>
 *   <li>{@code SOURCE} - Source connection name or JDBC URL (required).</li>
 *   <li>{@code TARGET} - Optional target connection name or JDBC URL.</li>
 *   <li>{@code ARTIFACT_OUT} - Output directory for generated artifacts.</li>
 *   <li>{@code PROJECT_DIR} - Use an existing base project folder.</li>
 *   <li>{@code GENERATE_ROLLBACK} - Enable rollback script generation.</li>
 *   <li>{@code PARALLEL_EXPORTS} - Export source and target in parallel.</li>
 *   <li>{@code LOG} - Enable spool logging to diff.log.</li>
 *   <li>{@code VERBOSE} - Enable detailed execution logging.</li>
 *   <li>{@code DEBUG} - Enable debug output.</li>
 * </ul>
 */
public class DiffOptions {

  public static final String BASE_COMMAND = "diff";
  public static final String BASE_COMMAND_S = "di";

  /**
   * Symbol identifiers for command options.
   * Implements {@link Id} so they can be used directly with the type-safe parser,
   * completer, and help systems.
   */
  public enum Symbol implements Id {
    /** Diff command identifier */
    DIFF,
    /** Source connection identifier */
    SOURCE,
    /** Target connection identifier */
    TARGET,
    /** Artifact output directory identifier */
    ARTIFACT_OUT,
    /** Verbose output flag identifier */
    VERBOSE,
    /** Debug mode flag identifier */
    DEBUG,
    /** Existing base project directory identifier */
    PROJECT_DIR,
    /** Parallel export flag identifier */
    PARALLEL_EXPORTS,
    /** Spool log flag identifier */
    LOG,
    /** Generate rollback flag identifier */
    GENERATE_ROLLBACK;

    @Override
    public String getName() {
      // For example, ARTIFACT_OUT is typed as "artifact-out" on the command line.
      return Id.super.getName().replace("_", "-");
    }

    @Override
    public String getHelpId() {
      // This reverses the dash substitution so help IDs keep underscores, such as ARTIFACT_OUT,
      // matching help resource keys.
      return Id.super.getHelpId().replace("-", "_");
    }
  }
}
