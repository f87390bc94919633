/*
 * Registers the command line's command listeners with the shared CommandRegistry, its show
 * handlers with ShowRegistry, and several service loaders. Commands built with this class are
 * registered by class literal. The others are looked up by name through command, so any whose
 * class, or a class it needs, cannot be loaded is skipped quietly instead of stopping start-up.
 * GET, LIST and INPUT put the console copy ahead of the engine's through consoleFirst, and PROMPT
 * replaces the default handler only when the named class loads. Classes that offer a registration
 * method rather than a listener are reached by reflection through call.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.SQLCLServices;
import oracle.dbtools.raptor.format.FormatterServices;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistryInitializer;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.Help;
import oracle.dbtools.raptor.newscriptrunner.commands.editor.AppendCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.editor.ChangeCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.editor.DelCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.editor.SaveCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.editor.SetSuffix;
import oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry;
import oracle.dbtools.raptor.scriptrunner.commands.HistoryCommand;
import oracle.dbtools.raptor.scriptrunner.commands.InfoCmd;
import oracle.dbtools.raptor.scriptrunner.commands.RepeatSQLBufferCmd;
import oracle.dbtools.raptor.scriptrunner.commands.Set121LongIdentifier;
import oracle.dbtools.raptor.scriptrunner.commands.SetAutosuggestion;
import oracle.dbtools.raptor.scriptrunner.commands.SetCodescan;
import oracle.dbtools.raptor.scriptrunner.commands.SetHistory;
import oracle.dbtools.raptor.scriptrunner.commands.SetSQLPlusCompatability;
import oracle.dbtools.raptor.scriptrunner.commands.SetSQLPrompt;
import oracle.dbtools.raptor.scriptrunner.commands.SetStatusBar;
import oracle.dbtools.raptor.scriptrunner.commands.ShowDrivers;
import oracle.dbtools.raptor.scriptrunner.commands.ShowExtensions;
import oracle.dbtools.raptor.scriptrunner.commands.ShowKeyMap;
import oracle.dbtools.raptor.scriptrunner.commands.Shutdown;
import oracle.dbtools.raptor.scriptrunner.commands.SshTunnelCommand;
import oracle.dbtools.raptor.scriptrunner.commands.Startup;
import oracle.dbtools.raptor.scriptrunner.commands.editor.StoreCommand;
import oracle.dbtools.raptor.scriptrunner.commands.version.VersionCommand;

/**
 * Initializes new CommandRegistry
 * 
 */
public class SqlClCommandsInitializer implements CommandRegistryInitializer {

