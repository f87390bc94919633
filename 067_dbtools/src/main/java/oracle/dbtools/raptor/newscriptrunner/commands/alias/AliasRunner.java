/*
 * Takes a command the engine marks as unknown and looks its first word up as an alias. It collects
 * the alias statement's bind variable names and binds the remaining words to them as VARCHAR2
 * values in the context's variable map. It then runs each statement of the alias on the current
 * connection and restores the variables that were there before. splitWords keeps a quoted argument
 * that contains spaces as one word.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtSubType;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunner;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.query.Bind;

/**
 * Runs an alias: a command whose first word names an alias (ALIAS name=statement) runs the
 * alias's statement in the current context and connection, the words after the name bound to its
 * bind variables.
 */
public class AliasRunner extends CommandListener {

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // a word the engine does not know as a command
        if (cmd.getStmtSubType() != StmtSubType.G_S_UNKNOWN) {
            return false;
        }
        // words[0] is the alias name; an empty command gives a single empty word, which the lookup
        // receives as is.
        String[] words = splitWords(cmd.getSql());
        Alias alias = Aliases.getInstance().get(words[0]);
        if (alias == null || alias.getQuery() == null) {
            return false;
        }
        String text = alias.getQuery().trim();
        if (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1);
        }
        // the words after the name are the values of the statement's bind variables, in their order
        List<String> binds = new ArrayList<String>();
        List<LexerToken> tokens = LexerToken.parse(text);
        // A bind is a colon token followed with no gap by an identifier. Names are upper-cased and
        // kept once, in first-seen order, so select :a, :b from t where c = :A yields A, B.
        for (int i = 0; i + 1 < tokens.size(); i++) {
            LexerToken colon = tokens.get(i), name = tokens.get(i + 1);
            String upper = name.content.toUpperCase(Locale.ROOT);
            if (":".equals(colon.content) && colon.end == name.begin && name.type == Token.IDENTIFIER && !binds.contains(upper)) {
                binds.add(upper);
            }
        }
        // with nulldefaults (ALIAS NULLDEFAULTS name=...) the binds not given are null
        if (words.length > 1 && words.length - 1 != binds.size() && !(alias.isNullDefaults() && words.length - 1 < binds.size())) {
            ctx.write(ScriptRunnerDbArb.format(words.length - 1 > binds.size() ? ScriptRunnerDbArb.ALIASWITHBINDS_TOOMANY
                    : ScriptRunnerDbArb.ALIASWITHBINDS_NOTENOUGH, words[0], binds.size()) + "\n");
            return true;
        }
        Map<String, Bind> vars = ctx.getVarMap();
        Map<String, Bind> before = new HashMap<String, Bind>();
        // With nulldefaults the loop covers every bind, so missing words bind null. Otherwise it
        // covers only the given words, and a name alone binds nothing.
        for (int i = 1; i < (alias.isNullDefaults() ? binds.size() + 1 : words.length); i++) {
            String name = binds.get(i - 1), value = i < words.length ? words[i] : null;
            // One pair of enclosing quotes is removed, so 'a b' binds a b; a lone quote is kept.
            if (value != null && value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1);
            }
            // Map.put returns the old bind, or null, which the finally block uses to restore or
            // remove the name.
            before.put(name, vars.put(name, new Bind(name, "VARCHAR2", null, value, null)));
        }
        try {
            // each statement of the alias, in turn
            ScriptParser parser = new ScriptParser(text + "\n/\n");
            for (ISQLCommand statement = parser.next(); statement != null; statement = parser.next()) {
                // Each statement runs with this context, so the binds set above are visible to it.
                new ScriptRunner(ctx.getCurrentConnection(), ctx.getOutputStream(), ctx).run(statement);
            }
        } catch (IOException e) {
            ctx.write(e.getLocalizedMessage() + "\n");
        } finally {
            // the arguments bind for this run only
            for (Map.Entry<String, Bind> e : before.entrySet()) {
                if (e.getValue() == null) {
                    vars.remove(e.getKey());
                } else {
                    vars.put(e.getKey(), e.getValue());
                }
            }
        }
        return true;
    }

    private static String[] splitWords(String sql) {
        List<String> words = new ArrayList<String>();
        // A quoted word, with '' allowed inside, counts only when whitespace or the end follows
        // its closing quote. Anything else splits on whitespace, so x 'a b' c gives x, 'a b', c.
        Matcher m = Pattern.compile("'(?:[^']|'')*'(?=\\s|$)|\\S+").matcher(sql.trim());
        while (m.find()) {
            words.add(m.group());
        }
        return words.isEmpty() ? new String[] { "" } : words.toArray(new String[0]);
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }
}
