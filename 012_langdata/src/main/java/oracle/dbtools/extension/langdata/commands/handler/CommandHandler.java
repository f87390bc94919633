/*
 * Static entry points, one per LangData command. Each builds a new command object and passes the
 * connection, context, raw command and parsed command straight to its run method. Because every
 * call creates a fresh instance, nothing carries over between invocations through these objects.
 * Each method is named after the class it creates.
 */
package oracle.dbtools.extension.langdata.commands.handler;

import java.sql.Connection;

import oracle.dbtools.extension.langdata.commands.config.ConfigCommand;
import oracle.dbtools.extension.langdata.commands.config.subcommand.ConfigExportCommand;
import oracle.dbtools.extension.langdata.commands.config.subcommand.ConfigImportCommand;
import oracle.dbtools.extension.langdata.commands.config.subcommand.ConfigSetCommand;
import oracle.dbtools.extension.langdata.commands.init.InitCommand;
import oracle.dbtools.extension.langdata.commands.version.VersionCommand;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class CommandHandler {
        /**
         * Every method here follows the same two steps. Nothing is caught, so whatever a command's
         * run lets escape reaches the caller.
         */
        public static void InitCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
            InitCommand initCommand = new InitCommand();
            initCommand.run(conn, ctx, cmd, parsedCommand);
        }

public static void VersionCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        VersionCommand versionCommand = new VersionCommand();
        versionCommand.run(conn, ctx, cmd, parsedCommand);
}

/**
 * Builds the listing command. The check for the list flag and the name filtering both happen
 * inside run.
 */
public static void ConfigCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        ConfigCommand ConfigCommand = new ConfigCommand();
        ConfigCommand.run(conn, ctx, cmd, parsedCommand);
}

/**
 * Builds the set command. The name and value travel inside parsedCommand, not as separate
 * arguments.
 */
public static void ConfigSetCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        ConfigSetCommand ConfigSetCommand = new ConfigSetCommand();
        ConfigSetCommand.run(conn, ctx, cmd, parsedCommand);
}

        /**
         * Export and import objects are created the same way. The directory or file path is read
         * from parsedCommand by the command itself.
         */
        public static void ConfigExportCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
                ConfigExportCommand configExportCommand = new ConfigExportCommand();
                configExportCommand.run(conn, ctx, cmd, parsedCommand);
        }

        public static void ConfigImportCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
                ConfigImportCommand configImportCommand = new ConfigImportCommand();
                configImportCommand.run(conn, ctx, cmd, parsedCommand);
        }

}
