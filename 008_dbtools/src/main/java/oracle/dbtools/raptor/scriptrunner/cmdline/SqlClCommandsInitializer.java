package oracle.dbtools.raptor.scriptrunner.cmdline;

import oracle.dbtools.extension.SQLCLServices;
import oracle.dbtools.net.commands.NetCommands;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreCommand;
import oracle.dbtools.plusplus.secret.SecretCommand;
import oracle.dbtools.raptor.format.FormatterServices;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistryInitializer;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.ValidatorServiceLoader;
import oracle.dbtools.raptor.scriptrunner.cmdline.editor.EditCommand;
import oracle.dbtools.raptor.scriptrunner.cmdline.editor.SetColorCommand;
import oracle.dbtools.raptor.scriptrunner.commands.HelpCmd;
import oracle.dbtools.raptor.scriptrunner.commands.HistoryCommand;
import oracle.dbtools.raptor.scriptrunner.commands.InfoCmd;
import oracle.dbtools.raptor.scriptrunner.commands.KeymapCommand;
import oracle.dbtools.raptor.scriptrunner.commands.NLSLANGListener;
import oracle.dbtools.raptor.scriptrunner.commands.OraDebug;
import oracle.dbtools.raptor.scriptrunner.commands.OraPKICommand;
import oracle.dbtools.raptor.scriptrunner.commands.PromptCmd;
import oracle.dbtools.raptor.scriptrunner.commands.RepeatSQLBufferCmd;
import oracle.dbtools.raptor.scriptrunner.commands.SODACmd;
import oracle.dbtools.raptor.scriptrunner.commands.Set121LongIdentifier;
import oracle.dbtools.raptor.scriptrunner.commands.SetAutosuggestion;
import oracle.dbtools.raptor.scriptrunner.commands.SetCodescan;
import oracle.dbtools.raptor.scriptrunner.commands.SetHighlighting;
import oracle.dbtools.raptor.scriptrunner.commands.SetHistory;
import oracle.dbtools.raptor.scriptrunner.commands.SetSQLPlusCompatability;
import oracle.dbtools.raptor.scriptrunner.commands.SetSQLPrompt;
import oracle.dbtools.raptor.scriptrunner.commands.SetStatusBar;
import oracle.dbtools.raptor.scriptrunner.commands.SetWallet;
import oracle.dbtools.raptor.scriptrunner.commands.ShowDrivers;
import oracle.dbtools.raptor.scriptrunner.commands.ShowExtensions;
import oracle.dbtools.raptor.scriptrunner.commands.Shutdown;
import oracle.dbtools.raptor.scriptrunner.commands.SshTunnelCommand;
import oracle.dbtools.raptor.scriptrunner.commands.Startup;
import oracle.dbtools.raptor.scriptrunner.commands.editor.AppendCommand;
import oracle.dbtools.raptor.scriptrunner.commands.editor.ChangeCommand;
import oracle.dbtools.raptor.scriptrunner.commands.editor.DelCommand;
import oracle.dbtools.raptor.scriptrunner.commands.editor.GetCommand;
import oracle.dbtools.raptor.scriptrunner.commands.editor.InputCommand;
import oracle.dbtools.raptor.scriptrunner.commands.editor.ListCommand;
import oracle.dbtools.raptor.scriptrunner.commands.editor.Pwd;
import oracle.dbtools.raptor.scriptrunner.commands.editor.SaveCommand;
import oracle.dbtools.raptor.scriptrunner.commands.editor.SetSuffix;
import oracle.dbtools.raptor.scriptrunner.commands.editor.StoreCommand;
import oracle.dbtools.raptor.scriptrunner.commands.ocidbmetrics.OCIMetricsCommand;
import oracle.dbtools.raptor.scriptrunner.commands.version.VersionCommand;

/**
 * Initializes new CommandRegistry
 * 
 */
public class SqlClCommandsInitializer implements CommandRegistryInitializer {

