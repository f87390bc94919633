package oracle.dbtools.extension.project.commands.export;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * {@code project export [-schemas s,...] [-objects o,...] [-threads n] [-list]}: writes the DDL of
 * the schemas' objects under {@code src/database/<schema>} ({@link Export} does the work); with
 * -list it only names them.
 */
public class ExportCommand implements CommandInterface {
    private static final int DEFAULT_THREADS = 5;

    @Override
    @SuppressWarnings("unchecked")
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand command) {
        List<String> schemas = (List<String>) command.getOptionValue(ProjectOptions.Options.SCHEMAS);
        List<String> objects = (List<String>) command.getOptionValue(ProjectOptions.Options.OBJECTS);
        Integer threads = (Integer) command.getOptionValue(ProjectOptions.Options.THREADS);
        try {
            new Export(ctx, schemas == null ? new LinkedList<>() : schemas,
                    objects == null ? new LinkedList<>() : objects,
                    threads == null || threads < 1 ? DEFAULT_THREADS : threads,
                    command.isFlagSet(ProjectOptions.Options.LIST));
        } catch (Exception e) {
            Report.error(ctx, e.getMessage());
        }
    }

    /** Whether the project was made by {@code diff} to compare two databases (its setting says so). */
    public static boolean isRdbmsDiffProject() {
        return Boolean.TRUE.equals(ProjectSettings.getConfigValue("rdbmsSchemaDiff.isRdbmsSchemaDiff"));
    }
}
