/*
 * Implements the SQL*Plus APPEND editor command, which adds text to the end of the SQL buffer and
 * then writes the buffer's starred listing. A grammar declares one text argument. Its value comes
 * from appendArgumentValue, which reads the raw command line so that spacing inside the argument
 * survives tokenizing. handleEvent reads that value. When it is empty, handleEvent tries
 * escapedSemicolonAppendage to recover an argument whose trailing semicolon was taken as the
 * statement terminator. No database connection is needed.
 */
package oracle.dbtools.raptor.scriptrunner.commands.editor;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ExpressionBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Node;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

public class AppendCommand extends ParsedCommandListener {
    /**
     * The grammar's default of "" is what getGrammarValue yields when no argument is given, so
     * handleEvent can test isEmpty instead of null.
     */
    private static final Type COMMAND_TYPE = Factory.type(AppendId.APPEND)
        .name("a'ppend")
        .set(Factory.grammar().dataType(String.class).defaultValue("")
            .add(Factory.rule(AppendId.TEXT).eq(
                Factory.seq((nodes, context, environment) -> {
                    return appendArgumentValue(nodes, context, environment);
                }, new ExpressionBuilder[] {Factory.literal(AppendId.TEXT.getName()).helpId(AppendId.TEXT.getHelpId())}))
                .helpId()).build()).build();
    @SuppressWarnings("unused")
    private enum AppendId implements Id { APPEND, TEXT }

    @Override
    protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand)
    {
        // Without a buffer there is nothing to append to, so the message is written and true is
        // returned, which marks the command as handled.
        if(ctx.getSQLPlusBuffer() == null)
        {
            ctx.write(oracle.dbtools.raptor.scriptrunner.commands.Messages.getString("RepeatSQLBufferCmd.12"));
            return true;
        }

        String appendage = (String)parsedCommand.getGrammarValue();
        // An empty value can mean the argument was only a semicolon that the runner treated as the
        // statement terminator.
        if (appendage.isEmpty()) {
            String semicolonAppendage = escapedSemicolonAppendage(cmd, parsedCommand);
            if (semicolonAppendage != null) {
                appendage = semicolonAppendage;
            }
        }

        if(!appendage.isEmpty())
        {
            // Only non-empty text reaches the buffer; an empty appendage falls through to the
            // AppendCommand.1 message instead.
            ctx.getSQLPlusBuffer().getBufferSafe().append(appendage);

            ctx.write(ctx.getSQLPlusBuffer().getBufferSafe().listStar(true));
        }

        else
        {
             ctx.write(Messages.getString("AppendCommand.1"));//$NON-NLS-1$
        }
        return true;
    }

    @Override
    protected Type createType() {
        return COMMAND_TYPE;
    }

    @Override
    public boolean needsConnection()
    {
        return false;
    }

    @Override
    public boolean isSqlPlus()
    {
        return true;
    }

    @Override
    public String getDescription()
    {
        return Messages.getString("APPEND_DESCRIPTION"); //$NON-NLS-1$
    }

    /**
     * Cuts the text from the source line rather than joining tokens, so inner spacing is kept.
     * Exactly one whitespace character before the argument is dropped and any more are kept. For
     * "a   x  " the argument starts at 4 and walking back stops at commandEnd 1, so the text
     * begins at 2 and comes out as "  x" once trailing spaces are cut.
     */
    private static String appendArgumentValue(List<Node> childNodes, TransformContext context, Environment environment) {
        Node literalNode = childNodes.get(0);
        if (literalNode.isEmpty()) {
            return "";
        }
        String command = literalNode.getFirstToken().getLine();
        int firstArgumentStart = literalNode.getFirstToken().getStart();
        int commandEnd = firstArgumentStart;
        while (commandEnd > 0 && Character.isWhitespace(command.charAt(commandEnd - 1))) {
            commandEnd--;
        }
        int argumentStart = commandEnd < firstArgumentStart ? commandEnd + 1 : firstArgumentStart;
        int argumentEnd = literalNode.getTokens().get(literalNode.getTokens().size() - 1).getEnd();
        String appendage = command.substring(argumentStart, argumentEnd);
        return appendage.replaceFirst("\\s+$", "");
    }

    /**
     * Returns null unless the terminator was a semicolon, the parsed command ends in a space, the
     * original text with its terminator does not end in ";", and there is at least one token. The
     * text from one past the first token's end is kept and ";" is added. For "a " the first token
     * ends at 1, so the start is 2, which is past the end, and the result is just ";".
     */
    private static String escapedSemicolonAppendage(ISQLCommand cmd, ParsedCommand parsedCommand) {
        if (!";".equals(cmd.getStatementTerminator()) || !parsedCommand.getCommand().endsWith(" ")) {
            return null;
        }

        if (cmd.getSQLOrigWithOrigTerminator().endsWith(";")) {
            return null;
        }

        if (parsedCommand.getTokens().isEmpty()) {
            return null;
        }

        String command = parsedCommand.getCommand();
        int commandEnd = parsedCommand.getTokens().get(0).getEnd();
        int argumentStart = commandEnd + 1;
        if (argumentStart >= command.length()) {
            return ";";
        }
        return command.substring(argumentStart) + ";";
    }

}
