/*
 * Static helpers over script text. tokenize runs the Lexer, choosing its third argument by whether
 * the trimmed buffer begins with "script". parse collects every command a FallbackParserProvider
 * yields, and parseLast keeps only the final one.
 */
package oracle.dbtools.raptor.console.impl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.newscriptrunner.FallbackParserProvider;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ParseUtil {

    public static List<LexerToken> tokenize(String buffer) {
        final List<LexerToken> tokens;
        // The test is a case-sensitive prefix check, so "scripts x" also takes this branch and
        // "SCRIPT x" does not. buffer must not be null.
        if (buffer.trim().startsWith("script")) {
            tokens = Lexer.parse(buffer, true, 0);
        } else {
            tokens = Lexer.parse(buffer, true, '-');
        }
        return tokens;
    }

    public static List<ISQLCommand> parse(String buffer) {
        List<ISQLCommand> commands = new ArrayList<>();
        FallbackParserProvider provider = new FallbackParserProvider(null, new StringReader(buffer));
        while (provider.hasNext()) {
            commands.add(provider.next());
        }
        return commands;
    }

    public static ISQLCommand parseLast(String buffer) {
        // Parses with no ScriptRunnerContext; the provider receives null.
        return parseLast(buffer, null);
    }

    public static ISQLCommand parseLast(String buffer, ScriptRunnerContext ctx) {
        ISQLCommand command = null;
        FallbackParserProvider provider = new FallbackParserProvider(ctx, new StringReader(buffer));
        while (provider.hasNext()) {
            // Each command replaces the previous one. An input that yields no commands returns
            // null.
            command = provider.next();
        }
        return command;
    }
}
