package oracle.dbtools.worksheet.scriptparser.api;

import java.util.Iterator;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;

/**
 * Splits a worksheet's script into its commands, one at a time.
 */
public interface IScriptParser extends Iterator<ISQLCommand> {
    /**
     * Limits the parse to the text between the offsets startPos and endPos; startLine is the
     * worksheet line the selection starts on, so commands keep the worksheet's line numbers.
     */
    void setSelectedPos(int startPos, int endPos, int startLine);

    /** With true, only the commands that run a statement are returned. */
    void setOnlyExecutable(boolean onlyExecutable);

    /** The command on the worksheet line cursorPosition, or null. */
    ISQLCommand getCommandAtCursorPos(int cursorPosition);
}