	public void initialize() {
		
		CommandRegistry.addListener(HistoryCommand.class, SQLCommand.StmtSubType.G_S_HISTORY);
		
        consoleFirst(command("oracle.dbtools.raptor.scriptrunner.commands.editor.GetCommand"), oracle.dbtools.raptor.newscriptrunner.commands.editor.GetCommand.class, SQLCommand.StmtSubType.G_S_GET);
        CommandRegistry.addListener(SaveCommand.class, SQLCommand.StmtSubType.G_S_SAVE);
        CommandRegistry.addListener(StoreCommand.class, SQLCommand.StmtSubType.G_S_STORE);
        consoleFirst(command("oracle.dbtools.raptor.scriptrunner.commands.editor.ListCommand"), oracle.dbtools.raptor.newscriptrunner.commands.editor.ListCommand.class, SQLCommand.StmtSubType.G_S_LIST);
        // command to add text to end of the current line
        addListener(command("oracle.dbtools.raptor.scriptrunner.commands.editor.AppendCommand", AppendCommand.class), SQLCommand.StmtSubType.G_S_APPEND);
        CommandRegistry.addListener(ChangeCommand.class, SQLCommand.StmtSubType.G_S_CHANGE);
        CommandRegistry.addListener(DelCommand.class, SQLCommand.StmtSubType.G_S_DEL_PLUS);
        CommandRegistry.addListener(SetSuffix.class, SQLCommand.StmtSubType.G_S_SET_SUFFIX);

		// EDIT has no fallback: without the named class, no EDIT handler is added here.
		addListener(command("oracle.dbtools.raptor.scriptrunner.cmdline.editor.EditCommand"), SQLCommand.StmtSubType.G_S_EDIT);

		consoleFirst(command("oracle.dbtools.raptor.scriptrunner.commands.editor.InputCommand"), oracle.dbtools.raptor.newscriptrunner.commands.editor.InputCommand.class, SQLCommand.StmtSubType.G_S_INPUT);

		CommandRegistry.addListener(SshTunnelCommand.class, SQLCommand.StmtSubType.G_S_SSHTUNNEL);

        CommandRegistry.addListener(Startup.class, SQLCommand.StmtSubType.G_S_STARTUP);
        CommandRegistry.addListener(Shutdown.class, SQLCommand.StmtSubType.G_S_SHUTDOWN);

        // set color is registered under the unknown set type
        addListener(command("oracle.dbtools.raptor.scriptrunner.cmdline.editor.SetColorCommand"), SQLCommand.StmtSubType.G_S_SET_UNKNOWN);
        // the settings' SET ("set [namespace] setting value") takes the SET options no other command knows
        addListener(command("oracle.dbtools.raptor.newscriptrunner.commands.settings.SetCommand"), SQLCommand.StmtSubType.G_S_SET_UNKNOWN);
        CommandRegistry.addListener(SetSQLPlusCompatability.class, SQLCommand.StmtSubType.G_S_SET_SQLCOMPATABILITY);

        // SetCodescan goes in through plain addListener under the all-statements subtype, while
        // SetSQLPrompt and several listeners below use addForAllStmtsListener for the same
        // subtype.
        CommandRegistry.addListener(SetCodescan.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);

        CommandRegistry.addListener(SetHistory.class, SQLCommand.StmtSubType.G_S_SET_HISTORY);
        addListener(command("oracle.dbtools.raptor.scriptrunner.commands.SetHighlighting"), SQLCommand.StmtSubType.G_S_SET_HIGHLIGHTING);
        
        CommandRegistry.addListener(SetStatusBar.class , SQLCommand.StmtSubType.G_S_SET_STATUSBAR);
        CommandRegistry.addListener(SetAutosuggestion.class , SQLCommand.StmtSubType.G_S_SET_AUTOSUGGESTIONS);
        addListener(command("oracle.dbtools.raptor.scriptrunner.commands.KeymapCommand"), SQLCommand.StmtSubType.G_S_KEYMAP);
        addListener(command("oracle.dbtools.raptor.scriptrunner.commands.OraDebug"), SQLCommand.StmtSubType.G_S_ORADEBUG);

        
        // do for all stmts
        CommandRegistry.addForAllStmtsListener(SetSQLPrompt.class , SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addForAllStmtsListener(RepeatSQLBufferCmd.class , SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        // Pwd, like each command registered below through addListener(command(...)), is added only
        // when its class loads.
        addListener(command("oracle.dbtools.raptor.scriptrunner.commands.editor.Pwd"), SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addListener(oracle.dbtools.raptor.scriptrunner.commands.editor.Cd.class, SQLCommand.StmtSubType.G_S_CD);
        CommandRegistry.addListener(Set121LongIdentifier.class, SQLCommand.StmtSubType.G_S_SET_IGNORE_SETTING_MODE);
        // VersionCommand is the one all-statements listener added without a subtype argument.
        CommandRegistry.addForAllStmtsListener(VersionCommand.class);
        CommandRegistry.addListener(ShowDrivers.class, SQLCommand.StmtSubType.G_S_DRIVERS);
        addListener(command("oracle.dbtools.raptor.scriptrunner.commands.NLSLANGListener"), SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        addListener(command("oracle.dbtools.raptor.scriptrunner.commands.SetWallet"), SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        addListener(command("oracle.dbtools.plusplus.connections.db.ConnectionStoreCommand"), SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        addListener(command("oracle.dbtools.plusplus.secret.SecretCommand"), SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        addListener(command("oracle.dbtools.raptor.scriptrunner.commands.ocidbmetrics.OCIMetricsCommand"), SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        ShowRegistry.register(ShowExtensions.class);
        ShowRegistry.register(ShowKeyMap.class);
        // SHOW CLOUDCONFIG reports what the cloudconfig settings namespace set (SET is the namespace's).
        ShowRegistry.register(oracle.dbtools.raptor.scriptrunner.commands.SetCloudConfig.class);
        // Invokes the static NetCommands.registerCommands() if that class loads; a missing class
        // is skipped, and a reflection failure is logged.
        call("oracle.dbtools.net.commands.NetCommands", "registerCommands");
        // Falls back to the engine's Help when HelpCmd cannot be loaded, so G_S_HELP always gets a
        // handler here.
        addListener(command("oracle.dbtools.raptor.scriptrunner.commands.HelpCmd", Help.class), SQLCommand.StmtSubType.G_S_HELP);
        // replace the default prompt handler
        Class<? extends CommandListener> promptCmd = command("oracle.dbtools.raptor.scriptrunner.commands.PromptCmd");
        // The default PROMPT handler is removed only once a replacement is in hand, so a missing
        // PromptCmd leaves the default in place.
        if (promptCmd != null) {
            CommandRegistry.removeListener(SQLCommand.StmtSubType.G_S_PROMPT);
            CommandRegistry.addListener(promptCmd, SQLCommand.StmtSubType.G_S_PROMPT);
        }
        CommandRegistry.addForAllStmtsListener(InfoCmd.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        addListener(command("oracle.dbtools.raptor.scriptrunner.commands.SODACmd"), SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        addListener(command("oracle.dbtools.raptor.scriptrunner.commands.OraPKICommand"), SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        addListener(command("oracle.dbtools.raptor.newscriptrunner.commands.schemainfo.SchemaInfoCommand"), SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
	    // These two service registrations are called directly, unlike the validator loader below,
	    // which is reached only by name.
	    SQLCLServices.getInstance().registerServices();
	    FormatterServices.getInstance().registerFormatterServices();
	    // Runs ValidatorServiceLoader.getInstance(), then registerServices() on the instance it
	    // returns.
	    call("oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.ValidatorServiceLoader", "getInstance", "registerServices");
	}

	/**
	 * The command's class, or null while it is not in the build: about half of the commands wait
	 * on the console (JLine), the settings framework or the command parser (util.parser).
	 */
	private static Class<? extends CommandListener> command(String className) {
		try {
			// Passing true runs the class's static initializer now, so a missing dependency shows
			// up here as a LinkageError such as NoClassDefFoundError. asSubclass throws
			// ClassCastException when the class is not a CommandListener.
			return Class.forName(className, true, SqlClCommandsInitializer.class.getClassLoader()).asSubclass(CommandListener.class);
		} catch (ClassNotFoundException | LinkageError | ClassCastException e) {
			// Each of the caught failures becomes null, which every caller in this class treats as
			// an absent command.
			return null;
		}
	}

	/**
	 * The command's class or, while it is not in the build, the engine's plainer copy that works
	 * without the console (its APPEND, its HELP).
	 */
	private static Class<? extends CommandListener> command(String className, Class<? extends CommandListener> withoutConsole) {
		Class<? extends CommandListener> cls = command(className);
		// The fallback is returned without a check, so a caller gets null only if withoutConsole
		// itself is null.
		return cls != null ? cls : withoutConsole;
	}

	/**
	 * Registers the command line's copy of an engine command ahead of the engine's, which stays
	 * registered after it and answers where the console's copy does not (it needs the console).
	 */
	private static void consoleFirst(Class<? extends CommandListener> cls, Class<? extends CommandListener> engines, SQLCommand.StmtSubType type) {
		// If the console class did not load, the registry is left exactly as it was, with whatever
		// engine handler was already there. Otherwise every handler for the type is removed first,
		// so that the console copy can be added before the engine's.
		if (cls != null) {
			CommandRegistry.removeListener(type);
			CommandRegistry.addListener(cls, type);
			CommandRegistry.addListener(engines, type);
		}
	}

	/** Registers the command found by {@link #command(String)}, if any. */
	private static void addListener(Class<? extends CommandListener> cls, SQLCommand.StmtSubType type) {
		if (cls != null) {
			CommandRegistry.addListener(cls, type);
		}
	}

	/**
	 * Calls the static method, then each following method on the previous result, of a class that
	 * is not in the build yet; does nothing while it is missing.
	 */
	private static void call(String className, String... methods) {
		// target starts as null, so the first invoke calls a static method; each later call runs
		// on the object the previous method returned.
		Object target = null;
		Class<?> cls;
		try {
			cls = Class.forName(className, true, SqlClCommandsInitializer.class.getClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			return;
		}
		try {
			for (String method : methods) {
				// getMethod finds only public methods without parameters. A void method makes
				// invoke return null, which ends the chain; a null result part way through also
				// ends it, without a message.
				target = cls.getMethod(method).invoke(target);
				if (target == null) {
					return;
				}
				// The next method is looked up on the result's runtime class, not on the declared
				// return type.
				cls = target.getClass();
			}
		} catch (ReflectiveOperationException e) {
			// ReflectiveOperationException covers a missing method, denied access and, wrapped as
			// InvocationTargetException, an exception thrown by the called method. Each is logged
			// as a warning under the class name, and initialize then goes on with the next
			// registration.
			Logger.getLogger(SqlClCommandsInitializer.class.getName()).log(Level.WARNING, className, e);
		}
	}
}
