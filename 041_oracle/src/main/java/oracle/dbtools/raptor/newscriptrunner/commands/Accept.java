/*
 * Runs the ACCEPT command: parses a variable name plus optional HIDE, NOPROMPT, PROMPT, DEFAULT,
 * FORMAT and datatype words, checks any default or format, then prompts until an input passes and
 * stores it in the context map under the upper-cased name. Parsing goes through nextWordAndRest,
 * which splits off one word at a time, and indexOfWord, which finds whole keywords. acceptValidate
 * checks values: untyped values are matched against an A<n> length format locally, and typed
 * values are converted with a query on the current connection while it is locked. handleEvent must
 * run first because it fills the context and connection fields that every helper reads.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLPLUS;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;

public class Accept extends CommandListener {
    /**
     * Set anew by each handleEvent call and read by runAccept, write helpers and acceptValidate,
     * so they only hold the state of the command being run.
     */
    private ScriptRunnerContext m_ctx = null;
    private Connection m_conn = null;

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Both fields must be set before runAccept, since it and the helpers reach the context and
        // connection only through them.
        m_ctx = ctx;
        m_conn = conn;
        runAccept(cmd);
        // Always reports the command as handled, even when a parse error was written.
        return true;
    }

    /**
     * Nothing is done before or after the event; all work happens in handleEvent.
     */
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    private void runAccept(ISQLCommand cmd) {
        boolean hide = false;

        // The original text is split on whitespace only to catch a bare "accept" (any case); a
        // lone abbreviated form such as "acc" skips this and reaches the error branch at the end.
        String line = cmd.getSQLOrig().trim();
        String[] halves = line.split("\\s+");
        if (halves.length == 1 && halves[0].toLowerCase().equals("accept")) {
            write("SP2-0002: ACCEPT statement must specify a variable name\n", m_ctx);
            return;
        }

        // The cleaned text is written back into the command so the nextWordAndRest call below and
        // any later reader of getSql see the same text.
        String sql = SQLPLUS.removeDashNewline(cmd, cmd.getSql());
        cmd.setSql(sql);
        // The first split removes the command word; the rest must hold a variable name or the
        // error branch at the end runs.
        String[] parts = nextWordAndRest(cmd.getSql());
        if (!parts[1].trim().equals("")) {
            String tmp = "";
            String tmp2 = "";
            // The second split takes the variable name, so a double-quoted name containing spaces
            // stays one word.
            parts = nextWordAndRest(parts[1]);
            String var = parts[0].toUpperCase();
            String params = parts[1].trim();
            // The upper-cased copy is used to find keywords, while params keeps the user's case so
            // the extracted prompt and default text keep theirs.
            tmp2 = params.toUpperCase();
            // The trailing HIDE keyword is stripped, also when it is the only option. The
            // upper-case copy and the original text are
            // cut by the same length so their indexes stay aligned.
            if (tmp2.endsWith("HIDE") && tmp2.length() >= 4) {
                tmp2 = tmp2.substring(0, tmp2.length() - 4).trim();
                params = params.substring(0, params.length() - 4).trim();
                hide = true;
            }
            // Only one NOPROMPT abbreviation is removed, thanks to the break, and HIDE was checked
            // first, so HIDE is only recognised as the last word of the command.
            for (final String potentialEnding : new String[] {"NOPROMPT", "NOPROMP", "NOPROM", "NOPRO", "NOPR"}) {
                if (tmp2.endsWith(potentialEnding) && tmp2.length() >= potentialEnding.length()) {
                    tmp2 = tmp2.substring(0, tmp2.length() - potentialEnding.length()).trim();
                    params = params.substring(0, params.length() - potentialEnding.length()).trim();
                    break;
                }
            }
            // The index is found in the upper-cased copy but used on params, which works because
            // both strings have been trimmed identically so far.
            int index = tmp2.indexOf("PROMPT");
            String prompt = "";
            // Set when a clause is missing its argument; every later stage checks it and skips
            // work, so nothing is prompted.
            boolean bReturn = false;
            if (index != -1) {
                // The substring starts at the PROMPT keyword, so the split peels that keyword off
                // and the rest is the prompt text plus anything after it.
                parts = nextWordAndRest(params.substring(index));
                if (parts[1] == "") {
                    write(ScriptRunnerContext.lineErr(ScriptRunnerDbArb.getString("LINE_COMMAND_ERR"),
                            ScriptRunnerDbArb.getString("LINE_FILE_COMMAND_ERR"), new Integer(
                                    cmd.getStartLine() + 1), cmd.getSQLOrig(),
                            ScriptRunnerDbArb.getString("PROMPT_STRING_NOT_FOUND"), m_ctx), m_ctx);
                    bReturn = true;
                } else {
                    prompt = parts[1].trim();
                    // A DEFAULT keyword in any abbreviation, matched as a whole word, ends the
                    // prompt text; for "'Enter id' DEFAULT 5" the prompt becomes "Enter id " after
                    // quote removal.
                    int defIndex = indexOfWord(prompt.toUpperCase(), "DEF");
                    if (defIndex < 0)
                        defIndex = indexOfWord(prompt.toUpperCase(), "DEFA");
                    if (defIndex < 0)
                        defIndex = indexOfWord(prompt.toUpperCase(), "DEFAU");
                    if (defIndex < 0)
                        defIndex = indexOfWord(prompt.toUpperCase(), "DEFAUL");
                    if (defIndex < 0)
                        defIndex = indexOfWord(prompt.toUpperCase(), "DEFAULT");
                    if (defIndex != -1) {
                        prompt = prompt.substring(0, defIndex);
                    }
                    // Every single or double quote character is removed, including any inside the
                    // text.
                    prompt = prompt.replaceAll("['\"]", "");
                }
                // When PROMPT is not first, everything from PROMPT on is dropped, so DEFAULT,
                // FORMAT or a type must come before it to be seen; when PROMPT is first, only the
                // keyword itself is removed and the prompt text stays in params.
                if (index > 0) {
                    tmp2 = tmp2.substring(0, index).trim();
                    params = params.substring(0, index).trim();
                } else {
                    tmp2 = tmp2.replaceAll("(?i:prompt)", "").trim();
                    params = params.replaceAll("(?i:prompt)", "").trim();
                }
            }

            String default_value = "";
            if (!bReturn) { // find default string
                // DEFAULT takes everything after it as the value, and params is cut before it, so
                // for "NUMBER DEFAULT 5 FORMAT 999" the default is "5 FORMAT 999" and no FORMAT is
                // found; clauses are only split correctly when DEFAULT comes last of these.
                index = tmp2.indexOf("DEFAULT");
                if (index != -1) {
                    parts = nextWordAndRest(params.substring(index));
                    params = params.substring(0, index).trim();
                    if (parts[1].equals("")) {
                        write(ScriptRunnerContext.lineErr(ScriptRunnerDbArb.getString("LINE_COMMAND_ERR"),
                                ScriptRunnerDbArb.getString("LINE_FILE_COMMAND_ERR"), new Integer(
                                        cmd.getStartLine() + 1), cmd.getSQLOrig(),
                                ScriptRunnerDbArb.getString("PROMPT_STRING_NOT_FOUND"), m_ctx), m_ctx);
                        bReturn = true;
                    } else {
                        default_value = parts[1].trim();
                        default_value = default_value.replaceAll("['\"]", "");
                    }
                }
            }

            String format = null;
            String word = "";
            if (!bReturn) {
                params = params.trim();
                // From here the keyword search uses params directly, since tmp2 is no longer kept
                // in step with it.
                index = params.toUpperCase().indexOf("FORMAT");
                if (index != -1) {
                    parts = nextWordAndRest(params.substring(index));
                    params = params.substring(0, index).trim();
                    if (parts[1].equals("")) {
                        write(ScriptRunnerContext.lineErr(ScriptRunnerDbArb.getString("LINE_COMMAND_ERR"),
                                ScriptRunnerDbArb.getString("LINE_FILE_COMMAND_ERR"), new Integer(
                                        cmd.getStartLine() + 1), cmd.getSQLOrig(),
                                ScriptRunnerDbArb.getString("PROMPT_STRING_NOT_FOUND"), m_ctx), m_ctx);
                        bReturn = true;
                    } else {
                        // Everything after FORMAT is the mask; one matching pair of surrounding
                        // double or single quotes is removed, so "'999'" becomes "999".
                        format = parts[1].trim();
                        // remove quotes
                        if (format.startsWith("\"") && format.endsWith("\"") && format.length() > 1) {
                            format = format.substring(1, format.length() - 1);
                        } else if (format.startsWith("'") && format.endsWith("'") && format.length() > 1) {
                            format = format.substring(1, format.length() - 1);
                        }
                    }
                }
            }

            String dataType = null;
            if (!bReturn) {
                // After the clauses are cut away, the remaining text should be just the type word;
                // NUM through NUMBER map to NUMBER, DATE and the two binary types stay as given,
                // and anything else, including an empty string, leaves dataType null so the value
                // is checked as a string.
                word = params.trim();
                word = word.toUpperCase();
                if (word.equals("NUM") || word.equals("NUMB") || word.equals("NUMBE") || word.equals("NUMBER")) {
                    dataType = "NUMBER";
                } else if (word.equals("DATE") || word.equals("BINARY_FLOAT") || word.equals("BINARY_DOUBLE")) {
                    dataType = word;
                }
            }

            if (!bReturn) {
                String value = null;
                boolean bRepeat = false;
                boolean bresult = false;
                // A default or format that fails here writes its own message and the user is never
                // prompted.
                if (validateDefaultAndFormat(default_value, format, dataType)) {
                    do {
                        bRepeat = false;
                        value = m_ctx.getPromptedFieldProvider().getPromptedField(m_ctx, prompt, hide);
                        // A null reply means input has ended: the connection is committed and the
                        // runner is marked as exited instead of storing anything.
                        if (value == null) { // end of input
                            try {
                                m_conn.commit();
                                write("Commit", m_ctx);
                            } catch (SQLException e) {
                                write(ScriptRunnerDbArb.format("ERROR_ON", "Commit"), m_ctx);
                            }
                            m_ctx.setExited(true);
                            return;
                        }
                        // An empty reply takes the default value, which is itself empty when no
                        // DEFAULT was given.
                        if (value.equals("")) {
                            value = default_value;
                        }
                        // By operator precedence this is (non-empty value) or (no format); an
                        // empty value combined with a format goes to the else branch and is asked
                        // for again.
                        if (value != null && !value.equals("") || format == null || format.equals("")) {
                            int retval = 0;
                            retval = acceptValidate(value, dataType, format);
                            bresult = (retval == 0);
                            // Any non-zero code, including -2 for a conversion that came back
                            // blank, makes the loop prompt again; the -2 case repeats without a
                            // message.
                            bRepeat = !bresult;

                            String dVal = value;
                            // When HIDE was given, error messages show a fixed mask instead of the
                            // typed text.
                            if (hide)
                                dVal = "*********";
                            // Code 1722 with a format writes a mismatch message and repeats; 1722
                            // without a format, -1 and other positive codes fall to the next
                            // branch, which writes an error and leaves the command.
                            if (retval == 1722 && format != null && !format.equals("")) {
                                writeAndFlush("SP2_0598: \"" + dVal + "\" does not match input format \"" + format
                                        + "\"\n", m_ctx);
                            } else if (retval == -1 || retval > 0) {
                                writeAndFlush(ScriptRunnerContext.lineErr(ScriptRunnerDbArb
                                        .getString("LINE_COMMAND_ERR"), ScriptRunnerDbArb
                                        .getString("LINE_FILE_COMMAND_ERR"), new Integer(cmd.getStartLine() + 1), cmd
                                        .getSQLOrig(),
                                        ScriptRunnerDbArb.getString("ACCEPT_STATEMENT_MUST_SPECIFY"), m_ctx), m_ctx);
                                return;
                            }
                            // This store runs for every reply that reaches it, so a later reply in
                            // the loop replaces the earlier one under the same name.
                            m_ctx.getMap().put(var, value);
                        } else {
                            write("SP2_0598:\"\" does not match input format \"" + format + "\"\n", m_ctx);
                            bRepeat = true;
                        }
                    } while (bRepeat);
                }
            }
        } else {
            // Reached when nothing follows the command word, so there is no variable name.
            write(ScriptRunnerContext.lineErr(ScriptRunnerDbArb.getString("LINE_COMMAND_ERR"),
                    ScriptRunnerDbArb.getString("LINE_FILE_COMMAND_ERR"), new Integer(cmd.getStartLine() + 1),
                    cmd.getSQLOrig(), ScriptRunnerDbArb.getString("ACCEPT_STATEMENT_MUST_SPECIFY"), m_ctx), m_ctx);
            writeAndFlush("\n", m_ctx);
            return;
        }
    }

    /**
     * writeAndFlush the string to the output stream and flush
     * 
     * @param string
     * @param ctx
     */
    private void writeAndFlush(String string, ScriptRunnerContext ctx) {
        // write already flushes the stream passed in; this then flushes m_ctx's stream as well,
        // whatever ctx was passed.
        write(string, ctx);
        try {
            m_ctx.getOutputStream().flush();
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    private static int indexOfWord(String text, String keyword) {
        // The keyword is quoted and wrapped in word boundaries, so "DEF" does not match inside
        // "DEFAULT"; the result is the start of the first whole-word match or -1.
        Matcher m = Pattern.compile("\\b" + Pattern.quote(keyword) + "\\b").matcher(text);
        return m.find() ? m.start() : -1;
    }

    /**
     * Validates the default value (or a placeholder when there is none) against the data type and format, and
     * writes the matching SP2 error if it is not valid.
     * 
     * @param defaultVal
     * @param fmt
     * @param word
     */
    private boolean validateDefaultAndFormat(String defaultVal, String fmt, String word) {
        // Nothing is checked when neither a default nor a format was given, and the method returns
        // true.
        if ((defaultVal != null && !defaultVal.equals("") || (fmt != null && !fmt.equals("")))) {
            int retval = 0;
            String val = defaultVal;
            // Without a default, a placeholder is validated instead so the format can still be
            // checked: "sysdate" for a DATE type and "0" for everything else, so FORMAT 999 with
            // NUMBER runs the conversion of "0" with mask "999".
            if (val == null || val.equals("")) {
                if (word != null && word.toUpperCase().startsWith("DATE")) {
                    val = "sysdate";
                } else {
                    val = "0";
                }
            }
            retval = acceptValidate(val, word, fmt);
            if(retval > 0){
                // The code treats 1722 as a value that does not fit, which is a format mismatch if
                // a mask exists and an invalid number otherwise; other positive codes are reported
                // as an invalid format for the type.
                if (retval == 1722) {
                    if (fmt != null && !fmt.equals("")) {
                        writeAndFlush("SP2-0598: \"" + val + "\" does not match input format \"" + fmt + "\" \n", m_ctx);
                    } else {
                        writeAndFlush("SP2-0425: \"" + val + "\" is not a valid NUMBER\n", m_ctx);
                    }
                } else {
                    writeAndFlush("SP2-0597:\"" + fmt + "\" is not a valid " + word + " format\n", m_ctx);
                }
            } else if (retval == -1 && word == null) {
                if (fmt != null && fmt.matches("^[aA][0-9]+$")) {
                    writeAndFlush("SP2-0598: \"" + val + "\" does not match input format \"" + fmt + "\" \n", m_ctx);
                } else {
                    writeAndFlush("SP2-0597:\"" + fmt + "\" is not a valid CHAR format\n", m_ctx);
                }
            }
            // A code of -2, or -1 with a type set, yields false without writing any message.
            return (retval == 0);
        }
        return true;
    }

    /**
     * Check value against word and fmt would it cause a "valid value" error (-2 is blank line)
     * 
     * @param value
     *            to be checked
     * @param word
     *            datatpye (String variables)
     * @param fmt
     *            format mask (String)
     * @return -2 if the conversion gives a blank value, 0 value ok, the ORA error number for number or format
     *         errors, -1 otherwise
     */
    private int acceptValidate(String value, String word, String fmt) {
        int retval = 0;
        int error = -1;
        int emptyVal = -2;
        try {
            PreparedStatement ps = null;
            ResultSet rs = null;
            // The loop body runs once; the try either returns a code or the finally block releases
            // the statement, result set and lock.
            for (int retry = 0; retry < 1; retry++) {
                boolean locked = false;
                Integer errorNumber = null;
                try {
                    if (word == null) {
                        // An untyped value accepts only masks of the form A followed by digits;
                        // "A5" passes "hello" through the regex .{0,5} but rejects "hello!", and a
                        // bare "A" fails the integer parse and returns -1.
                        if (fmt != null && fmt.matches("^[aA][0-9]*$")) {
                            String temp = fmt.replaceAll("^[aA]([0-9]*)$", "$1");
                            errorNumber = null;
                            try {
                                errorNumber = Integer.parseInt(temp);
                            } catch (NumberFormatException e) {
                                return error;
                            }
                            if (value.matches(".{0," + errorNumber + "}")) {
                                return 0;
                            }
                            return error;
                        } else if (fmt != null && !fmt.matches("^[aA][0-9]*$")) {
                            return error;
                        } else {
                            // No type and no mask means any string is accepted.
                            return 0;
                        }
                    } else {
                        DBUtil.getInstance(m_ctx.getCurrentConnection());
                        String sql2 = "";
                        // The conversion query only runs if the connection could be locked;
                        // otherwise -1 is returned with no query.
                        locked = DBUtil.getConnectionResolver().lock(m_ctx.getCurrentConnection());
                        if (locked) {
                            if (fmt != null && !fmt.equals("")) {
                                // The type name comes from the fixed set chosen in runAccept,
                                // while the value and mask are bound as parameters.
                                sql2 = "select TO_CHAR(TO_" + word + "(:v,:f)) from dual";
                                ps = m_ctx.getCurrentConnection().prepareStatement(sql2);
                                ps.setString(1, value);
                                ps.setString(2, fmt);
                            } else {
                                sql2 = "select TO_CHAR(TO_" + word + "(:v)) from dual";
                                ps = m_ctx.getCurrentConnection().prepareStatement(sql2);
                                ps.setString(1, value);
                            }
                            rs = ps.executeQuery();
                            if (rs.next()) {
                                String result = rs.getString(1);
                                // A value that converts to a null or empty string is reported as
                                // -2; an empty value itself converting to null still counts as
                                // valid.
                                if ((result == null || result.equals(null) || result.equals("")) && value != null
                                        && !value.equals("")) {
                                    return emptyVal; // blank line
                                }
                            }
                            return 0; // ok
                        } else
                            return -1;
                    }
                } catch (SQLException e) {
                    String error1 = e.getMessage();
                    if (error1 == null)
                        return error;
                    // keep only the first line of the message
                    int ind = error1.indexOf('\n');
                    if (ind != -1) {
                        error1 = error1.substring(0, ind);
                    }
                    if (!error1.matches("^[oO][rR][aA]-[0-9]*.*")) {
                        return error;
                    }
                    errorNumber = null;
                    try {
                        errorNumber = Integer.parseInt(error1.replaceAll("^[oO][rR][aA]-([0-9]*).*", "$1"));
                    } catch (NumberFormatException e1) {
                        return error;
                    }
                    // Only 1481, 1810 through 1829, and 1722 are passed on as codes; any other
                    // number, or a message not starting with ORA-, becomes -1.
                    if (errorNumber == 1481 || (errorNumber > 1809 && errorNumber < 1830)) {
                        return errorNumber;
                    } else if (errorNumber != null && errorNumber == 1722) {
                        return errorNumber;
                    } else {
                        return error;
                    }

                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (Exception e) {
                        }
                    }
                    if (ps != null) {
                        try {
                            ps.close();
                        } catch (Exception e) {
                        }
                    }
                    // Unlocking only happens when this call took the lock, and close or unlock
                    // failures are ignored so the computed code is still returned.
                    if (locked) {
                        try {
                            DBUtil.getConnectionResolver().unlock(m_ctx.getCurrentConnection());
                        } catch (Exception e) {
                        }
                    }

                }
            }

        } catch (Exception e) {
            // Any non-SQL failure, such as an error while locking or preparing the statement, is
            // reported as -1.
            return error;
        }
        return retval;
    }

    /**
     * Splits trimmed text at the first whitespace outside double quotes into the word and the
     * trimmed rest; with no such whitespace the rest is empty, and empty input yields null instead
     * of an array.
     */
    private String[] nextWordAndRest(String sql) {
        boolean found = false;
        // go to first blank
        String first = sql.trim();
        if (first.length() == 0) // no word
            return null;
        boolean inQuote = false;
        int i = 0;
        String rest = "";
        String o = "";
        for (i = 0; i < first.length(); i++) {
            // Only double quotes toggle quoting, so single-quoted text with spaces is split at the
            // first space.
            if (first.charAt(i) == '"') {
                // toggle quoting on/off
                if (inQuote) {
                    inQuote = false;
                } else {
                    inQuote = true;
                }
            }
            if (Character.isWhitespace(first.charAt(i)) && inQuote == false) {
                found = true;
                break;
            }
        }
        if (found) {
            rest = first.substring(i).trim();
            o = first.substring(0, i);
        } else {
            o = first;
        }
        return new String[] { o, rest };
    }

    /**
     * The text is converted with the script runner's byte conversion and flushed right away; an IO
     * error is logged at WARNING and otherwise ignored.
     */
    public void write(String s, ScriptRunnerContext ctx) {
        final BufferedOutputStream os = ctx.getOutputStream();
        try {
            os.write(ScriptRunnerContext.stringToByteArrayForScriptRunner(s));
            os.flush();
        } catch (IOException io) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, io.getStackTrace()[0].toString(), io);
        }
    }
}
