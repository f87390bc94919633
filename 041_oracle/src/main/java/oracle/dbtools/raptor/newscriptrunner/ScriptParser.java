/*
 * Splits a SQL script read from a character stream into a sequence of command objects, one per
 * call to next(). Each call takes the first non-blank line (or text left over from the previous
 * statement) and classifies it by trying several lookup tables in SQLStatementTypes in a fixed
 * order. It then reads on with the end-finder for that command kind until a terminator such as a
 * semicolon, a lone slash, a dash continuation or a closing comment marker. State is shared across
 * calls: m_leftOver passes unconsumed text to the next statement, and m_state carries an open
 * quote or comment from one scanned line to the next. m_readerLineCnt tracks line positions.
 * Compound SET lines are broken into one command per setting and replayed through m_leftOver.
 * parse() drives next() to the end of input; callers that drive next() themselves should call
 * parseinit() first.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtResultType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtSubType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtType;

/**
 * Holds per-script parsing state, so one instance parses one stream; the reader is consumed as
 * statements are produced.
 */
public class ScriptParser {

    private static final Logger s_logger = Logger.getLogger(ScriptParser.class.getName());
    /**
     * Commands gathered by parse(), in script order, and returned by getSqlStatements.
     */
    private List<ISQLCommand> m_sqlArray = new ArrayList<ISQLCommand>();
    /**
     * Set only by the String constructors and setRawSQL; the parsing methods read from m_reader,
     * not from this field.
     */
    private String m_rawSQL;
    private BufferedReader m_reader = null;
    /**
     * Starts at -1 so the first readLine brings it to 0, making it the zero-based index of the
     * most recently read line; each readLine in this class increments it, including the one that
     * returns null at end of input.
     */
    private int m_readerLineCnt = -1;
    /**
     * Index of the first non-blank line of the current statement, recorded by getTop and copied
     * into each command's original start line.
     */
    private int m_readerLineStartCnt = 0;
    /**
     * Scanner states; each value is also the row index into m_startAndEnd, so the constants and
     * the table rows must stay in the same order.
     */
    static final int INITIAL = 0;
    static final int INSINGLELINECOMMENT = 1;
    static final int INMULTILINECOMMENT = 2;
    static final int INALIAS = 3;
    static final int INSINGLEQUOTE = 4;
    static final int INQUOTEDQUOTE = 5;

    /**
     * Each row holds the opening marker, the closing marker and the state number. Row 0 is empty
     * and both scanners start searching at row 1. For a q' literal the closing marker is completed
     * at run time by prefixing the closing bracket character held in m_quoteString.
     */
    private static String[][] m_startAndEnd =
      {
        { "", "", "0" }, //INITIAL
        { "--", "\n", "1" }, //INSINGLELINECOMMENT
        { "/*", "*/", "2" }, //INMULTILINECOMMENT
        { "\"", "\"", "3" }, //INALIAS
        { "'", "'", "4" }, //INSINGLEQUOTE
        { "q'", "'", "5" } //INQUOTEDQUOTE
      };

    /**
     * Persists between numberOfQuotes calls so a quote or comment opened on one line is still open
     * when the next line is scanned; identifyEndOfStatement resets it to INITIAL after each
     * statement.
     */
    private int m_state = INITIAL;
    /**
     * True while the statement's opening line is still being continued with a trailing dash;
     * setFirstLine clears it once a line without such a continuation is scanned.
     */
    private boolean m_firstLine = true;
    /**
     * Closing character of the q' literal being scanned, as returned by getEndQuoteString; cleared
     * when that literal or a plain quoted string closes.
     */
    private String m_quoteString =  "";
    /**
     * Unconsumed text handed to the next getTop instead of a fresh line: text after a semicolon or
     * a closing comment marker, or the remaining subcommands of a compound SET. Null means read
     * the reader; an empty string is also accepted and, being blank, leads getTop to read the next
     * line.
     */
    private String m_leftOver = null;
    /**
     * While a compound SET is replayed one subcommand per next() call, keeps whatever followed the
     * SET line so it can be restored to m_leftOver once the last subcommand is returned.
     */
    private String m_setLeftOver = null;
    
    /**
     * Construct a new multiCommand which is a collection of individual commands
     * that make up what a script is
     * @param is the inputStream providing the script data. Could be '{@link java.lang.System#in}' 
     */

    public ScriptParser(InputStream is) {
        // Delegates with no connection.
        this(is,null);
    }

    public ScriptParser(Reader is) {
        this(is,null);
    }
    public ScriptParser(InputStream is, Connection conn) {
        // The InputStreamReader uses the platform default charset.
        this(new InputStreamReader(is), conn);
    }
    
    /**
     * All constructors end here, so every parser reads through a BufferedReader.
     */
    public ScriptParser(Reader is, Connection conn) {
        scriptParserInit(is, conn);
    }
    
    /**
     * Only the reader is kept; the connection argument is not stored by this method.
     */
    private void scriptParserInit(Reader is, Connection conn) {
        // Buffering supplies readLine, which all line-oriented scanning below relies on.
        m_reader= new BufferedReader(is);
    }

    public ScriptParser(String sql) {
        this(sql, null);
    }
    
    public ScriptParser(String sql, Connection conn) {
        // The text is parsed through a StringReader and also kept as raw SQL for getRawSQL.
        this(new StringReader(sql), conn);
        this.m_rawSQL = sql;
    }

    /**
     * Parses the script file named by the first argument and prints the kind of each command
     */
    public static void main(String[] args) throws Exception {
        // Expects the script path as the first argument.
        File scriptFile = new File(args[0]);
        InputStream is = new FileInputStream(scriptFile);
        ScriptParser sc = new ScriptParser(is);
        sc.parse();

        // Each command prints under the first classification that matches; a command matching none
        // prints only its "Command n:" prefix with no line break.
        ISQLCommand cmds[] = sc.getSqlStatements();
        for (int x = 0; x < cmds.length; x++) {

            System.out.print("Command " + x + ":");
            if (cmds[x].isSqlPlusSetCmd()) {
                System.out.println(" SQLPLUS");
            } 
            else if (cmds[x].isCreateCmd()) {
                System.out.println(" Create");
            }
            else if (cmds[x].isCreatePLSQLCmd()) {
                System.out.println(" PLSQL");
            }
            else if (cmds[x].isCreateSQLCmd()) {
                System.out.println(" SQL");
            }
        }
    }

