package oracle.dbtools.raptor.runner;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.ide.runner.SmartDataProvider;

/**
 * The debugger's smart data for PL/SQL: the names used on the line being run (each once, in order),
 * whose values the debugger shows.
 */
public class SmartPlsql implements SmartDataProvider {
    public String[] getSmartExpressions(String text, int line) {
        String[] lines = text.split("\n", -1); //$NON-NLS-1$
        Set<String> names = new LinkedHashSet<String>();
        if (line >= 0 && line < lines.length) {
            for (LexerToken t : LexerToken.parse(lines[line])) {
                if (t.type == Token.IDENTIFIER) {
                    names.add(t.content);
                }
            }
        }
        return names.toArray(new String[0]);
    }
}
