/*
 * Runs SCHEMA-INFO once the parser has read its options. handleEvent builds a SchemaInfoRequest
 * from them, echoes the request under -verbose or -debug, asks the shared SchemaInfoService for
 * the result, and writes either its text or a nothing-found line. A SQLException or
 * RuntimeException from the service is written as a single line, and -debug adds the stack trace.
 * handleEvent returns true on every path, so the command counts as handled even when it fails.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.schemainfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * SCHEMA-INFO (SCHEMAINFO) [-schema s] [-level BRIEF|DETAILED|OVERVIEW|TABLE_DETAILS]
 * [-objects-list a,b] [-filter pattern] [-format TABLE|CSV] [-debug] [-verbose]: describes the
 * objects of a schema (the connection's by default) from the data dictionary, as
 * {@link SchemaInfoService} gathers it, section by section. Its options are read by the command
 * parser, which also answers HELP SCHEMA-INFO and rejects an unknown option.
 */
public class SchemaInfoCommand extends ParsedCommandListener {

    private final SchemaInfoService service = new SchemaInfoService();

    @Override
    protected Type createType() {
        return SchemaInfoType.commandType();
    }

    @Override
    public boolean needsConnection() {
        return true;
    }

    @Override
    protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        // Without a current connection only this message is written, and nothing is queried.
        if (ctx.getCurrentConnection() == null) {
            ctx.write(Messages.getString("SCHEMA_INFO_CONNECTION_REQUIRED") + "\n"); //$NON-NLS-1$
            return true;
        }
        // -level and -format fall back to BRIEF and TABLE, and value upper-cases the given text,
        // so "-level detailed" picks DETAILED. A name that matches no enum constant makes valueOf
        // throw IllegalArgumentException here, before the try, so it is not written as
        // SCHEMA_INFO_FAILED.
        SchemaInfoRequest request = SchemaInfoRequest.builder()
                .schema((String) parsedCommand.getOptionValue(SchemaInfoOptions.SCHEMA))
                .level(SchemaInfoLevel.valueOf(value(parsedCommand, SchemaInfoOptions.LEVEL, SchemaInfoLevel.BRIEF.name())))
                .objectsList((String) parsedCommand.getOptionValue(SchemaInfoOptions.OBJECTS_LIST))
                .filter((String) parsedCommand.getOptionValue(SchemaInfoOptions.FILTER))
                .format(SchemaInfoFormat.valueOf(value(parsedCommand, SchemaInfoOptions.FORMAT, SchemaInfoFormat.TABLE.name())))
                .build();
        boolean verbose = parsedCommand.isFlagSet(SchemaInfoOptions.VERBOSE);
        boolean debug = parsedCommand.isFlagSet(SchemaInfoOptions.DEBUG);
        if (verbose || debug) {
            // With no -schema, the echo shows the current-schema text in place of null.
            ctx.write(MessageFormat.format(Messages.getString("SCHEMA_INFO_REQUEST"), //$NON-NLS-1$
                    request.getSchema() == null ? Messages.getString("SCHEMA_INFO_CURRENT_SCHEMA") : request.getSchema(), //$NON-NLS-1$
                    request.getLevel(), request.getFormat()) + "\n");
        }
        try {
            SchemaInfoResult result = service.getSchemaInfo(ctx, request);
            if (result.isEmpty()) {
                ctx.write(Messages.getString("SCHEMA_INFO_NOTHING_FOUND") + "\n"); //$NON-NLS-1$
            } else {
                ctx.write(result.toText());
            }
        } catch (SQLException | RuntimeException e) {
            ctx.write(MessageFormat.format(Messages.getString("SCHEMA_INFO_FAILED"), message(e)) + "\n"); //$NON-NLS-1$
            // -verbose alone gets only the one-line message.
            if (debug) {
                java.io.StringWriter trace = new java.io.StringWriter();
                e.printStackTrace(new java.io.PrintWriter(trace));
                ctx.write(trace.toString());
            }
        }
        return true;
    }

    private static String value(ParsedCommand parsedCommand, SchemaInfoOptions option, String defaultValue) {
        Object value = parsedCommand.getOptionValue(option);
        // Locale.ROOT keeps the upper-casing independent of the default locale, so the text still
        // matches the constant names.
        return value == null ? defaultValue : value.toString().toUpperCase(Locale.ROOT);
    }

    /** The database's message (the first line), else the error's own. */
    private static String message(Exception e) {
        Throwable t = e;
        // Walks down the causes until it reaches a SQLException or the last cause, so a
        // RuntimeException that wraps a database error reports the database's text.
        while (t.getCause() != null && !(t instanceof SQLException)) {
            t = t.getCause();
        }
        String message = t.getMessage() != null ? t.getMessage() : t.toString();
        // \R matches any line break, and the limit of 2 keeps only the first line: "a\nb\nc" gives
        // "a".
        return message.split("\\R", 2)[0];
    }
}