    /**
     * Resets leftover text and the line counter, then pulls commands until next() returns null.
     * Commands are appended to m_sqlArray, which is not cleared here, so a second call adds to the
     * earlier results.
     */
    public void parse() {
        m_leftOver = null;
        m_setLeftOver = null;
        m_readerLineCnt = -1;

        try {
            ISQLCommand cmd = next();
            while (cmd != null) {
                m_sqlArray.add(cmd);
                cmd = next();
            }

        }
        catch (IOException e) {
            // An I/O error stops parsing; commands gathered before it stay in m_sqlArray and the
            // error is logged with its top stack frame as the message.
            StackTraceElement[] stack = e.getStackTrace();

            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                                                            stack[0].toString(),
                                                            e);
        }
    }
    
    /**
     * Same resets as parse() without reading, for callers that call next() themselves.
     */
    public void parseinit() {
        m_leftOver = null;
        m_setLeftOver = null;
        m_readerLineCnt = -1;
    }
    
    /**
     * Produces one command or null at end of input. Classification tries, in order: comment hints,
     * prefixes that need no following space, a known first word, a multi-word prefix, a
     * half-recognised multi-word prefix, and finally an unknown command. The first non-null result
     * is refined and handed to identifyEndOfStatement, which consumes the rest of the statement.
     */
    public ISQLCommand next() throws IOException {

        // Look at the top lines
        String  top = getTop(m_leftOver);
        // The leftover has now been consumed; end-finders called below may set it again for the
        // following statement.
        m_leftOver = null;
        // null means no more lines to gather
        if (top == null) {
            return null;
        }
        // Lineitem has multiToken hinting
        SQLCommand stmtProps = getPropertiesForParserHint(top);
        // Lineitem has state that can be determined but is not properly terminated with a
        // blank space as necessary delimiter. e.g. .set
        if (stmtProps == null)
            stmtProps = getPropertiesWhenNoSpaceRequired(top);
        // check if we can find enough information to determine Lineitem state with a command
        // that is followed by a whitespace as necessary delimiter.
        if (stmtProps == null) {
            // Looks up the first word only, e.g. "desc" for "desc emp".
            stmtProps = getPropertiesWhenTokensKnown(top);
            // An alias that contains '=' defines SQL text, so it is terminated like SQL; it
            // becomes PL/SQL when the first word after the first '=' is BEGIN or DECLARE. For
            // "alias x=begin null; end;" the split on '=' gives "begin null; end;", whose first
            // word "begin" selects PL/SQL, so the statement runs to a slash instead of stopping at
            // the first semicolon.
            if (stmtProps!= null && stmtProps.getStmtSubType().equals(StmtSubType.G_S_ALIAS) && top.indexOf('=') != -1){
                stmtProps.setStmtType(StmtType.G_C_SQL);
                String[] split = top.split("=");
                if (split != null && split.length > 1 && split[1] != null) {
                    split = split[1].trim().split("\\s");
                    if (split != null && split.length > 0 && split[0] != null && (split[0].equalsIgnoreCase("begin") || split[0].equalsIgnoreCase("declare"))){
                        stmtProps.setStmtType(StmtType.G_C_PLSQL);
                    }
                }
            }
            // The NET subtype with an '=' is likewise switched to SQL termination.
            if (stmtProps!= null && stmtProps.getStmtSubType().equals(StmtSubType.G_S_NET) && top.indexOf('=') != -1){
                stmtProps.setStmtType(StmtType.G_C_SQL);
            }
        }
        if (stmtProps == null){
            // Matching is done on the whitespace-stripped, lower-cased text (see stripLine).
            stmtProps = getPropertiesWhenMulitpleTokensKnown(top);
            // CREATE statements whose kind is still open, and WITH statements classed as SQL, are
            // flagged CREATEREFINE. findEndOfSQLAndPLSQL then reclassifies them through
            // createRefineRecalculate when it meets the first unquoted semicolon, because only
            // then may enough text be present to tell SQL from PL/SQL.
            if (stmtProps != null &&  (stmtProps.getStmtSubType().equals(StmtSubType.G_S_CREATE_UNKNOWN) || (stmtProps.getStmtSubType().equals(StmtSubType.G_S_WITH) && stmtProps.getStmtType().equals(StmtType.G_C_SQL)))) {
                stmtProps.setProperty("CREATEREFINE", Boolean.TRUE);
            }
        }

        // check if we have one of the multitokens where properties are earmarked as halfrecognized.
        if (stmtProps == null){
            // Unlike the multi-token lookup, this one compares against the lower-cased text with
            // its whitespace left in.
            stmtProps = getHalfRecognizedMultiToken(top);
            if (stmtProps != null && (stmtProps.getStmtSubType().equals(StmtSubType.G_S_CREATE_UNKNOWN) || (stmtProps.getStmtSubType().equals(StmtSubType.G_S_WITH) && stmtProps.getStmtType().equals(StmtType.G_C_SQL)))) {
                stmtProps.setProperty("CREATEREFINE", Boolean.TRUE);
            }
        }
 
        // The unknown command built here is of SQL*Plus class, so it ends at its line end unless
        // the line ends with a dash continuation.
        if (stmtProps == null) {
            // Lineitem unknown
            stmtProps = createUnknownStatementProperties();
        }

        //don't refine unknown or usercommands
        SQLCommand sqlobj = refineStmtRecognition(stmtProps, top);

        // Reads the remainder of the statement from the reader and fills its original and runnable
        // SQL and its line range.
        SQLCommand retCmd = identifyEndOfStatement(top, m_reader, sqlobj);
        
        // A WITH statement may have been switched to PL/SQL so that it ends at a slash; once its
        // text is complete it is reported as SQL again.
        if (retCmd.getStmtResultType() != null && retCmd.getStmtSubType()==StmtSubType.G_S_WITH){
                retCmd.setStmtType(StmtType.G_C_SQL);
        }
        return retCmd;
    }
    
    // Check if Lineitem has multitoken hinting (x.y[256])
    private SQLCommand getPropertiesForParserHint(String top) {
        // Hints are only looked for in text starting with a block comment. All keys are tried
        // without a break, so when several keys are prefixes of the text the last match in the key
        // set's iteration order wins.
        SQLCommand hintProps = null;
        if (top.startsWith("/*")){
            top = top.toLowerCase();
            Set<String> keys = SQLStatementTypes.hintTokens.keySet();
            for (String key : keys) {
                if (top.startsWith(key)) {
                    hintProps = SQLStatementTypes.hintTokens.get(key);
                }
            }
        }
        return hintProps;
    }
    
    // Check if Lineitem has HalfRecognizedMultiToken (x.y[256])
    private SQLCommand getHalfRecognizedMultiToken(String top) {
        // Returns the first key in iteration order that is a prefix of the lower-cased text, or
        // null.
        Set<String> keys = SQLStatementTypes.halfRecognizedMultiToken.keySet();
        for (String key : keys) {
            if (top.toLowerCase().startsWith(key)) {
                return SQLStatementTypes.halfRecognizedMultiToken.get(key);
            }
        }
        return null;
    }
    /**
     * Set the error condition here
     * @param command
     */
    private void setError(SQLCommand command) {
        // Attaches the SQL*Plus usage message; the command's type and subtype are left unchanged.
        command.setProperty("prop_error_string", ScriptRunnerDbArb.getString("SQLPLUS_COMMAND_USAGE"));
    }

    /**
     * Adjusts the classification using the command's tokens. A SET command may be replaced by
     * another object, which is why the caller must use the returned value. Argument tokens are
     * stored as prop_file_string and prop_status_boolean for set-style, CREATE, SPOOL and DEFINE
     * commands.
     */
    private SQLCommand refineStmtRecognition(SQLCommand command, String top) {
        SQLCommand cmdObj = null;
        if (command.getStmtSubType() == StmtSubType.G_S_SET){
            // Tokens come from getTokens, so quoted values stay whole and a trailing semicolon is
            // dropped.
            String[] tokens = getTokens(top);
            if (tokens.length>=2){
                // SET CONSTRAINT(S), SET ROLE and SET TRANSACTION are SQL statements rather than
                // SQL*Plus settings. The command looked up for the second word takes over the text
                // and every line number, is typed as SQL, and is returned at once.
                if (tokens[1].equalsIgnoreCase("constraint") || tokens[1].equalsIgnoreCase("constraints") || tokens[1].equalsIgnoreCase("role") || tokens[1].equalsIgnoreCase("transaction")){
                    cmdObj=getSetCommand(tokens[1]);
                    cmdObj.setOrigSQL(top);
                    cmdObj.setModifiedSQL(top);
                    cmdObj.setStartLine(command.getStartLine());
                    cmdObj.setEndLine(command.getEndLine());
                    cmdObj.setLines(command.getLines());
                    cmdObj.setOrigEndLine(command.getOrigEndLine());
                    cmdObj.setOrigStartLine(command.getOrigStartLine());
                    
                    cmdObj.setStmtType(StmtType.G_C_SQL);
                    command=cmdObj;
                    return command;
                }
                // SET WORKSHEETNAME becomes a user-defined command whose third token is the name.
                // For "set worksheetname Sales" the result has prop_file_string "Sales" and
                // prop_status_boolean true. ON or OFF in that position also set the status, and a
                // missing name records a usage error.
                if (tokens[1].equalsIgnoreCase("worksheetname")){
                    cmdObj=getSetCommand(tokens[1]);
                    cmdObj.setOrigSQL(top);
                    cmdObj.setModifiedSQL(top);
                    cmdObj.setStartLine(command.getStartLine());
                    cmdObj.setEndLine(command.getEndLine());
                    cmdObj.setLines(command.getLines());
                    cmdObj.setOrigEndLine(command.getOrigEndLine());
                    cmdObj.setOrigStartLine(command.getOrigStartLine());
                    
                    cmdObj.setStmtType(StmtType.G_C_USERDEFINED);
                    command=cmdObj;
                    if (tokens.length>2){
                        String filename_orig = tokens[2];
                        String filename = tokens[2].toLowerCase();
                        if (filename.equals("on")) {
                            command.setProperty("prop_status_boolean", new Boolean(true));
                        } else if (filename.equals("off")) {
                            command.setProperty("prop_status_boolean", new Boolean(false));
                        }
                         
                        if (filename_orig != null && !filename_orig.equals("")){
                            command.setProperty("prop_file_string", filename_orig);
                        }
                        else {
                            command.setProperty("prop_file_string", filename);
                        }

                        if (command.getProperty("prop_status_boolean") == null){
                            command.setProperty("prop_status_boolean",new Boolean(true));
                        }
                    }
                        
                    else{
                        setError(command);
                        return command;
                    }
                    return command;
                }
                else{
                    // Any other SET keeps its tokens and SQL*Plus class; identifyEndOfStatement
                    // splits it into one command per setting once its full text is known.
                    command.setProperty("SET_TOKENS", tokens);
                    command.setStmtClass(StmtType.G_C_SQLPLUS);
                }
            }
            else{
                // A bare SET with no setting name is reported as a SET ECHO usage error.
                command.setStmtSubType(StmtSubType.G_S_SET_ECHO);
                setError(command);
                command.setStmtClass(StmtType.G_C_SQLPLUS);
            }
            return command;
        }
        if (command.isSqlPlusSetCmd() || command.isCreateCmd() || command.getStmtSubType() == StmtSubType.G_S_SET_WORKSHEETNAME){

        // The third token is the argument for these commands. For "create or replace view v"
        // tokens[2] is "replace", so tokens[4], "v", is used instead; with fewer than five tokens
        // in that case, or fewer than three overall, a usage error is recorded.
        String[] tokens = getTokens(top);
        String filename_orig = "";
        String filename = "";
        if (tokens.length > 2) {
            filename_orig = tokens[2];
            filename = tokens[2].toLowerCase();
            if (filename.equals("replace") || filename.equals("temporary")) {
                if (tokens.length > 4) {
                    filename_orig = tokens[4];
                    // The value taken from the fifth token is not lower-cased, so the ON/OFF tests
                    // below compare it case-sensitively.
                    filename = tokens[4];
                } else {
                    setError(command);
                    return command;
                }

            }
        } else {
            setError(command);
            return command;
        }
        // ON and OFF set the status flag; any other argument leaves it unset here, and the step
        // below then defaults it to true.
        if (filename.equals("on")) {
            command.setProperty("prop_status_boolean", new Boolean(true));
        } else if (filename.equals("off")) {
            command.setProperty("prop_status_boolean", new Boolean(false));
        }
        if (filename_orig != null && !filename_orig.equals(""))
            command.setProperty("prop_file_string", filename_orig);
        else
            command.setProperty("prop_file_string", filename);

        if (command.getProperty("prop_status_boolean") == null)
            command.setProperty("prop_status_boolean",new Boolean(true));
        }
        else if (command.getStmtSubType() == StmtSubType.G_S_SPOOL || command.getStmtSubType() == StmtSubType.G_S_DEFINE){
            // SPOOL and DEFINE take their argument from the second token. "spool off" gives status
            // false with prop_file_string "off", and "spool out.txt" gives prop_file_string
            // "out.txt" with status true. Without an argument the command is returned unchanged.
            String filename_orig="";
            String filename="";
            String[] tokens = getTokens(top);
            if (tokens.length>1){
                filename_orig=tokens[1];
                filename=tokens[1].toLowerCase();
            }
            else
                return command;

            if (filename.equals("on")) {
                command.setProperty("prop_status_boolean", new Boolean(true));
            } else if (filename.equals("off")) {
                command.setProperty("prop_status_boolean", new Boolean(false));
            }
         
            if (filename_orig != null && !filename_orig.equals("")){
                command.setProperty("prop_file_string", filename_orig);
            }
            else {
                command.setProperty("prop_file_string", filename);
            }

            if (command.getProperty("prop_status_boolean") == null)
                    command.setProperty("prop_status_boolean",new Boolean(true));
                    
            
        }

        return command;
    }
    
    /**
     * Split a compound set command into its set subcommands and fill the command object.
     * Tokens that belong to the value of the preceding setting are not treated as the start
     * of a new subcommand.
     */
	private void lateEvaluateInitCompoundSetCommand(SQLCompoundCommand compoundCmd, boolean atLeastTwoStatments) {
		// SET_PARSED makes the split run only once per command object.
		boolean checkFor=true;
		Boolean o = (Boolean)compoundCmd.getProperty("SET_PARSED");
		if (o!= null && o){
			checkFor=false;
		}
		if (checkFor){
			String[] split = null;
			// On the first pass the text may still hold dash-newline continuations, so they are
			// removed first. Replayed subcommands are rebuilt by identifyEndOfStatement as a
			// single "set ..." line and need no such step.
			if (!atLeastTwoStatments)
				split = getTokens(SQLPLUS.removeDashNewline(compoundCmd,compoundCmd.getOrigSQL()));
			else
				split = getTokens(compoundCmd.getOrigSQL());
			compoundCmd.setProperty("SET_PARSED",Boolean.TRUE);
			if (split != null){
				// prev is the index of the token before the current subcommand's setting name. The
				// subcommand spans split[prev+1] up to the token before the next detected setting;
				// at the start prev is 0, the SET word itself.
				int prev=0;
				// the console's settings take lists of words (SET HISTORY FILTER conn connect, SET
				// STATUSBAR ADD cwd), and SET DDL a transform's name (SET DDL SQLTERMINATOR ON): one command
				SQLCommand option = split.length > 1 ? getSetCommand(split[1]) : null;
				// For HISTORY, STATUSBAR and DDL the loop is skipped entirely, so the single
				// fillSubCmd call after it covers every token.
				boolean words = option != null && (option.getStmtSubType() == StmtSubType.G_S_SET_HISTORY || option.getStmtSubType() == StmtSubType.G_S_SET_STATUSBAR
						|| option.getStmtSubType() == StmtSubType.G_S_SET_DDL);
				// A token starts a new subcommand when getSetCommand recognises it or
				// checkAllTokens accepts its prefix, unless one of the exclusions below applies.
				// For SET ECHO ON FEEDBACK OFF, "feedback" is accepted through the "feed" prefix,
				// so "set echo on" is closed and "set feedback off" follows, as long as OFF
				// matches no setting.
				for (int i = 1;i<split.length && !words;i++){
					SQLCommand cmdObj=null;
					boolean extraCheckBasedOnPrevious= false;
					// The token straight after prev is the current subcommand's own setting name,
					// so it never starts another one.
					if (i==prev+1){
						//ignore
					}
					else{
						String s = split[i].toLowerCase(java.util.Locale.US);
						cmdObj=getSetCommand(s);
						// TABLE, WORKSHEETNAME and SPOOL never begin a new setting inside a SET
						// line.
						if (cmdObj!=null&&(s.equals("table") || s.equals("worksheetname") || s.equals("spool"))){
							cmdObj=null;
						}else if (cmdObj == null){
							extraCheckBasedOnPrevious = checkAllTokens(s);
							// CONTEXT passes the prefix check only through "con", so it is
							// excluded here.
							if (extraCheckBasedOnPrevious && s.equals("context")){
								extraCheckBasedOnPrevious = false; 
							}
							if (extraCheckBasedOnPrevious&&(s.equals("table") || s.equals("worksheetname") || s.equals("spool"))){
								extraCheckBasedOnPrevious = false;
							}							
						}
						// Within SET MARKUP, HEAD is an option word rather than a new setting when
						// at least two more tokens follow it and the next one is neither ON nor
						// OFF.
						if (s.equals("head")  &&split[prev+1].toLowerCase(java.util.Locale.US).startsWith("mark") && i+1<split.length && i+1!=split.length-1 && !(split[i+1].toLowerCase(java.util.Locale.US).equals("on")||split[i+1].toLowerCase(java.util.Locale.US).equals("off"))){
							cmdObj=null;
							extraCheckBasedOnPrevious = false;
						}
					}
					String lastPrefix = "";
					String twoPreviousMinus = "";
					if (cmdObj!=null || extraCheckBasedOnPrevious){
						// lastPrefix is the token before the candidate. twoPreviousMinus is the
						// token two back, set only when that token still lies inside the current
						// subcommand.
						lastPrefix = split[i-1].toLowerCase(java.util.Locale.US);
						if(i>prev+1)
							twoPreviousMinus = split[i-2].toLowerCase(java.util.Locale.US);
						// After ERRORLOGGING's TABLE or IDENTIFIER, or MARKUP's TABLE, BODY or
						// HEAD, the next token is that option's value and not a new setting. This
						// does not apply when the token before that word was itself one of these
						// option words.
						if (i > prev + 1 && (split[prev + 1].toLowerCase(java.util.Locale.US).startsWith("errorl") && (lastPrefix.equals("table") || lastPrefix.equals("identifier")) && (!(twoPreviousMinus.equals("table") || twoPreviousMinus.equals("identifier")))) || split[prev + 1].toLowerCase(java.util.Locale.US).startsWith("mark") && (lastPrefix.equals("table") || lastPrefix.equals("body") || lastPrefix.equals("head")) && (!(twoPreviousMinus.equals("table") || twoPreviousMinus.equals("body") || twoPreviousMinus.equals("head")))) {
							cmdObj=null;
						}
						// Settings such as NULL, COLSEP, SQLPROMPT, NUMFORMAT or PAUSE take free
						// text as their value, so the token right after them (i == prev + 2)
						// belongs to them. In SET NULL ECHO, ECHO becomes the NULL text rather
						// than a new setting.
						if (i == prev + 2 && (lastPrefix.startsWith("appi") || lastPrefix.startsWith("editf") || lastPrefix.startsWith("colsep") || lastPrefix.equals("null") || lastPrefix.startsWith("pau")
								|| lastPrefix.startsWith("worksheetname") || lastPrefix.startsWith("numf") || lastPrefix.startsWith("sqlco") || lastPrefix.startsWith("sqlp") || lastPrefix.equals("instance")
										|| lastPrefix.equals("logsource") || lastPrefix.startsWith("suf"))) {
							cmdObj=null;
						}else if (i == prev + 3 && split[i - 2].toLowerCase().equals("xquery") && (lastPrefix.equals("context") || lastPrefix.equals("baseuri"))) {
							//XQUERY CONTEXT statement looks enough like a set command that it passes for set XXX.
							cmdObj=null;
						}
					}
					if (cmdObj!=null || extraCheckBasedOnPrevious){
						// Closes the previous subcommand at i-1; the candidate at i becomes the
						// next subcommand's setting name.
						fillSubCmd(compoundCmd, split, prev, i-1);
						prev=i-1;
					}
				}
				// Emits the last subcommand unless the loop's final split left it empty.
				if (prev!=split.length-1){
					fillSubCmd(compoundCmd, split, prev,split.length-1);
				}
			}
		}
	}
	/**
	 * Fill in Sub command objects for a set CompoundCommand
	 * @param compoundCmd
	 * @param split
	 * @param prev
	 * @param i
	 * @return  cmdObj
	 */
	private SQLCommand fillSubCmd(SQLCompoundCommand compoundCmd,String[] split, int prev,int i ) {
		// Builds one subcommand from split[prev+1..i]: the first token names the setting and the
		// next one, if any, is its value.
		SQLCommand cmdObj = null;
		String s=split[prev+1];
		cmdObj=getSetCommand(s);
		// An unrecognised setting name marks the whole compound SET as unknown; the fresh command
		// built for it is returned but not added to the compound.
		if (cmdObj==null){
			  cmdObj = new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_UNKNOWN, StmtResultType.G_R_NONE,false);
              compoundCmd.setStmtSubType(StmtSubType.G_S_SET_UNKNOWN);
		}
		else
			if (cmdObj==null && !s.equalsIgnoreCase("worksheetname")){
	            compoundCmd.setStmtSubType(StmtSubType.G_S_SET_UNKNOWN);
			}
			else{
				compoundCmd.addCommand(cmdObj);
				// The rebuilt text keeps the script's own spelling of the SET keyword, so "SET"
				// stays upper case.
				String prefix = "set";
				//take original case for prefix
				if (compoundCmd.getOrigSQL().trim().length() > 3 && compoundCmd.getOrigSQL().trim().substring(0,3).equalsIgnoreCase(prefix)){
					prefix = compoundCmd.getOrigSQL().trim().substring(0,3);
				}
				StringBuffer sb = new StringBuffer(prefix);
				// Joins the subcommand's tokens behind the prefix, e.g. "set" + " echo" + " off"
				// gives "set echo off".
				for (int iter = prev+1;iter<=i && iter<split.length; iter++){
					if (split[iter]!=null)
						sb.append(" " + split[iter]);
				}
                // Every subcommand inherits the compound statement's line range.
                cmdObj.setOrigStartLine(compoundCmd.getOrigStartLine());
                cmdObj.setOrigEndLine(compoundCmd.getOrigEndLine());
                cmdObj.setStartLine(compoundCmd.getStartLine());
                cmdObj.setEndLine(compoundCmd.getEndLine());
				cmdObj.setOrigSQL(sb.toString());
				cmdObj.setModifiedSQL(cmdObj.getOrigSQL());
				// prev now indexes the setting name, so split[prev+1] is its first value token
				// when i reaches it. "set echo off" stores prop_file_string "off" and status
				// false, while a setting with no value token gets a usage error.
				prev= prev+1;
				if (i>=prev+1){
					String filename_orig = split[prev+1];
		            String filename = filename_orig.toLowerCase();
		            if (filename.equals("on")) {
		                cmdObj.setProperty("prop_status_boolean", Boolean.TRUE);
		            } else if (filename.equals("off")) {
		            	cmdObj.setProperty("prop_status_boolean", Boolean.FALSE);
		            }
		             
		            if (filename_orig != null && !filename_orig.equals("")){
		            	cmdObj.setProperty("prop_file_string", filename_orig);
		            }
		            else 
		            	cmdObj.setProperty("prop_file_string", filename);
		
		            if (cmdObj.getProperty("prop_status_boolean") == null){
		            	cmdObj.setProperty("prop_status_boolean",Boolean.TRUE);
		            }
		            if (cmdObj.getProperty("prop_status_boolean") == null){
		            	cmdObj.setProperty("prop_status_boolean",new Boolean(true));
		            }
				}
				else{
					setError(cmdObj);
				}
			}
		return cmdObj;
	}

	/**
	 * Check everything is more or less caught in getSetCommand. For instance, great
	 * variability for settings like echo on and HEADSEP/HEADSEP!
	 * @param s
	 * @return
	 */
    private boolean checkAllTokens(String s) {
		// Prefixes of SQL*Plus setting names in the abbreviated forms a script may use. A token
		// counts as a setting when it starts with any of them, e.g. "feedback" through "feed"; the
		// first match returns at once.
		boolean ret=false;
		String[] firstToken = {"appi", "array", "auto", "blo", "cmds", "colsep", "con", "copyc", "copytypecheck", "def", "describe", "echo", "editf", "emb", "errorl", "esc", "exitc", "feed", "flagger", "flu", "hea", "instrance", "lin", "lobof", "logsource", "long", "mark", "newp", "null", "num", "pages", "prompt", "pau", "recsep", "serverout", "shift", "show", "sqlbl", "sqlc", "sqln", "sqlpluscompat", "sqlpre", "sqlp", "sqlt", "suf", "tab", "term", "ti", "trim", "und", "ver", "wra", "xmlopt", "xquery"};
		for (String k:firstToken){
			if (s.startsWith(k)){
				ret=true;
				return ret;
			}
		}
		return ret;
	}
    
    /**
     * Proxy method for getting a command based on a token string
     * @param s
     * @return
     */
	private SQLCommand getSetCommand(String s) {
		// Exact names are checked before prefixes, so a full name in setCommandsExact wins over a
		// shorter prefix entry. Among prefix keys the first match in iteration order is returned;
		// null means no setting matched. Lower-casing uses Locale.US so the result does not depend
		// on the default locale.
		String lower =s.toLowerCase(java.util.Locale.US);
		Set<String> keys = SQLStatementTypes.setCommandsExact.keySet();
        for (String key : keys) {
            if (lower.equals(key)) {
                return SQLStatementTypes.setCommandsExact.get(key);
            }
        }
		keys = SQLStatementTypes.setCommands.keySet();
        for (String key : keys) {
            if (lower.startsWith(key)) {
                return SQLStatementTypes.setCommands.get(key);
            }
        }
		return null;
	}

	  /**
	   * Scanner states for getTokens: outside quotes, inside a single-quoted token, inside a
	   * double-quoted token.
	   */
	  enum State {NORM, INQUOTE, INDOUBLEQUOTE}
    /**
     * Takes sql line and splits tokens by spaces. Spaces are actually >=1 whitespace chars
     * @param sqlLine
     * @return
     */
	private String[] getTokens(String sqlLine){
        // Splits on spaces, but a quoted value stays one token with its quotes. "set sqlprompt 'a
        // b'" gives set, sqlprompt and 'a b'.
        State currentState=State.NORM;
	    ArrayList<String> list = new ArrayList<String>();
        // Line breaks and tabs become spaces and one pass of double-space reduction runs; the loop
        // below skips any remaining runs of spaces.
        String sqlLineNew = sqlLine.replaceAll("\r\n|[\r\n\u2028\u2029\u0085]|\t", " ").replace("  ", " ").trim();
        if (sqlLineNew.endsWith(";"))
            sqlLineNew = sqlLineNew.substring(0,sqlLineNew.length()-1);
        int lastSpace = 0;
        for (int i=0; i<sqlLineNew.length(); i++) {
            switch (currentState) {
                case NORM:
                            // A quote opens quoted mode only at the start of a token; an embedded
                            // apostrophe, as in don't, stays part of an ordinary token.
                            if (sqlLineNew.charAt(i)== '\'') {
                                if (i == 0 || sqlLineNew.charAt(i-1)==' ') {
                                    currentState = State.INQUOTE;
                                }
                                continue;
                            }
                            if (sqlLineNew.charAt(i)=='"') {
                                if (i==0||sqlLineNew.charAt(i-1)==' ') {
                                    currentState = State.INDOUBLEQUOTE;
                                }
                                continue;
                            }
                                //find the next space and skip subsequent spaces
                            if (sqlLineNew.charAt(i)==' ') {
                                list.add(sqlLineNew.substring(lastSpace,i));
                                while (i+1!=sqlLineNew.length() && sqlLineNew.charAt(i+1)==' ') i++;
                                lastSpace=i+1;
                                continue;
                            }
                            break;
                case INQUOTE: 
                            if (sqlLineNew.charAt(i)=='\'') {
                                // A doubled quote inside a quoted token is an escaped quote and
                                // does not close it.
                                if (i!=sqlLineNew.length()-1 && sqlLineNew.charAt(i+1)=='\'') i++;
                                else {
                                    currentState = State.NORM;
                                    // The token ends at the closing quote even if no space
                                    // follows, and spaces after it are skipped.
                                    list.add(sqlLineNew.substring(lastSpace,i+1));
                                    while(i+1!=sqlLineNew.length() && sqlLineNew.charAt(i+1)==' ') i++;
                                    lastSpace=i+1;
                                }
                                continue;
                            }
                break;
                case INDOUBLEQUOTE:
                            if (sqlLineNew.charAt(i)=='"') {
                                if (i!=sqlLineNew.length()-1 && sqlLineNew.charAt(i+1)=='"') i++;
                                else {
                                    currentState = State.NORM;
                                    list.add(sqlLineNew.substring(lastSpace,i+1));
                                    while(i+1!=sqlLineNew.length() && sqlLineNew.charAt(i+1)==' ') i++;
                                    lastSpace=i+1;
                                }
                                continue;                                
                            }
                break;
            }
        }
        // Adds the final token, or the rest of an unterminated quote. An empty line yields an
        // empty array.
        if (lastSpace!=sqlLineNew.length()) list.add(sqlLineNew.substring(lastSpace));
        return list.toArray(new String[list.size()]); 
	}
	
    /**
     * Lineitem has state that cannot be determined until we process all of the tokens.
     * Create/Replace is a good example. Can have multiple State.
     * Do not use 1st character index! Must support language independence
     * @param lineitem
     * @return
     */    
    private SQLCommand getPropertiesWhenMulitpleTokensKnown(String lineitem) {
        // Spacing and case are removed before matching, so "CREATE  OR\nREPLACE" compares as
        // "createorreplace". The first key in iteration order that is a prefix wins.
        lineitem = stripLine(lineitem);
        SQLCommand commandProps = null;
        Set<String> keys = SQLStatementTypes.multiToken.keySet();

        for (String key : keys) {
            if (lineitem.startsWith(key)) {
                commandProps = SQLStatementTypes.multiToken.get(key);
                break;
            }
        }
        return commandProps;
    }

    /**
     * Removes every space, line feed, carriage return and tab and lower-cases the rest.
     */
    public String stripLine(String s) {
        s = s.replaceAll(" ", "");
        s = s.replaceAll("\n", "");
        s = s.replaceAll("\r", "");
        s = s.replaceAll("\t", "");
        s = s.toLowerCase();
        return s;
    }
    
    /**
     * Unknown input is of SQL*Plus class with unknown result type and the last constructor flag
     * set to true.
     */
    private SQLCommand createUnknownStatementProperties() {
        return new SQLCommand(StmtType.G_C_SQLPLUS,StmtSubType.G_S_UNKNOWN,StmtResultType.G_R_UNKNOWN,true);
    }
    
    /**
     * Lineitem has state that can be determined but is missing properly terminated necessary delimiter e.g. .set
     * @param lineitem1
     * @return
     */
    private SQLCommand getPropertiesWhenNoSpaceRequired(String lineitem1) {

        // Blank or null input cannot match and returns null.
        SQLCommand commandProps = null;
        if (lineitem1 == null || lineitem1.trim().length() == 0){
            return null;
        }
        String newLine = null;
        String lineitem = lineitem1.trim();
        if (lineitem.length() >= 2) {

            // Check if first 2 characters of the String match something we know
            newLine = lineitem.trim().substring(0, 2).toLowerCase(Locale.ENGLISH);
            // The two-character prefix is looked up first, lower-cased, so a two-character key
            // wins over its one-character start; the one-character prefix is then used as it
            // stands.
            if (SQLStatementTypes.noSpaceRequiredTokens.containsKey(newLine))
                commandProps = SQLStatementTypes.noSpaceRequiredTokens.get(newLine);
            else {
                // Check if first 1 characters of string match something we know
                newLine = lineitem.trim().substring(0, 1);
                if (SQLStatementTypes.noSpaceRequiredTokens.containsKey(newLine))
                    commandProps = SQLStatementTypes.noSpaceRequiredTokens.get(newLine);
            }
        }
        else{
            // A single-character line is looked up whole.
            newLine=lineitem;
            if (SQLStatementTypes.noSpaceRequiredTokens.containsKey(newLine))
                commandProps = SQLStatementTypes.noSpaceRequiredTokens.get(newLine);
        }
        return commandProps;
    }

    /**
     * Lineitem has state that can be determined with a command that is followed by a
     * whitespace as necessary delimiter
     * @param top
     * @return
     */
    private SQLCommand getPropertiesWhenTokensKnown(String top) {
        // The first word ends at whitespace, '*', '=' or '-', so "select*from t" yields "select"
        // and "alias x=..." yields "alias".
        String [] temp = top.trim().split("[ \n\r\t*=\\-]");
        if (temp[0] != null){

            // A semicolon glued to the word, as in "show;", is removed before the lookup.
            if (temp[0].length()>0 && temp[0].charAt(temp[0].length()-1)==';'){
                temp[0]=temp[0].replaceAll(";", "");
            }
            return SQLStatementTypes.spaceRequiredTokens.get(temp[0].toLowerCase(Locale.ENGLISH));
        }
        else{
            return null;
        }
     }
    
    /**
     * Determine if SQL is a 'wrapped' type
     * @param sql
     * @param sqlobj
     * @return true if the statement is 'wrapped' type
     */
    private boolean isWrapped(String sql,SQLCommand sqlobj){
        // Force the check for wrapped to be true only once per statement 
        Boolean wwrapped = (Boolean)sqlobj.getProperty("prop_is_wrapped");  
        // Only a positive result is cached in prop_is_wrapped; a negative result is recomputed on
        // the next call.
        if(wwrapped!=null && wwrapped.equals(Boolean.TRUE)){
            return wwrapped.booleanValue();
        }

        // create.. wrapped is really a create statement.   It must be a case insensitive comparison => just compare in lowercase
        String sql_lc = sql.toLowerCase();
        
        // Quick rejection before the more expensive comment and continuation handling.
        if(sql_lc.indexOf("wrapped") == -1){
            return false;
        }
        
        boolean wrapped = false;
        
        // Scans the text as returned by checkInLineComments, so positions refer to that text.
        String strippedsql_lc = checkInLineComments(sql_lc);
        
        int idx = strippedsql_lc.indexOf("wrapped");
        
        // Only the first occurrence counts. It must lie past index 2, have whitespace on both
        // sides and be followed by at least one more character. In "create package p
        // wrapped\na000000" "wrapped" is at 17 with a space before it and a line feed after it, so
        // the statement is wrapped.
        if(idx > 2  && strippedsql_lc.length() > idx + 8){
            char c1 = strippedsql_lc.charAt(idx - 1);
            char c2 = strippedsql_lc.charAt(idx + 7);
            
            if(Character.isWhitespace(c1) && Character.isWhitespace(c2)) {
                wrapped = true;
                // Force the check for wrapped to be true only once per statement 
                sqlobj.setProperty("prop_is_wrapped",Boolean.valueOf(wrapped));  
            }
        }     
        return wrapped;
    }


    /**
     * The command currently being terminated by findEndOfSQLAndPLSQL; numberOfQuotes reads its
     * CREATEREFINE flag.
     */
    private SQLCommand createRefine = null;
    
    /**
     * Tells numberOfQuotes to stop at the first unquoted semicolon; it is false for PL/SQL and is
     * cleared when a reclassification finds PL/SQL.
     */
    private boolean createRefineReturnOnSemicolon=false;
    
    /**
     * Whether a semicolon ends the current statement; true for SQL and cleared when the statement
     * turns out to be PL/SQL.
     */
    private boolean createRefineSemiColonTerminates=false;
    
    /**
     * Text of the statement up to and including the line being scanned, used to reclassify it.
     */
    private StringBuffer createRefineLineSoFar = null;
    
    /**
     * Runs once, at the first unquoted semicolon of a flagged statement. It reclassifies the text
     * gathered so far, cut by ScriptUtils.stripFirstN with a 400 limit. If the result is a PL/SQL
     * CREATE or a PL/SQL WITH, the semicolon no longer ends the statement, a slash is needed, and
     * the new type, class, subtype, result type and flags are copied over. The flag is cleared
     * either way, so later semicolons do not trigger it again.
     */
    private void createRefineRecalculate() {
        // do not do anything if createrefine is not set
        if (createRefine.getProperty("CREATEREFINE") == null || createRefine.getProperty("CREATEREFINE").equals(Boolean.FALSE))
            return;
        // only deal with unknown or with state / class / results (PLSQL) over-ride
        if (!createRefine.getStmtSubType().equals(StmtSubType.G_S_CREATE_UNKNOWN) && !(createRefine.getStmtSubType().equals(StmtSubType.G_S_WITH)&&createRefine.getStmtType().equals(StmtType.G_C_SQL)))
            return;
        SQLCommand prop = getPropertiesWhenMulitpleTokensKnown(ScriptUtils.stripFirstN(createRefineLineSoFar.toString(), 400, true, false));
        if (prop!=null && (prop.isCreatePLSQLCmd() ||( (prop.getStmtSubType().equals(StmtSubType.G_S_WITH)&&prop.getStmtType().equals(StmtType.G_C_PLSQL))))){
            createRefineReturnOnSemicolon = false;
            createRefineSemiColonTerminates = false;
            createRefine.setStmtType(prop.getStmtType());
            createRefine.setStmtClass(prop.getStmtClass());
            createRefine.setStmtSubType(prop.getStmtSubType());
            createRefine.setResultsType(prop.getResultsType());
            createRefine.setExecutable(prop.getExecutable());
            createRefine.setRunnable(prop.getRunnable());
        }
        createRefine.setProperty("CREATEREFINE", Boolean.FALSE);
    }
    
    /**
     * Collects lines until a terminator that lies outside quotes: a semicolon when semicolons
     * terminate, a slash line, or a lone dot. An odd count of quote boundaries keeps reading
     * without testing terminators. Text after a semicolon goes to m_leftOver.
     */
    private StringBuffer findEndOfSQLAndPLSQL(String top, BufferedReader reader,SQLCommand command, boolean returnOnSemicolon) throws IOException {
    	createRefine = command;
    	createRefineSemiColonTerminates=returnOnSemicolon;
    	StringBuffer envelope = new StringBuffer();
    	String line = top;
    	boolean readAnotherLine = true;
    	int numOfQuotes = 0;
    	boolean oddQuotes = false;
    	int numTrailingSlash=0;
    	int semicolonIndex=-1;
        String terminator = null;
    	
        while (readAnotherLine) {
            semicolonIndex = -1;
            if (line == null) {
                numOfQuotes = 0;
            }
            else {
                boolean b = true;
                // PL/SQL bodies contain semicolons, so for them the scanner does not stop at the
                // first one.
                if (command.getStmtType()==StmtType.G_C_PLSQL)b = false;
                createRefineReturnOnSemicolon = b;
                // Snapshot of the statement so far for createRefineRecalculate, which
                // numberOfQuotes may call while scanning this line.
                if (createRefine.getProperty("CREATEREFINE")!=null && createRefine.getProperty("CREATEREFINE").equals(Boolean.TRUE)){
                    createRefineLineSoFar=new StringBuffer(envelope);
                    if (line!=null)
                        createRefineLineSoFar.append("\n").append(line);
                }
                // The result holds the count of quote boundaries, the masked-semicolon flag and
                // the index of a terminating semicolon, or -1.
                int quoteNum[]=numberOfQuotes(line,true);
                numOfQuotes=quoteNum[0];
                numTrailingSlash = quoteNum [1];
                semicolonIndex=quoteNum[2];
            }
            // Opening and closing a literal each count once, so an odd count means this line
            // changed whether a literal is open; the flag is toggled rather than set.
            if (numOfQuotes % 2 != 0) {
                oddQuotes = oddQuotes == true? false: true;
            }
            // A wrapped body can look like an open quote, so a slash line ends it anyway, but only
            // when semicolons do not terminate the statement.
            if (line!=null&&!createRefineSemiColonTerminates&&oddQuotes && (line.trim().endsWith("\n/") || line.trim().equals("/")) && isWrapped(envelope.toString(),command)) {
                oddQuotes = false;
            }
            // While a literal is open the line is taken as it stands and the next one read.
            if (line==null||oddQuotes){
                envelope.append(line + "\n");
                line = reader.readLine();
                m_readerLineCnt++;
            }
            else{
                // Text after the semicolon belongs to the next statement. For "select 1 from dual;
                // select 2 from dual" the statement keeps "select 1 from dual" and m_leftOver
                // becomes " select 2 from dual".
                if (semicolonIndex!=-1&&createRefineSemiColonTerminates){
                    if (line.length()!=semicolonIndex+1)
                        m_leftOver=line.substring(semicolonIndex+1);
                    else
                        m_leftOver = null;
                    line=line.substring(0,semicolonIndex);
                    terminator = ";";
                    readAnotherLine = false;
                }
                else if (line.trim().endsWith(";") && numTrailingSlash == 0&& createRefineSemiColonTerminates) { 
                    readAnotherLine = false;
                    line = line.substring(0, line.lastIndexOf(";"));
                    terminator = ";";
                }
                else if (line.trim().endsWith("\n/") || line.trim().equals("/")) {
                    readAnotherLine = false;
                    line = line.substring(0, line.lastIndexOf("/"));
                    terminator = "\n/";
                }
                else if (line.trim().equals(".")) {
                    readAnotherLine = false;
                    line = line.substring(0, line.lastIndexOf("."));
                    terminator = "\n.";
                }             
                envelope.append(line + "\n");
                if (readAnotherLine) {
                    line = reader.readLine();
                    m_readerLineCnt++;                  
                }
            }
            // End of input ends the statement with whatever was gathered and no terminator.
            if (line==null)
                readAnotherLine = false;
        }
        // Records the statement's first line and the last line read for it.
        command.setOrigStartLine(m_readerLineStartCnt);
        command.setOrigEndLine(m_readerLineCnt);
        command.setStatementTerminator(terminator);
    	return envelope;
    }

    /**
     * A SQL*Plus command ends at its line unless that line ends with a dash continuation; a line
     * starting with "--" is a comment and never continues. "set pagesize -" followed by "50"
     * becomes one command.
     */
    private StringBuffer findEndOfSQLPLUS(String top, BufferedReader reader,SQLCommand command) throws IOException {
    	StringBuffer envelope = new StringBuffer();
    	String line = top;
    	boolean readAnotherLine = true;
    	while (readAnotherLine) {
            if (line.trim().endsWith("-") && !line.trim().startsWith("--")) {
                readAnotherLine = true;
                envelope.append(line + "\n");
                line = reader.readLine();
                m_readerLineCnt++;
                if (line==null) readAnotherLine = false;
    	    }
            else {
                readAnotherLine = false;
                envelope.append(line + "\n");
    	    }
    	}
        command.setOrigStartLine(m_readerLineStartCnt);
        command.setOrigEndLine(m_readerLineCnt);
        // A trailing semicolon is removed from the text and recorded as the terminator.
        if (envelope.toString().trim().endsWith(";") && envelope.length() > 1) {
	    String buf = envelope.substring(0, envelope.lastIndexOf(";"));
	    envelope = new StringBuffer(buf);
	    command.setStatementTerminator(";");
	}
    	return envelope;
    }

    private StringBuffer findEndOfMultiLineComment(String top, BufferedReader reader,SQLCommand command) throws IOException {
    	StringBuffer envelope = new StringBuffer();
    	String line = top;
    	boolean readAnotherLine = true;
    	while (readAnotherLine) {
    	    int slashIndex = line.indexOf("*/");
    	    if (slashIndex >= 0) {
                readAnotherLine = false;
                if (slashIndex + 2 == line.length()){
                	m_leftOver = "";
                }
                else {
                    m_leftOver = line.substring(slashIndex + 2);
                    line = line.substring(0, slashIndex + 2);
                }
                envelope.append(line + "\n");
    	    }
            else {
                envelope.append(line + "\n");
                line = reader.readLine();
                m_readerLineCnt++;
                if (line==null) {
                	readAnotherLine = false;
                	envelope.append("*/");
                }
    	    }
    	}
        command.setOrigStartLine(m_readerLineStartCnt);
        command.setOrigEndLine(m_readerLineCnt);

    	return envelope;
    }
    
    /**
     * Read lines until next '#' on a line alone on the line
     * @param top
     * @param reader
     * @param command
     * @return
     * @throws IOException
     */
    private StringBuffer findEndOfOldComment(String top, BufferedReader reader,SQLCommand command) throws IOException {
    	// Reads until a line that is only "#", keeping that line in the text.
    	StringBuffer envelope = new StringBuffer();
    	String line = top;
    	boolean readAnotherLine = true;
    	while (readAnotherLine) {
            if (line.trim().equals("#")) {
                envelope.append(line + "\n");
                readAnotherLine = false;
            }
            else {
                envelope.append(line + "\n");
                line = reader.readLine();
                m_readerLineCnt++;
                if (line==null) {
                	// At end of input a closing "#" line is appended, so the text always ends with
                	// the marker.
                	envelope.append("\n#\n");
                	readAnotherLine = false;
                	
                }
    	    }
    	}
        command.setOrigStartLine(m_readerLineStartCnt);
        command.setOrigEndLine(m_readerLineCnt);

    	return envelope;
    }

	/**
	 * Selects the end-finder by command type, trims trailing line breaks, and sets the original
	 * and runnable SQL. For a compound SET it then splits the command and returns only its first
	 * subcommand, queueing the rest through m_leftOver.
	 */
	private SQLCommand identifyEndOfStatement(String top,BufferedReader reader, SQLCommand command) {
        StringBuffer envelope = new StringBuffer();
        try {
        	switch (command.getStmtType()) {
        		case G_C_UNKNOWN:
                    s_logger.severe(ScriptRunnerDbArb.format("UNSUPPORTED_COMMAND_ARG", top));
                    envelope = findEndOfMultiLineComment(top,reader, command);
                    break;
                case G_C_PLSQL:
                    envelope = findEndOfSQLAndPLSQL(top,reader,command,false);
                    break;
                case G_C_SQL:
                    envelope = findEndOfSQLAndPLSQL(top,reader,command,true);
                    break;
                case G_C_SQLPLUS:
                    envelope = findEndOfSQLPLUS(top,reader,command);
                    break;
                case G_C_COMMENT:
                case G_C_USERDEFINED:                	
	                // Comments and user-defined commands take only the text getTop already read.
	                envelope=findEndOfLine(top,command);
	                break;
                case G_C_MULTILINECOMMENT:
                    envelope=findEndOfMultiLineComment(top,reader,command);
                    break;
                case G_C_OLDCOMMENT:
                    envelope=findEndOfOldComment(top,reader,command);
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is still used.
            s_logger.severe(e.getLocalizedMessage());
        }

        // Clears any quote or comment state left open, so the next statement is scanned from a
        // clean state.
        m_state = INITIAL;
        if (envelope.length() > 0) {
	        // Trailing line breaks added by the end-finders are dropped from both the original and
	        // runnable text.
	        while (envelope.charAt(envelope.length()-1) == '\n' || envelope.charAt(envelope.length()-1) == '\r')
	        {
	            envelope.deleteCharAt(envelope.length()-1);
	        }
	        String strippedSQL = envelope.toString();
	        String runnableSQL = null;
	        if (command.getStmtResultType() != null){
	            //trailing semicolon gets stripped by the create refinement logic at the conclusion of findEnd.. method 
	        	if (command.getStmtResultType() == SQLCommand.StmtResultType.G_R_QUERY || command.getStmtResultType() == SQLCommand.StmtResultType.G_R_DML)
	            {
	                // For queries and DML that are not wrapped, the runnable text goes through
	                // checkInLineComments and the command is marked STRIPPED_CONTINUATION; wrapped
	                // text is kept as it is.
	                if (!isWrapped(envelope.toString(),command)){
	                runnableSQL = strippedSQL = checkInLineComments(envelope.toString());
	                command.setProperty("STRIPPED_CONTINUATION", Boolean.TRUE);
	
	                }else{
	                    runnableSQL=strippedSQL;
	                }
	            }else
	                runnableSQL = strippedSQL;
	        } else
	            runnableSQL = strippedSQL;
	        //remove trailing semicolon
	        if (command.getStmtResultType() != null && command.getStmtSubType()==StmtSubType.G_S_WITH){
            	// A WITH statement's runnable text loses its trailing semicolon.
            	if (runnableSQL.trim().endsWith(";")){
            		runnableSQL = runnableSQL.trim().substring(0,runnableSQL.trim().length()-1);
            	}
            }
	        //store original info
	        command.setOrigSQL(envelope.toString());
	        command.setModifiedSQL(runnableSQL);
        } else {
            command.setOrigSQL(envelope.toString());
            command.setModifiedSQL(envelope.toString());
        }
        //keep this here since var set may have a trailing "on" which will eat some tokens
        if (command.getStmtSubType().equals(StmtSubType.G_S_SET) && command instanceof SQLCompoundCommand){
        	SQLCompoundCommand compoundCommand = (SQLCompoundCommand)command;
			// The second argument is true while a replay is in progress, which skips dash-newline
			// removal for the rebuilt line.
			lateEvaluateInitCompoundSetCommand(compoundCommand,m_setLeftOver!=null);
			if (!command.getStmtSubType().equals(StmtSubType.G_S_SET_UNKNOWN)){
				// The original leftover is saved only on the first pass, before the rebuilt
				// subcommands overwrite m_leftOver.
				if (m_setLeftOver==null){
					if (m_leftOver==null)
						m_setLeftOver="";
					else
						m_setLeftOver=m_leftOver;
				}
				List<SQLCommand> b = compoundCommand.getCommands();
				boolean first = false;
				String setlimited = "set ";
				for (SQLCommand sqlCommand : b) {
					if (!first){
						command=sqlCommand;
						first=true;
					}
					else{
						// Drops the first three characters of each later subcommand's text, the
						// "set" prefix added by fillSubCmd, and appends the rest behind one shared
						// "set ".
						setlimited+=sqlCommand.getSql().trim().substring(3).trim() + " ";
					}
				}
				if (b.size()==1){
					m_leftOver=m_setLeftOver;
					m_setLeftOver = null;
				}
				else
					m_leftOver=setlimited;
			}
        }
        else if (m_setLeftOver != null){
        	m_leftOver=m_setLeftOver;
        	m_setLeftOver=null;
        }
		return command;
    }
	
    /**
     * No further input is read; the range ends at the last line getTop read.
     */
    private StringBuffer findEndOfLine(String top, SQLCommand command) {
        StringBuffer envelope = new StringBuffer();

        envelope.append(top + "\n");
        command.setOrigStartLine(m_readerLineStartCnt);
        command.setOrigEndLine(m_readerLineCnt);
    	return envelope;
    }

    /**
     * Delegates to ScriptUtils.checkforContinuationChars.
     */
    private String checkInLineComments(String line){
        return ScriptUtils.checkforContinuationChars(line);
    }

    /**
     * Returns the statement's opening text: the given leftover, or the next line read, with
     * leading whitespace removed and blank lines skipped. Null means end of input.
     */
    private String getTop(String top) {
        String line = null;

        try {
            if (top == null) {
                line = m_reader.readLine();
                m_readerLineCnt++;
            }
            else {
                line = top;
            }
            if (line == null)
                return null;

            // skip blank lines
            do {
                // A blank leftover or line is passed over, and reading moves to the next line.
                if (!(isWhitespaceLTrim(line).equals(""))) {
                    if (line!=null)line = isWhitespaceLTrim(line);
                    m_readerLineStartCnt = m_readerLineCnt;
                    String lineInit = line.trim().toLowerCase();                
                    // CREATE, DROP, ALTER and WITH statements need more than their first line for
                    // classification. Lines are joined until the latest one contains ';' or '/' or
                    // mentions BEGIN or WRAPPED, so "create or replace" followed by "procedure p
                    // is" and "begin" arrives as one three-line text.
                    if (!(lineInit.startsWith("create")|| lineInit.startsWith("drop") ||lineInit.startsWith("alter")||lineInit.startsWith("with"))) { 
                        return line;
                    }
                    
                    String newLine = line;
                    String lineforend = null;

                    while (newLine != null && newLine.indexOf(";")==-1 &&newLine.indexOf("/") == -1 ) {
                        lineforend = newLine.toLowerCase();
                        if (lineforend.indexOf("begin")!=-1|| lineforend.indexOf("wrapped")!=-1)
                            break;
                        newLine = m_reader.readLine();
                        // At end of input the joined text is returned as it stands.
                        if (newLine!=null)line = line + "\n" +newLine;
                        m_readerLineCnt++;
                    }
                    return line;
                }
                line = m_reader.readLine();
                m_readerLineCnt++;
            } while (line != null);
            return null;
        }
        catch (IOException e) {
            StackTraceElement[] stack = e.getStackTrace();

            // After a read error the text read so far, possibly null, is returned.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                                                            stack[0].toString(),
                                                            e);
        }
        return line;
    }
    /**
     * Removes leading characters that Character.isWhitespace accepts; an all-whitespace line
     * becomes "", which getTop treats as blank.
     */
    private String isWhitespaceLTrim(String line) {
        if (line == null  || line.equals("")) return line;
        int count = -1;
        for (int i = 0; i < line.length(); i++) {
            if (!Character.isWhitespace(line.charAt(i))) {
                count = i;
                break;
            }

        }
        if (count == -1) {
            line = "";
        } else if (count == 0) {
        } else {
            line = line.substring(count);
        }
        return line;
    }
    
    public String getRawSQL() {
        return m_rawSQL;
    }

    public void setRawSQL(String mRawSQL) {
        this.m_rawSQL = mRawSQL;
    }    
    
    /**
     * Returns a new array of the commands parsed so far.
     */
    public ISQLCommand[] getSqlStatements() {
        return  m_sqlArray.toArray(new SQLCommand[m_sqlArray.size()]);
    }
    
    /**
     * Scans one line from a fresh local state and reports whether it ends outside any quote or
     * comment. It keeps no state between calls except m_quoteString. A "--" comment never finds
     * its line-feed end marker within one line, so any line containing one returns false.
     */
    private boolean amIInitial(String line, boolean startStop) {
        int currentState = INITIAL;
        int startFromIndex = 0;
        // Sentinel meaning no marker has been found yet.
        int minIndex = 100000;

        while (true) {
            if (currentState == INITIAL) {
                minIndex = 100000;
                int newState = INITIAL;

                for (int indx = INSINGLELINECOMMENT;
                     indx < m_startAndEnd.length;
                     ++indx) {
                    int curIndex = line.indexOf(m_startAndEnd[indx][0], startFromIndex);
                    if (curIndex != -1 && (curIndex < minIndex)){
                        //  No endquote after q', so not a valid NQUOTE character.
                        if (indx == INQUOTEDQUOTE && curIndex + 2 == line.length()) continue;
                        minIndex = curIndex;
                        newState = indx;
                    }
                }

                int indx = INQUOTEDQUOTE;
                // The table lists only lower-case q', and indexOf is case-sensitive, so the
                // upper-case form is searched separately.
                int curIndex = line.indexOf("Q'", startFromIndex);

                if (curIndex != -1 && (curIndex < minIndex)){
                    if (indx != INQUOTEDQUOTE || curIndex + 2 != line.length()) {
                        //  No endquote after q', so not a valid NQUOTE character.
                        minIndex = curIndex;
                        newState = indx;
                    }
                }
                if (newState == INQUOTEDQUOTE) {
                    // Determine the closing quote character
                    m_quoteString = line.substring(minIndex + 2, minIndex + 3);
                    m_quoteString=getEndQuoteString(m_quoteString);
                }
                if (newState == INQUOTEDQUOTE) {
                    currentState = INQUOTEDQUOTE;
                    startFromIndex = minIndex + 3;
                } else if (newState == INSINGLEQUOTE) {
                    currentState = INSINGLEQUOTE;
                    startFromIndex = minIndex+1;
                } 
                else if (newState == INITIAL) {
                    // No further opening marker means the line finished outside any quote or
                    // comment.
                    return (currentState==INITIAL);
                } else {
                    // regular state
                    currentState = newState;
                    // update the index.
                    startFromIndex = minIndex + m_startAndEnd[newState][0].length();
                }
            }

            String endString = m_startAndEnd[currentState][1];
            if(currentState == INQUOTEDQUOTE){
                endString = m_quoteString + endString;
            }
            int endIndex = line.indexOf(endString, startFromIndex);
            // An unclosed quote or comment at end of line means the line does not end in the
            // initial state.
            if (endIndex == -1) {
                return (currentState==INITIAL);
            }
            else {
                startFromIndex = endIndex + endString.length();
                if (currentState == INSINGLEQUOTE || currentState == INQUOTEDQUOTE) {
                    m_quoteString = "";
                }
                currentState = INITIAL;
            }
        }
    }
    
  /* Returns the number of quotes in the line, a flag that is set when a trailing semicolon
   is masked by an unterminated comment or quote, and the index of a terminating semicolon
   (-1 if none). A line that ends with a dash (hyphen) character that is not part of a string
   constant or a comment continues a single line comment on the first line.
  */
  private int[] numberOfQuotes(String line, boolean firstLine) {

    // Scans a line from the quote or comment state left by the previous line, in m_state. It
    // returns the count of quote boundaries, a flag for a trailing semicolon hidden inside a
    // comment or open quote, and the index of the first unquoted semicolon, or -1, when stopping
    // there was requested.
    int lineColumn = 0;
    int quoteCount = 0;
    int maskedSemicolon = 0;
    boolean dashFatigue = false;
    int returnOnSemicolon=-1;
    
    // Carriage returns are removed so that only line feeds separate lines.
    line = line.replaceAll("\r", "");
    // Multi-line text from getTop is scanned line by line with the counts summed. A semicolon
    // index is shifted by the lengths of the earlier lines plus their line feeds: in "a\nb;" the
    // semicolon at 1 of the second line becomes 3. Otherwise the flags of the last line are
    // returned.
    if (line.indexOf('\n')!=-1){
    	String[] split = line.split("\n");
    	int[]complex=null;
    	int currentIndex=0;
    	for (int i=0;i<split.length;i++){
        	complex= numberOfQuotes(split[i],firstLine);
        	quoteCount+=complex[0];
        	if (createRefineReturnOnSemicolon&&complex[2]!=-1){
        		return new int[]{quoteCount,complex[1],complex[2]+currentIndex};
        	}
        	currentIndex=currentIndex+split[i].length()+"\n".length();
    	}
    	return new int[]{quoteCount,complex[1],complex[2]};
    }
    else{
        while (true) {
        
          if (m_state ==  INITIAL) {
              
              // A single-line comment cannot extend across an INITIAL scan.
              dashFatigue = false;    // not in a single line comment.
              // Sentinel column meaning no opening marker found yet.
              int nonInitialQuoteLocation = 100000;
              int newState = 0;
              for (int indx = 1; indx < m_startAndEnd.length; indx++) {
                int newIndex=line.indexOf(m_startAndEnd[indx][0], lineColumn);
                  
                if ((newIndex != -1  && (newIndex < nonInitialQuoteLocation))){
                    //  No endquote after q', so not a valid NQUOTE character.
                    if (indx == INQUOTEDQUOTE && newIndex + 2 == line.length()) continue;
                    nonInitialQuoteLocation = newIndex;
                    newState = indx;
                  }
                  
              }
              
              //search for next q' hardcode array
              int indx = INQUOTEDQUOTE;
              String q = "Q'";
              int newIndex = line.indexOf(q, lineColumn);

              if ((newIndex != -1  && (newIndex < nonInitialQuoteLocation))){
                  if (indx == INQUOTEDQUOTE && newIndex + 2 == line.length()) {
                      //  No endquote after q', so not a valid NQUOTE character.
                  }
                  else{
                        nonInitialQuoteLocation = newIndex;
                        newState = indx;  
                  }
              }
              
              // The reclassification must run before the semicolon check below, because it can
              // clear createRefineReturnOnSemicolon. A statement that turns out to be PL/SQL then
              // does not stop at this semicolon.
              if (m_state == INITIAL && this.createRefine.getProperty("CREATEREFINE") != null
    			  && this.createRefine.getProperty("CREATEREFINE").equals(Boolean.TRUE)){
            	  if (createRefineReturnOnSemicolon){
                	  int newIndexSemi=line.indexOf(";", lineColumn);
                	  if (newIndexSemi!=-1 && newIndexSemi<nonInitialQuoteLocation){
                		  createRefineRecalculate();
                	  }
                  }
              }
              // A semicolon before any quote or comment opening ends the scan and reports its
              // column.
              if (createRefineReturnOnSemicolon){
            	  int newIndexSemi=line.indexOf(";", lineColumn);
            	  if (newIndexSemi!=-1 && newIndexSemi<nonInitialQuoteLocation){
            		  setFirstLine(line);
            		  return new int[]{quoteCount,0,newIndexSemi};
            	  }
              }
              
              // Records the closer for the q' literal; the opening q', its character and the
              // quote, three characters in all, are skipped.
              if (newState == 5) {
                  // Determine the closing quote character
                  m_quoteString = line.substring(nonInitialQuoteLocation + 2, nonInitialQuoteLocation + 3);
                  m_quoteString=getEndQuoteString(m_quoteString);
              }
              if (newState == 5) {
                // q', e.g q'[ ]'

                ++quoteCount;
                m_state = INQUOTEDQUOTE;
                lineColumn = nonInitialQuoteLocation+3;

              } else if (newState == INSINGLEQUOTE) {

                // Every opening and every closing quote adds one, so a literal still open at line
                // end leaves an odd count. For "x := 'it''s';" the doubled quote closes and
                // reopens, giving 4, an even count, and the semicolon at column 12 is then
                // reported.
                ++quoteCount;
                m_state = INSINGLEQUOTE;
                lineColumn = nonInitialQuoteLocation+1;

              } else if(newState == INSINGLELINECOMMENT && m_firstLine && line.substring(nonInitialQuoteLocation).replaceAll("\\s+$", "").equals("--") && !line.replaceAll("\\s+$", "").replaceAll("^\\s+", "").equals("--")){
            	// a trailing -- after other text on the first line does not start a comment
                lineColumn = nonInitialQuoteLocation+1;
          } else {
                // regular state
                 if (newState == 0){	
                		 
                		 // Nothing more opens on this line, so the scan ends outside any quote or
                		 // comment.
                		 setFirstLine(line);
                	  return new int[]{quoteCount,0,returnOnSemicolon};
                  }
                // Enters the comment or alias state and continues after its opening marker.
                m_state = newState;
                // update the index.
                lineColumn = nonInitialQuoteLocation + m_startAndEnd[newState][0].length();
              }
              
          } else { // inside a comment or quote: look for its end

            // Looks for the end of the open comment, alias or literal from the current column.
            String endString = m_startAndEnd[m_state][1];
            if(m_state == INQUOTEDQUOTE){
                endString = m_quoteString+endString;
            }
            int pos = line.indexOf(endString,lineColumn);

          
            // A first statement line inside a "--" comment that ends with a dash, and does not
            // itself start with "--", continues the comment onto the next line.
            if(firstLine && m_firstLine && m_state == INSINGLELINECOMMENT && pos == -1 && line.replaceAll("\\s+$", "").endsWith("-") && !line.replaceAll("^\\s+", "").startsWith("--")) {
              dashFatigue = true;    // ends with unquoted character.
              
            }
            
            if(firstLine && m_firstLine && m_state == INSINGLELINECOMMENT){
            	while(pos != -1){
            		String check = line.substring(lineColumn,pos);
	            	if(check.replaceAll("\\s+$", "").endsWith("-") && !line.replaceAll("^\\s+", "").startsWith("--")){
	            		if(pos + 1 <= line.length()){
		        		  pos= line.indexOf(endString,pos+1);	
		            	}else{
		            		dashFatigue = true;
		            		pos = -1;
		            	}
	            	}else{
	            		break;
	            	}
            	}
            }
          
            // For a single-line comment the end of the line closes it, unless the dash
            // continuation applies.
            if(pos == -1) {   // line does not have the end quote character,
              // or possibly end the comment in-line.
              if (m_state == INSINGLELINECOMMENT) {

                if (dashFatigue == false) {
                  m_state = INITIAL;    //  no end of comment and not terminating with a -
                }
                 if (line.trim().endsWith(";")) {  
                 	/*
                     * we have a case where the line is terminated with ; but that
                     * is masked by a single line comment
                     */
                    maskedSemicolon = 1; 
                 }                
                
              } else if (m_state != INITIAL) {	
              // INSINGLEQUOTE and INQUOTEDQUOTE come here since no SINGLE line comment.
                if (line.trim().endsWith(";")) {  
                    /*
                     * we have a case where the line is terminated with ; but that
                     * is masked by an unterminated quote or comment
                     */
                    maskedSemicolon = 1; 
                }                
              }

              setFirstLine(line);
              return new int[]{quoteCount,maskedSemicolon,returnOnSemicolon};
            } else {  // the comment or quote start or endquote is in the line
               
               // Scanning resumes after the closing marker.
               lineColumn = pos+endString.length();

              if (m_state == INSINGLEQUOTE || m_state == INQUOTEDQUOTE) {
                // Counts the closing quote, completing the even pair.
                quoteCount++; // After the update, the lineColumn is after the other quote.
                m_quoteString = "";
              }

              // for state that is not INITIAL only, update quote count and release the state       
              m_state = INITIAL;
            }
          }
        }
      }
  }

    /**
     * Clears m_firstLine once a line is scanned that does not end with a dash continuation; a line
     * starting with "--" does not count as continued.
     */
    void setFirstLine(String line) {
        if(m_firstLine){
          if (!(line.replaceAll("\\s+$", "").endsWith("-") && !line.replaceAll("^\\s+", "").startsWith("--"))){
            m_firstLine = false;
          }
        }
    }
    
    /**
     * Whitespace characters, meaning tab, carriage return, line feed and space, are rejected as q'
     * quote characters.
     */
    boolean isQuoteStringValid(String quote){
        boolean isValid = true;
            if(quote.equals("\t") ||
                    quote.equals("\r") ||
                    quote.equals("\n") || quote.equals(" ")){
                isValid = false;
            
        }
        
        return isValid;
    }
    /**
     * Returns the closing quote character for a q' opening quote character
     * @param end_quote_mark
     * @return
     */
    public static String getEndQuoteString(String end_quote_mark) {
        String end_quote_string = end_quote_mark;
            
        // Opening brackets close with their partner. Any other character closes with itself, so
        // q'!x!' ends at "!'".
        if(end_quote_string.equals("[")){
            end_quote_string = "]";
        }
        else if(end_quote_string.equals("{")){
            end_quote_string = "}";
        }
        else if(end_quote_string.equals("<")){
            end_quote_string = ">";
        }
        else if(end_quote_string.equals("(")){
            end_quote_string = ")";
        }
        
        return end_quote_string;
    }
}
