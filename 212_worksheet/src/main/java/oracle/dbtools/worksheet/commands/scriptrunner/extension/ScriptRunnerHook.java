package oracle.dbtools.worksheet.commands.scriptrunner.extension;

import java.io.Reader;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.worksheet.scriptparser.api.IScriptParser;
import oracle.dbtools.worksheet.scriptparser.sqlplus.SQLPlusScriptParser;

/**
 * Where the worksheet gets the parser that splits a script into commands: the SQL*Plus script
 * parser over the script's reader.
 */
public final class ScriptRunnerHook {
    private ScriptRunnerHook() {
    }

    public static IScriptParser getScriptParser(ScriptRunnerContext context, Reader reader) {
        return new SQLPlusScriptParser(reader);
    }
}