	/**
	 * Registers the command-line handlers with the shared CommandRegistry. addListener binds a
	 * handler to one statement subtype. addForAllStmtsListener adds a handler that is offered
	 * every statement. Adding or removing a command means adding or removing a line here.
	 */
	public void initialize() {
		
		CommandRegistry.addListener(HistoryCommand.class, SQLCommand.StmtSubType.G_S_HISTORY);
		
        CommandRegistry.addListener(GetCommand.class, SQLCommand.StmtSubType.G_S_GET);
        CommandRegistry.addListener(SaveCommand.class, SQLCommand.StmtSubType.G_S_SAVE);
        CommandRegistry.addListener(StoreCommand.class, SQLCommand.StmtSubType.G_S_STORE);
        CommandRegistry.addListener(ListCommand.class, SQLCommand.StmtSubType.G_S_LIST);
        // command to add text to end of the current line
        CommandRegistry.addListener(AppendCommand.class, SQLCommand.StmtSubType.G_S_APPEND);
        CommandRegistry.addListener(ChangeCommand.class, SQLCommand.StmtSubType.G_S_CHANGE);
        CommandRegistry.addListener(DelCommand.class, SQLCommand.StmtSubType.G_S_DEL_PLUS);
        CommandRegistry.addListener(SetSuffix.class, SQLCommand.StmtSubType.G_S_SET_SUFFIX);

		CommandRegistry.addListener(EditCommand.class, SQLCommand.StmtSubType.G_S_EDIT);

		CommandRegistry.addListener(InputCommand.class, SQLCommand.StmtSubType.G_S_INPUT);

		CommandRegistry.addListener(SshTunnelCommand.class, SQLCommand.StmtSubType.G_S_SSHTUNNEL);

        CommandRegistry.addListener(Startup.class, SQLCommand.StmtSubType.G_S_STARTUP);
        CommandRegistry.addListener(Shutdown.class, SQLCommand.StmtSubType.G_S_SHUTDOWN);

        // set color is registered under the unknown set type
        CommandRegistry.addListener(SetColorCommand.class, SQLCommand.StmtSubType.G_S_SET_UNKNOWN);
        CommandRegistry.addListener(SetSQLPlusCompatability.class, SQLCommand.StmtSubType.G_S_SET_SQLCOMPATABILITY);

        // SetCodescan uses addListener with the for-all-statements subtype, unlike its neighbours
        // that call addForAllStmtsListener. Keep whichever call is in place when changing it.
        CommandRegistry.addListener(SetCodescan.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);

        CommandRegistry.addListener(SetHistory.class, SQLCommand.StmtSubType.G_S_SET_HISTORY);
        CommandRegistry.addListener(SetHighlighting.class, SQLCommand.StmtSubType.G_S_SET_HIGHLIGHTING);
        
        CommandRegistry.addListener(SetStatusBar.class , SQLCommand.StmtSubType.G_S_SET_STATUSBAR);
        CommandRegistry.addListener(SetAutosuggestion.class , SQLCommand.StmtSubType.G_S_SET_AUTOSUGGESTIONS);
        CommandRegistry.addListener(KeymapCommand.class , SQLCommand.StmtSubType.G_S_KEYMAP);
        CommandRegistry.addListener(OraDebug.class , SQLCommand.StmtSubType.G_S_ORADEBUG);

        
        // do for all stmts
        CommandRegistry.addForAllStmtsListener(SetSQLPrompt.class , SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addForAllStmtsListener(RepeatSQLBufferCmd.class , SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addForAllStmtsListener(Pwd.class , SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addListener(Set121LongIdentifier.class, SQLCommand.StmtSubType.G_S_SET_IGNORE_SETTING_MODE);
        // VersionCommand is registered without an explicit subtype, using the single-argument
        // form.
        CommandRegistry.addForAllStmtsListener(VersionCommand.class);
        CommandRegistry.addListener(ShowDrivers.class, SQLCommand.StmtSubType.G_S_DRIVERS);
        CommandRegistry.addForAllStmtsListener(NLSLANGListener.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addForAllStmtsListener(SetWallet.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addForAllStmtsListener(ConnectionStoreCommand.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addForAllStmtsListener(SecretCommand.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addForAllStmtsListener(OCIMetricsCommand.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        // SHOW EXTENSIONS goes through the SHOW registry, not the statement registry.
        ShowRegistry.register(ShowExtensions.class);
        // The network commands register themselves through NetCommands.
        NetCommands.registerCommands();
        CommandRegistry.addListener(HelpCmd.class, SQLCommand.StmtSubType.G_S_HELP);
        // replace the default prompt handler
        CommandRegistry.removeListener(SQLCommand.StmtSubType.G_S_PROMPT);
        CommandRegistry.addListener(PromptCmd.class, SQLCommand.StmtSubType.G_S_PROMPT);
        CommandRegistry.addForAllStmtsListener(InfoCmd.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addForAllStmtsListener(SODACmd.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addForAllStmtsListener(OraPKICommand.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
	    // Service registration for extensions, formatters and validators runs last, after every
	    // built-in command is in place.
	    SQLCLServices.getInstance().registerServices();
	    FormatterServices.getInstance().registerFormatterServices();
	    ValidatorServiceLoader.getInstance().registerServices();
	}

}
