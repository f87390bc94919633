package oracle.dbtools.worksheet.scriptparser.sqlplus;

import java.io.IOException;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.worksheet.scriptparser.api.IScriptParser;
import oracle.dbtools.worksheet.utils.TextBufferReader;

/**
 * Iterates SQL*Plus commands and holds one look-ahead command in m_nextCmd. It can limit the
 * commands to a selection and to executable statements only.
 */
public class SQLPlusScriptParser implements IScriptParser
{
    /**
     * SQLPlus based script parser.
     */
    private ScriptParser m_parser = null;

    /**
     * If the user has specified a selection, text buffer reader has been setup to only return that selection.
     * Unfortunately, this means that the internal array does not match the position of the worksheet.  To correct this
     * we need to know where the worksheet starts and the selection is, so that we can make the correction.
     */
    private int m_startLine = 0;

    /**
     * Currently cursor pointer to the statement.
     */
    private int m_curLinePos = 0;

    /**
     * If set to true then only running statements of interest show up.
     */
    private boolean m_onlyExecutable = false;

    /**
     * Buffer to parse.
     */
    private Reader m_reader = null;

    /**
     * Most read ahead statement.  This is part of the iterator pattern.
     */
    private ISQLCommand m_nextCmd = null;

    /**
     * Logger.
     */
    private Logger m_logger = Logger.getLogger(getClass().getName());

    /**
     * First line in the parsing selection.
     */
    private int m_startPos = 0;

    /**
     * Last line in the parsing selection.   
     */
    private int m_endPos = 0;

    /**
     * Constructor.
     * 
     * @param reader 
     */
    public SQLPlusScriptParser(Reader reader)
    {
        setReader(reader);
    }

    /**
     * Set the reader to parse.
     * 
     * @param reader 
     */
    public void setReader(Reader reader)
    {
        m_reader = reader;
        m_parser = new ScriptParser(reader);
    }

    /**
     * Parse up to the statement that is on the cursor position.  The cursor position is based on Worksheet line position.
     */
    private void readStatementsToCursor()
    {
        try
        {
            // Skips commands that end before the cursor line. The first one ending on or after it
            // becomes the look-ahead, and if there is none, m_nextCmd is left unchanged. These end
            // lines are not shifted by m_startLine.
            ISQLCommand sqlCommand = m_parser.next();
            /**
             * Check if the statement is after our cursor.
             */
            if(sqlCommand != null && sqlCommand.getEndLine() >= m_curLinePos)
            {
                m_nextCmd = sqlCommand;
                return;
            }
            /**
             * Read through the rest of the statements until nothing is left or we find the statement on our cursor.
             */
            while (sqlCommand != null)
            {
                sqlCommand = m_parser.next();
                if(sqlCommand != null && sqlCommand.getEndLine() >= m_curLinePos)
                {
                    m_nextCmd = sqlCommand;
                    return;
                }
            }
        }
        catch (IOException ioException)
        {
            m_logger.log(Level.SEVERE, ioException.getStackTrace()[0].toString(), ioException);
        }
    }

    @Override
    public boolean hasNext()
    {
        try
        {
            // A look-ahead that is already held counts as a next element without parsing further.
            if (m_nextCmd != null)
            {
                return true;
            }
            m_nextCmd = getNextValidCmd();
            if (m_nextCmd == null)
            {
                return false;
            }
            return true;
        }
        catch (Exception exception)
        {
            // Any failure is reported as the end of the iteration.
            return false;
        }
    }

    private ISQLCommand getNextValidCmd()
    {
        ISQLCommand cmd = null;

        try
        {
            cmd = m_parser.next();
        }
        catch (IOException ioException)
        {
            m_logger.log(Level.SEVERE, ioException.getStackTrace()[0].toString(), ioException);
        }
        // Skips rejected commands while they still start inside the selection. The first command
        // starting at or after m_endPos fails isValidCommand, so null is returned and the
        // iteration ends.
        while (cmd != null && (!isValidCommand(cmd) && isCommandWithinBounds(cmd)))
        {
            try
            {
                cmd = m_parser.next();
            }
            catch (IOException ioException)
            {
                m_logger.log(Level.SEVERE, ioException.getStackTrace()[0].toString(), ioException);
            }
        }

        if (cmd != null && isValidCommand(cmd))
        {
            // Lines are shifted only on return, so the bound checks above compare unshifted lines
            // with m_endPos.
            updatePostionBasedOnSelection(cmd);
            return cmd;
        }

        return null;
    }


