/*
 * Splits a MySQL script into commands. next() first tries a full parse: lazyLex() lexes the raw
 * text once, MysqlEarley parses the tokens once, and statements() flattens the tree into statement
 * nodes. Each call then scans from just past the previous command's end, which is kept in splits,
 * and returns the comment token or statement found at that character offset. If the text is over a
 * million characters, lexing is cancelled, or the parse is rejected, bailOut is set and the
 * line-based parser of the base class takes over. That parser switches to customFindEndOfStatement
 * whenever current_delimiter is not ";", and DELIMITER commands change that field.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.ParsingCancelled;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.mysql.MysqlEarley;
import oracle.dbtools.util.Service;

public class MySQLScriptParser extends ScriptParser implements IScriptParser
{

    public MySQLScriptParser( Reader rdr )
    {
        super(rdr);
    }

    /**
     * Collects the topmost nodes that contain an sqlStatement.
     */
    @Override
    List<ParseNode> statements( oracle.dbtools.parser.ParseNode root )
    {
      	// Recursion stops at the first node for which contains("sqlStatement") holds, so the
      	// result lists nodes in tree order, none nested inside another.
      	List<ParseNode> ret = new ArrayList<ParseNode>();
      	if ( root.contains( "sqlStatement" ) ) {
		ret.add( root );
	} else {
		for (ParseNode child : root.children()) {
	          ret.addAll( statements( child ) );
		}
	}	
	return ret;
    }

    /**
     *  Lex, but don't parse until necessary.
     */
    @Override
    boolean lazyLex()
    {
	    // scripts that are too large are not lexed here
	    String rawSQL = getRawSQL();
	    // Returning false here sends next() straight to the line-based path.
	    if ( 1000000 < rawSQL.length() )

	    {
		    return false;
	    }

	    // The token lists are built only once and reused on later calls. fullSrc is the list
	    // searched by character offset in next(), where whitespace and comment tokens are checked.
	    if ( this.src == null )
	    {
		    this.src = new ArrayList<LexerToken>();
		    this.fullSrc = new ArrayList<LexerToken>();

		    try { new Lexer().doParse( rawSQL, 305, "", (ArrayList<LexerToken>) src, (ArrayList<LexerToken>) fullSrc, null ); }
		    catch ( ParsingCancelled e )
		    {
			    return false;
		    }

	    }

	    if ( null == this.lineMap )
	    {
		    // The line map converts character positions to line numbers for the start and end
		    // lines set on each command.
		    this.lineMap = Service.lineMap( rawSQL );
	    }
	    return true;
    }


    /**
     * End offsets of the commands returned so far; the last entry plus one is where the next scan
     * starts.
     */
    private LinkedList<Integer> splits = new LinkedList<Integer>();
    private int offset = 0;

    static final String DELIMITER = "DELIMITER";
    static final String DEFAULT_DELIMITER = ";";

    @Override
    public ISQLCommand next() throws IOException {

        // The full-parse path runs only when lexing succeeded and bailOut is null or false.
        if ( lazyLex() && ( null == bailOut || ! bailOut.booleanValue() ) ) {
		try {
			        if ( null == root ) root = new MysqlEarley().parse( src );
	
			    // A non-null topLevel is treated as a parse failure, which is caught below and
			    // switches to the line-based path.
			    if ( root.topLevel != null ) throw new AssertionError( "Parse Error" );
	
			    // flatten to statements
			    if ( null == stmts )
			    {
				    stmts = statements( root );
	
				    // Tokens that yield no statement node are likewise treated as a failed parse.
				    if ( stmts.size() == 0 && 0 < src.size() )
				    {
					    throw new AssertionError( "Parse Error" );
				    }
			    }
	
			    if ( 0 < splits.size() )
			    {
				    // For example, if the last command ended at offset 40, scanning resumes at 41.
				    offset = splits.getLast().intValue() + 1;
			    }
	
			    // and keep going
			    while ( true )
			    {
				    try {
					    // Reaching the end of the raw text ends the script.
					    if ( getRawSQL().length() <= offset ) return null;
	
					    SQLCommand ret=null;
					    LexerToken t = Lexer.getTokenAtCharOffset( fullSrc, offset );
	
					    // Whitespace and incomplete tokens are skipped by falling through to the
					    // one-character advance at the bottom of the loop.
					    if ( t.type != Token.WS && !(t.type==Token.INCOMPLETE) ) {
						    if ( t.type == Token.COMMENT || t.type == Token.LINE_COMMENT ) {
							    // Each comment token is returned as its own command, with the
							    // comment text as its SQL.
							    ret = new SQLCommand(t.content);
							    if(t.type == Token.COMMENT) {
								    ret.setStmtType(SQLCommand.StmtType.G_C_MULTILINECOMMENT);
							    } else {
								    ret.setStmtType(SQLCommand.StmtType.G_C_COMMENT);
							    }
							    ret.setStmtSubType(SQLCommand.StmtSubType.G_S_COMMENT_PLUS);
							    ret.setStmtResultType(SQLCommand.StmtResultType.G_R_NONE);
							    ret.setOrigSQL(t.content);
							    ret.setModifiedSQL(t.content);
							    ret.setOrigStartLine(Service.charPos2LineNo0(lineMap,t.begin));
							    ret.setOrigEndLine(Service.charPos2LineNo0(lineMap,t.end));
							    splits.add(t.end);
							    return ret; 
						    } else {
	
							    ParseNode stmt = null;
							    // The first statement whose span, from the begin of its first
							    // token to the end of its last, covers the offset is chosen. If
							    // none covers it, the scan moves on by one character.
							    for ( ParseNode tmp : stmts ) {
								    if ( src.get( tmp.from ).begin <= offset && offset < src.get( tmp.to - 1 ).end ) {
									    stmt = tmp;
									    break;
								    }
							    }
	
							    if ( stmt != null ) {      
								    String rawSql = getRawSQL();
								    String sql = rawSql.substring( src.get( stmt.from ).begin, src.get( stmt.to - 1 ).end );
	
								    // A procedure body followed by ';', or a DELIMITER command followed by
								    // a delimiter token, takes that following part into its text too
								    ParseNode next = root.leafAtPos( stmt.to );
	
								    if ( ( stmt.contains( "createProcedure" ) && null != next && next.contains( "';'" ) ) ||
										 ( stmt.contains( "utilityStatement" ) && src.get( stmt.from ).content.equalsIgnoreCase( DELIMITER ) && null != next && next.contains( "delimiter" ) ) ) {
									    // The text then runs to the end of the following node's
									    // last token.
									    sql = rawSql.substring( src.get( stmt.from ).begin, src.get( next.to - 1 ).end );
								    }
	
								    // look up a known command from the leading tokens
								    ret = null;
								    // This reads the token after the first one, when there is one;
								    // a one-token statement at the end of src uses the first token
								    // alone.
								    String multitoken = src.get( stmt.from ).content.toLowerCase() + ( stmt.from + 1 < src.size() ? src.get( stmt.from + 1 ).content.toLowerCase() : "" );
								    try {
									    // The single-token tables are consulted only when this
									    // lookup throws. A null result goes straight to the
									    // generic command below.
									    ret = SQLStatementTypes.multiToken.get( multitoken );
								    } catch ( Exception e ) {
									    ret = SQLStatementTypes.spaceRequiredTokens.get( src.get( stmt.from ).content.toLowerCase() );
									    if ( null == ret ) {
										    try {
											    ret = SQLStatementTypes.halfRecognizedMultiToken.get( src.get( stmt.from ).content.toLowerCase() );
										    } catch ( Exception e2 ) {
										    }
									    }
								    }
	
								    if(ret == null) { 
									    ret = new SQLCommand(sql);            
									    ret.setStmtType(SQLCommand.StmtType.G_C_SQL);
									    ret.setStmtSubType(SQLCommand.StmtSubType.G_S_UNKNOWN);
	
									    // set some specific types
									    if(stmt.contains("administrationStatement")) {
										    ret.setStmtType(SQLCommand.StmtType.G_C_SQLPLUS);
									    }
									    if(stmt.contains("replaceStatement")) {
										    ret.setStmtResultType(SQLCommand.StmtResultType.G_R_DML);
									    }
								    } 
	
								    // SQL EXECUTE statements are run as calls
								    if((ret.getStmtType() == SQLCommand.StmtType.G_C_SQL ) && (ret.getStmtSubType() == SQLCommand.StmtSubType.G_S_EXECUTE)) {
									    ret.setStmtType(SQLCommand.StmtType.G_C_PLSQL);
									    ret.setStmtSubType(SQLCommand.StmtSubType.G_S_CALL);
								    }else if(ret.getStmtSubType() == SQLCommand.StmtSubType.G_S_USE) {
									    ret.setStmtType(SQLCommand.StmtType.G_C_SQL);
								    }
	
								    ret.setOrigSQL(sql);
								    ret.setModifiedSQL(sql);
								    ret.setOrigStartLine(Service.charPos2LineNo0(lineMap, src.get( stmt.from ).begin ));
								    // The end line comes from the begin of the statement's last
								    // token, not its end.
								    ret.setOrigEndLine(Service.charPos2LineNo0(lineMap,src.get( stmt.to-1 ).begin));
	
								    // This end offset is where the next call resumes scanning.
								    splits.add(src.get( stmt.to-1 ).end);
								    return ret;
							    }
						    }
					    }
				    } catch ( Exception e ) {
					    // exception advance by one
				    }
				    // Any exception raised while examining this offset is dropped, and the scan
				    // moves forward by one character.
				    offset += 1;
			    }
		}
		catch ( AssertionError e ) 
		{
			// parse failed: fall back to the line based parsing below
			bailOut = true;
		}
	}

        ISQLCommand cmd = null;
        boolean custom_parsing = false;
        // With the default ";" the base class finds statement ends itself; any other delimiter
        // routes it through customFindEndOfStatement.
        if ( current_delimiter.equals(";") ) {
            custom_parsing = false;
            customParsing(false);
            cmd = super.next();        
        } else {
            custom_parsing = true;
            customParsing(true);
            cmd = super.next();
        }

        if ( cmd == null ) return null;
    
        if((cmd.getStmtType() == SQLCommand.StmtType.G_C_SQL ) && (cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_EXECUTE)) {
            cmd.setStmtType(SQLCommand.StmtType.G_C_PLSQL);
            cmd.setStmtSubType(SQLCommand.StmtSubType.G_S_CALL);
        } else if (cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_DELIMITER && !custom_parsing) {
            String delimiter = getDelimiter( cmd.getSQLOrig() );            
            if ( null != delimiter && delimiter.length() > 0 ) {
                current_delimiter = delimiter;
            }            
        }else if(cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_USE) {
    		    cmd.setStmtType(SQLCommand.StmtType.G_C_SQL);
        }

        return cmd;
    }

    @Override
    public StringBuffer customFindEndOfStatement(String line, BufferedReaderStack reader, SQLCommand stmtProperties ) throws IOException
    {
        // Reads lines until one contains current_delimiter. The text before the delimiter becomes
        // the statement and the rest is kept as leftover for the next one. For example, with
        // delimiter "$$", the line "SELECT 1$$ SELECT 2" yields "SELECT 1" and leaves " SELECT 2".
        StringBuffer currentStatement = new StringBuffer();

        boolean searching = true;
 
        while ( searching ) {
            
            int indexOfDelimiter = line.indexOf ( current_delimiter );
            // A DELIMITER command always ends on its first line and changes the delimiter for the
            // rest of the script.
            if(stmtProperties.getStmtSubType() == SQLCommand.StmtSubType.G_S_DELIMITER) {
                String delimiter = getDelimiter( line );            
                if ( null != delimiter && delimiter.length() > 0 ) {
                    current_delimiter = delimiter;
                }            
                currentStatement.append ( line + "\n");            
                searching = false;
                break;
            }
            if ( indexOfDelimiter == -1 ) {                
                searching = true;
                currentStatement.append ( line + "\n");
                line = reader.readline ( true, false, null, true, stateInitial() );
                m_readerLineCnt++;                
                // At end of input the statement ends with whatever text has been collected.
                if ( line == null )
                {
                    searching = false;
                }                
            } else {                
                searching = false;                
                currentStatement.append ( line.substring ( 0, indexOfDelimiter ) + "\n");
                setLeftOver ( line.substring ( indexOfDelimiter + current_delimiter.length() ) );                
            }

        }  
        stmtProperties.setOrigStartLine(m_readerLineStartCnt);
        stmtProperties.setOrigEndLine(m_readerLineCnt);        

        String trimmed = currentStatement.toString().trim();
        // A trailing delimiter is stripped. The whitespace that came before it is kept as the
        // echoable terminator property.
        if ( trimmed.endsWith ( current_delimiter ) && currentStatement.length() > current_delimiter.length() ) {
            String s = trimmed.substring ( 0, trimmed.length()
                    - current_delimiter.length() );
            currentStatement = new StringBuffer( s );
            stmtProperties.setStatementTerminator( current_delimiter );
            String tmp = s.trim();
            String tail = ( s.substring( tmp.length() ) );
            stmtProperties.setProperty( "ECHOABLE_STATEMENT_TERMINATOR", tail );
        }
        return currentStatement;
    }

    private String getDelimiter( String line )
    {
        // Returns the trimmed text after the keyword, so "DELIMITER //" gives "//". Trimmed text
        // shorter than the keyword throws.
        return line.trim().substring( DELIMITER.length() ).trim();
    }

    public static boolean isMySQL(Connection conn)
    {
        try
        {
	        // Returns true only for a non-null connection whose driver name starts with "MySQL"; a
	        // metadata failure gives false.
	        if ( conn == null || ! conn.getMetaData().getDriverName().startsWith("MySQL") ) return false;
	        return true;
        }
        catch ( SQLException e )
        {
        	return false;
        }
    }

    /**
     * Starts as ";" and keeps its value across next() calls, so one DELIMITER command affects
     * every later statement.
     */
    String current_delimiter = DEFAULT_DELIMITER;
}
