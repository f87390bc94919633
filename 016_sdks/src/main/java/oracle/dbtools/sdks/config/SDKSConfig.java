package oracle.dbtools.sdks.config;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.sdks.installer.commands.SDKSOptions;

/**
 * Configuration management class for the SDK Installer.
 * 
 * This class handles debug and verbose settings for the SDK installer,
 * storing them in the script runner context.
 */
public class SDKSConfig {

	// Property keys for storing debug and verbose settings in the context
	public static final String SDKINSTALLER_DEBUG_PROPERTY = "sdkinstaller.debug";
	/**
	 * These keys are shared through the context, so readers must use the same constants.
	 */
	public static final String SDKINSTALLER_VERBOSE_PROPERTY = "sdkinstaller.verbose";

    /**
     * Sets up debug and verbose configuration based on parsed command flags.
     * 
     * This method extracts debug and verbose flags from the parsed command
     * and stores them in the script runner context for later use.
     * 
     * @param parsedCommand The parsed command containing flags
     */
    public static void setupDebugVerbose(ParsedCommand parsedCommand) {
        // Get current script runner context
        ScriptRunnerContext ctx = ScriptRunnerContext.getCurrentContext();
        
        // Initialize debug and verbose flags
        boolean debug = false;
        // Both flags default to false, so a parse failure leaves debug and verbose off.
        boolean verbose = false;
        
        // Check if debug flag is set
        try {
            // An exception from isFlagSet, for example when the option is not defined for this
            // command, is treated as an unset flag.
            debug = parsedCommand.isFlagSet(SDKSOptions.Options.DEBUG);
        } catch (Exception e) {
            debug = false;
        }
        
        // Check if verbose flag is set
        try {
            verbose = parsedCommand.isFlagSet(SDKSOptions.Options.VERBOSE);
        } catch (Exception e) {
            verbose = false;
        }
        
        // Store settings in context for later use
        ctx.putProperty(SDKINSTALLER_VERBOSE_PROPERTY, verbose);
        // Both properties are always written, so a later command without the flags clears values
        // left by an earlier one.
        ctx.putProperty(SDKINSTALLER_DEBUG_PROPERTY, debug);
    }

    public static boolean isDebug() {
        // Reads from whatever context is current on this call, not necessarily the one
        // setupDebugVerbose wrote to.
        return SDKSConfig.isDebug(ScriptRunnerContext.getCurrentContext());
    }

    public static boolean isDebug(ScriptRunnerContext ctx) {
        boolean debug;
        try {
            // An unset property or a value that is not Boolean fails the cast and is caught,
            // giving false.
            debug = (boolean) ctx.getProperty(SDKINSTALLER_DEBUG_PROPERTY);
        } catch (Exception e) {
            debug = false;
        }
        return debug;
    }

    public static boolean isVerbose() {
        return SDKSConfig.isVerbose(ScriptRunnerContext.getCurrentContext());
    }

    public static boolean isVerbose(ScriptRunnerContext ctx) {
        boolean verbose;
        try {
            // An unset property or a value that is not Boolean fails the cast and is caught,
            // giving false.
            verbose = (boolean) ctx.getProperty(SDKINSTALLER_VERBOSE_PROPERTY);
        } catch (Exception e) {
            verbose = false;
        }
        return verbose;
    }
}
