package oracle.dbtools.extension.opm.command.config;

import oracle.dbtools.extension.opm.command.definition.OPMSymbols;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * Configuration management for OPM commands
 *
 * This class handles OPM-specific configuration parameters like debug and verbose modes.
 * The values are stored as properties of the script runner context.
 *
 * Usage:
 * // Setup configuration from command parameters
 * OPMConfig.setupDebugVerbose(parsedCommand, ctx);
 *
 * // Check configuration state elsewhere
 * boolean isDebug = OPMConfig.isDebug(ctx);
 * boolean isVerbose = OPMConfig.isVerbose(ctx);
 */
public class OPMConfig {

    public static final String OPM_DEBUG_PROPERTY = "opm.debug";
    public static final String OPM_VERBOSE_PROPERTY = "opm.verbose";

    // Static utility class
    private OPMConfig() {
        // Prevent instantiation
    }

    /**
     * Setup debug and verbose configuration from command parameters
     * 
     * @param p The parsed command containing the parameters
     * @param ctx The script runner context to store configuration
     */
    public static void setupDebugVerbose(ParsedCommand p, ScriptRunnerContext ctx) {
        // Check if -de or -debug parameter was passed
        boolean isDebug = false;
        // Any parser exception is treated as an absent flag, leaving the default false.
        try {
            isDebug = p.isFlagSet(OPMSymbols.DEBUG);
        } catch (Exception e) {
            // Parameter not found, use default false
        }

        // Check if -v or -verbose parameter was passed
        boolean isVerbose = false;
        try {
            isVerbose = p.isFlagSet(OPMSymbols.VERBOSE);
        } catch (Exception e) {
            // Parameter not found, use default false
        }

        // Store debug state in SQLcl properties
        if (ctx != null) {
            // Both values are always written, so a command without the flags resets any state left
            // by an earlier command on the same context.
            ctx.putProperty(OPM_DEBUG_PROPERTY, isDebug);
            ctx.putProperty(OPM_VERBOSE_PROPERTY, isVerbose);
        }
    }

    /**
     * Check if debug mode is enabled
     * 
     * @param ctx The script runner context
     * @return true if debug mode is enabled, false otherwise
     */
    public static boolean isDebug(ScriptRunnerContext ctx) {
        try {
            // A missing property yields null, and unboxing it throws, which the catch turns into
            // false; a non-Boolean value also ends up false.
            return (Boolean) ctx.getProperty(OPM_DEBUG_PROPERTY);
        } catch (Exception e) {
            return false; // Default to false if not set
        }
    }

    /**
     * Check if verbose mode is enabled
     * 
     * @param ctx The script runner context
     * @return true if verbose mode is enabled, false otherwise
     */
    public static boolean isVerbose(ScriptRunnerContext ctx) {
        try {
            return (Boolean) ctx.getProperty(OPM_VERBOSE_PROPERTY);
        } catch (Exception e) {
            return false; // Default to false if not set
        }
    }
}
