package oracle.dbtools.raptor.newscriptrunner;

import java.io.Reader;
import java.util.Iterator;

/**
 * Supplies a parser for scripts of its kind; returns null for a script it does not take.
 */
public interface IGetScriptParser {
    Iterator<ISQLCommand> getScriptParserIterator(ScriptRunnerContext ctx, Reader reader);
}