    /**
     * If the user has specified the start line, then we need to update the parser as to where it is.  As the various pieces of code (Stmt Id
     * in particular) is based on position, we will need to update accordingly.
     * 
     * @param cmd 
     */
    private void updatePostionBasedOnSelection(ISQLCommand cmd)
    {
        if(m_startLine != 0)
        {
            // For example, with m_startLine 40, a command on selection lines 2 to 3 becomes lines
            // 42 to 43.
            cmd.setStartLine(cmd.getStartLine() + m_startLine);
            cmd.setEndLine(cmd.getEndLine() + m_startLine);
        }
    }

    /**
     * If the command starts before the end pos then this will return true, if the end pos has not been defined then it will ignore
     * this.
     * 
     * @param cmd 
     * 
     * @return 
     */
    private boolean isCommandWithinBounds(ISQLCommand cmd)
    {

        // An end of 0 means no end was set. With m_endPos 10, a command starting on line 9 is
        // inside and one starting on line 10 is outside.
        if(m_endPos == 0)
        {
            return true;
        }

        if(cmd.getStartLine() < m_endPos)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    private boolean isValidCommand(ISQLCommand cmd)
    {

        //Now filter off the cmd types that are not of any interest.
        if (isOnlyExecutable())
        {
            // Only insert, update, delete and select pass this filter.
            if (isExecutable(cmd))
            {
                return isCommandWithinBounds(cmd);
            }
            return false;
        }

        // Check to see if the command is within the bounds.
        return isCommandWithinBounds(cmd);
    }

    private boolean isExecutable(ISQLCommand cmd)
    {
        // Insert, update, delete and select are all running statements.
        if (cmd.getStmtId().equals(SQLCommand.StmtSubType.G_S_INSERT) ||
            cmd.getStmtId().equals(SQLCommand.StmtSubType.G_S_UPDATE) ||
            cmd.getStmtId().equals(SQLCommand.StmtSubType.G_S_DELETE) ||
            cmd.getStmtId().equals(SQLCommand.StmtSubType.G_S_SELECT))
        {
            return true;
        }
        return false;
    }

    private boolean isOnlyExecutable()
    {
        return m_onlyExecutable;
    }

    @Override
    public ISQLCommand next()
    {
        ISQLCommand cmd = null;
        try
        {
            // The look-ahead is consumed, so the next call parses again.
            if (m_nextCmd != null)
            {
                cmd = m_nextCmd;
                m_nextCmd = null;
            }
            else
            {
                cmd = getNextValidCmd();
            }
        }
        catch (Exception exception)
        {
            // Returns null after logging if the parse fails.
            m_logger.log(Level.SEVERE, exception.getStackTrace()[0].toString(), exception);
        }
        return cmd;
    }

    /**
     * Not implemented and not supported.
     */
    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * The selection area of the worksheet to parse the script.
     */
    @Override
    public void setSelectedPos(int startPos, int endPos, int startLine)
    {
        m_startPos = startPos;
        m_endPos = endPos;
        m_startLine = startLine;

        /** This only works for the SQLPlus Parser, which has to be over a text buffer reader.  This only returns text within that range.
         * With such, the line position returned by the cmd will not be usable, as the 0 offset has changed and no longer matches up with the worksheet.
         */
        ((TextBufferReader)m_reader).setSelection(startPos, endPos);
        // A new parser is needed so that parsing restarts at the start of the narrowed selection.
        m_parser = new ScriptParser(m_reader);
    }

    /**
     * If this passed to true, then only the running statements (i.e. ones that actual do something) will be returned.
     * 
     * @param onlyExecutable 
     */
    @Override
    public void setOnlyExecutable(boolean onlyExecutable)
    {
        m_onlyExecutable = onlyExecutable;
    }

    /**
     * The specified cursor position.  Will return the statement (CMD) that is on the specified cursor position.
     * @param cursorPosition 
     * 
     * @return 
     */
    @Override
    public ISQLCommand getCommandAtCursorPos(int cursorPosition)
    {
        // The cursor position is a line number, compared against command end lines.
        m_curLinePos = cursorPosition;

        // With the iterator pattern, parse to cursor point, then assign the next command to the iterator.
        readStatementsToCursor();

        // Finally, if there is something to return, then return the next command, which is set to our cursor postion cmd.
        if (hasNext())
        {
            // A command found by readStatementsToCursor is returned without the executable filter
            // or the line shift.
            return next();
        }

        return null;
    }
}
