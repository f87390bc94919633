package oracle.dbtools.raptor.timesten;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.dialogs.SQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.connection.TTSQLExceptionListener;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Implement standard APIs designed to handle
 * SQL exceptions.
 */
public class TTSQLExceptionScrubber implements SQLExceptionScrubber {
	private static Logger theLogger = Logger.getLogger( TTSQLExceptionScrubber.class.getPackage().getName());
	/**
	 * Matches a bracketed vendor tag such as "[TimesTen]...]" that is stripped from messages.
	 */
	private static final String theRegEx = "\\[TimesTen[^\\]]*\\]";
    /**
     * Matches a " -- " separator and everything after it on the line, treated as extra detail.
     */
    private static final String theDetails = "\\s+--\\s+.*";

	private static TTSQLExceptionScrubber theInstance;
	private final TTSQLExceptionListener theExceptionHandler = TTSQLExceptionListener.getTheInstance();



	private TTSQLExceptionScrubber() {
		
	}
	
	/**
	 * Get the <code>TTSQLExceptionScrubber</code> instance.
	 * 
	 * @return Return the <code>TTSQLExceptionScrubber</code>
	 */
	public synchronized static TTSQLExceptionScrubber getInstance(){
		if (theInstance==null){
			theInstance = new TTSQLExceptionScrubber();
		}
		return theInstance;
	}
	

	@Override
	public String getMessage(final String connName, final SQLException e){
		return getMessage(connName, null, e);
	}

	@Override
	public String getMessage(final String connName, final String sql, final SQLException e){

		Connections pool = Connections.getInstance();
		// Can't do anything if there is no connection pool
		if ( pool == null ) {return null;}
		// Can't do anything if there is no connection provided
		if ( connName == null ) {return null;}
		// Can't do anything if this is not a TimesTen connection
		if ( pool.isTimesTen(connName)==false ) {return null;}
		
		// Process the exception
		theExceptionHandler.handleSQLError(connName, e);
		return getMessage(e.getLocalizedMessage(), sql);
	}
	
	
	@Override
	public String getMessage(final Connection jdbcConnection, final String connectionName, final SQLException e){
		Connections pool = Connections.getInstance();

		// Can't do anything if there is no connection pool
		if ( pool == null ) {return null;}

		// Can't do anything if this is not a TimesTen connection
		if ( pool.isTimesTen(jdbcConnection)==false ) {return null;}

		// Process the exception
		theExceptionHandler.handleSQLError(jdbcConnection, e);
		// The connection name is passed where the SQL text is expected, so position fixing uses
		// that name.
		return getMessage(e.getLocalizedMessage(), connectionName);
		
	}

	/**
	 * Scrub the specified message from the exception specific to TimesTen errors.
	 * 
	 * @param message
	 * @param sql
	 * @return Return the scrubbed message
	 */
	public static String getMessage(final String message, String sql){
		return getMessage(message, sql, theLogger);
	}
	
	/**
	 * Returns the message unchanged when it has no vendor tag; a null message throws from the
	 * matcher.
	 */
	public static String getMessage(final String message, String sql, final Logger theLogger){
		// First find if the message meets the prerequisites for processing and the TT message
		// exists in it.
		String result = message;
		boolean ttMsgExists = false;
		Pattern pat = Pattern.compile(theRegEx);
		Matcher mat = pat.matcher(result);
		if (mat.find()){
			ttMsgExists=true;
		}
		// Nothing to do
		if (!ttMsgExists){
			return result;
		}
		// Log before processing
		if (theLogger!=null){
			theLogger.log(Level.SEVERE, result, Thread.currentThread().getStackTrace());
		}
		
		// Strip message as required
		result = mat.replaceAll("");
		 // Strip any details
        result = result.replaceAll(theDetails, "");
        // Position fix if possible
        if (sql!=null && sql.contains("\n") && result.contains(" character position: ")){
        	result = fixLineCol(sql, result);
        }
        
        
        
        
		return result;
	}

/*
 * Replaces the character position reported in the message with the
 * line and column of that position in the given SQL text.
 */
private static String fixLineCol(final String sql, final String message){

	int errorCP=0;
	if (message.matches(".+character position: [0-9]+")){
		// Nab the error position
		String cp = message.replaceAll( ".+character position: ([0-9]+)", "$1" );
		try{
			errorCP = Integer.parseInt(cp);
		}catch(NumberFormatException e){
			// Something is wrong--bail
			return message;
		}
	}else{
		// No trailing position number to convert
		return message;
	}
	
	// Iterate over the sql 
	char[] sqlChar = sql.toCharArray();
	int line = 1;
	int col = 0;
	// Positions past the end of the SQL are clamped to its length.
	for (int i=0;i<Math.min(errorCP, sqlChar.length);i++){
		char ci = sqlChar[i];
		if (ci=='\n'){
			line++;
			col=0;
		}else{
			col++;
		}
		// Windows '\r\n'
		if (ci=='\r'){
			if (col>1){
				col--;
			}
		}
		
	}
	// Set the new column
	String lineCol = ", character position: ([0-9]+)";
	StringBuilder replace = new StringBuilder();
	replace.append('\n');
	replace.append("Error at Line: ").append(line);
	replace.append(' ').append("Column: ").append(col);
	
	// Replaces ", character position: N" with a new line and "Error at Line: L Column: C".
	return message.replaceAll(lineCol, replace.toString());
}

	
    /**
     * The clone keeps SQL state and error code but not the cause or the stack trace.
     */
    public static SQLException cloneScrubbedSQLException(SQLException e, String sql) {
        return new SQLException(getMessage(e.getLocalizedMessage(), sql), e.getSQLState(), e.getErrorCode());
    }


}
