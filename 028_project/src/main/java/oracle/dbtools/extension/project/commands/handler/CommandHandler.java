/*
 * Maps each project subcommand to its command class, looked up by name and created by reflection
 * when it runs. A class that cannot be loaded or built prints a not-available message instead of
 * failing. The two verify group subcommands do not load a class: they run the VerifyEngine group
 * directly and print its messages only in verbose mode.
 */
package oracle.dbtools.extension.project.commands.handler;

import java.nio.file.Path;
import java.sql.Connection;

import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.verify.VerifyEngine;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * Runs each subcommand of {@code project} through its command class. A command class is made by
 * its name when it runs, so a subcommand whose class is not in this build answers that it is not
 * available instead of keeping the others from loading.
 */
public class CommandHandler {
    /**
     * Package prefix that each entry point joins with the package-relative class name.
     */
    private static final String COMMANDS = "oracle.dbtools.extension.project.commands.";

    private CommandHandler() {
    }

    public static void InitCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        run(COMMANDS + "init.InitCommand", conn, ctx, cmd, parsed);
    }

    public static void ExportCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        run(COMMANDS + "export.ExportCommand", conn, ctx, cmd, parsed);
    }

    public static void ConfigCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        run(COMMANDS + "config.ConfigCommand", conn, ctx, cmd, parsed);
    }

    public static void ConfigSetCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        run(COMMANDS + "config.subcommand.ConfigSetCommand", conn, ctx, cmd, parsed);
    }

    public static void ConfigDeleteCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        run(COMMANDS + "config.subcommand.ConfigDeleteCommand", conn, ctx, cmd, parsed);
    }

    public static void StageCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        run(COMMANDS + "stage.StageCommand", conn, ctx, cmd, parsed);
    }

    public static void AddCustomCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        run(COMMANDS + "stage.subcommands.AddCustomCommand", conn, ctx, cmd, parsed);
    }

    public static void VerifyCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        run(COMMANDS + "verify.VerifyCommand", conn, ctx, cmd, parsed);
    }

    /** {@code project verify snapshot}: the checks of the snapshot group (their messages too when verbose). */
    public static void VerifySnapShotCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        // Runs the snapshot group in this class without a command class; the parsed options are
        // not read.
        verifyGroup("snapshot");
    }

    /** {@code project verify stage}: the checks of the stage group (their messages too when verbose). */
    public static void VerifyStageCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        // Runs the stage group the same way as snapshot.
        verifyGroup("stage");
    }

    public static void ReleaseCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        run(COMMANDS + "release.ReleaseCommand", conn, ctx, cmd, parsed);
    }

    public static void DeployCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        run(COMMANDS + "deploy.DeployCommand", conn, ctx, cmd, parsed);
    }

    public static void GenArtifactCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        run(COMMANDS + "genartifact.GenArtifactCommand", conn, ctx, cmd, parsed);
    }

    /**
     * Reports a missing group as not available; otherwise it runs the group and, in verbose mode,
     * prints the group's messages with paths taken relative to the project root.
     */
    private static void verifyGroup(String group) {
        VerifyEngine engine = VerifyEngine.getInstance();
        Path root = ProjectConfig.getCurrentWorkingProjectRoot();
        // An unknown group writes its message to the current context rather than a passed one,
        // since this method receives none.
        if (!engine.groupExists(group)) {
            ProjectConfig.getCurrentContext().writeln(ProjectMessages.format("COMMAND_NOT_AVAILABLE", "verify " + group));
            return;
        }
        engine.runGroup(group);
        if (ProjectConfig.isVerbose()) {
            engine.reportGroupMessages(group, root);
        }
    }

    private static void run(String className, Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsed) {
        CommandInterface command;
        try {
            // The class needs a public constructor with no arguments.
            command = (CommandInterface) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            // For "...genartifact.GenArtifactCommand" the simple name is "GenArtifactCommand";
            // removing "Command" and lower-casing gives "genartifact".
            String name = className.substring(className.lastIndexOf('.') + 1).replace("Command", "");
            ctx.writeln(ProjectMessages.format("COMMAND_NOT_AVAILABLE", name.toLowerCase()));
            return;
        }
        // The command runs outside the try, so its own failures are not turned into the
        // not-available message.
        command.run(conn, ctx, cmd, parsed);
    }
}
