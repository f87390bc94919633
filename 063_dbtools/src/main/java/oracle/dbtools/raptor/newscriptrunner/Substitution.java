/*
 * Rewrites a command's SQL text by replacing substitution variables such as "&name" or "&&name"
 * with values. replaceSubstitution splits the trimmed text into lines and runs a two-state scanner
 * over each line, honoring the escape character. Each collected name goes to getSubString, which
 * resolves it from the context's SqlplusVariable values, the context map, or a prompt. Scanner
 * state and the escape flag carry from one line into the next. Resolved values are also kept in
 * localMap so resetBooleanProperty can apply them to the command's on/off file string, and
 * subStitutionMade decides whether that step and the verify output run.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Substitution
{
    /**
     * Scanner states: DEFAULT copies text through, while ACCEPTINGSUBSTITUTION collects a variable
     * name that starts with the substitution character.
     */
    final static int DEFAULT               = 0;
    final static int ACCEPTINGSUBSTITUTION = 1;

    private ScriptRunnerContext scriptRunnerContext = null;
    /**
     * Reset to false at the start of each replaceSubstitution call and set true by getSubString
     * once a real name, not a bare substitution character, is seen, even if the prompt is then
     * cancelled.
     */
    boolean                     subStitutionMade    = false;
    /** characters that end a substitution variable name, including line feed and carriage return */
    private String              endCharacters       = "?@\"\'. =*-;,/~\n\r|%^()\t!<>+:&[]{}\\#$£";
    /**
     * Upper-case names mapped to the values getSubString resolved on this instance; entries are
     * kept across calls and read only by resetBooleanProperty.
     */
    private Map<String, String> localMap            = new HashMap<String, String>();

    public Substitution(ScriptRunnerContext context) {
        scriptRunnerContext = context;
    }

    /**
     * Replaces the substitution variables in the command's SQL text.
     *
     * @param cmd the command whose SQL is rewritten
     * @throws SubstitutionException if a variable is invalid or the prompt is cancelled
     */
    public void replaceSubstitution(ISQLCommand cmd)
        throws SubstitutionException
    {
        // Skips the command when substitution or scan is off, unless escapes are on and the SQL
        // holds the escape character; SQL*Plus comment and doc commands are always skipped.
        if ((!scriptRunnerContext.getSubstitutionOn() || !scriptRunnerContext.getScanOn())&&(!scriptRunnerContext.getEscape()||(cmd.getSql().indexOf(scriptRunnerContext.getEscapeChar())==-1))  || cmd.getStmtId() == SQLCommand.StmtSubType.G_S_COMMENT_PLUS || cmd.getStmtId().equals(SQLCommand.StmtSubType.G_S_DOC_PLUS)  ) {
            return;

        }
        String newLine = "\n\r";
        String in = cmd.getSql();

        subStitutionMade = false;
        boolean escapeNextChar = false;
        StringBuffer outStringBuffer = new StringBuffer();

        // For constructing up substitution variables we'll use this stringbuffer
        StringBuffer matchStringBuffer = new StringBuffer();

        String substitutionString = new Character(scriptRunnerContext.getSubstitutionChar()).toString();
        int state = DEFAULT;

        if (in.indexOf(substitutionString) == -1 && !scriptRunnerContext.getEscape()) {
            return;
        } // no & then no need for any substitution. 

        // Even with escapes in play, nothing is rewritten unless both substitution and scan are
        // on.
        if (!scriptRunnerContext.getSubstitutionOn() || !scriptRunnerContext.getScanOn()) {
            return;
        }

        boolean eatspaces = false;

        int inLength = in.length();

        // The trimmed text is what gets split and rebuilt, so leading and trailing whitespace of
        // the original SQL is absent from the result.
        String intrim = in.trim();
        if (intrim.startsWith("/*") && intrim.endsWith("*/")) {
            return;
        }
        if (intrim.startsWith("--")) {
            return;
        }
        ArrayList<String> bitsAL=new ArrayList<String>();
        
        String splitIntoLines = intrim;
        if(splitIntoLines == null ){
        	splitIntoLines = "";
        }
        
        // split into lines, each line keeping its trailing "\n"
        int splitIndex = -1; 
        int nextVal = -1;
        int maxLength = splitIntoLines.length();
        boolean exit = false;
        while(!exit){
        	nextVal = splitIntoLines.indexOf("\n",splitIndex + 1 );
        	
        	if(nextVal != -1){
        		bitsAL.add(splitIntoLines.substring(splitIndex + 1,nextVal + 1));
        		splitIndex = nextVal;
        	}else{
        		// Example: "a\nb" gives "a\n" and "b"; "a\n" gives only "a\n", because its last
        		// newline is the final character.
        		if(splitIndex != maxLength - 1){
        			bitsAL.add(splitIntoLines.substring(splitIndex + 1));
        		}
        			
        		exit = true;
        	}
        }
        String[] lines = bitsAL.toArray(new String[bitsAL.size()]);
        
        String anewLine = "";
        String oldLine = "";
        String finalString = "";

        // State and escapeNextChar are not reset per line, so a name still being collected at a
        // line's end continues on the next line; only outStringBuffer restarts.
        for (int j = 0; j < lines.length; j++) { 		
    	
            inLength = lines[j].length();
            outStringBuffer.setLength(0);
            for (int i = 0; i < inLength; i++) {
                char inChar=lines[j].charAt(i);
                switch (state) {
                case DEFAULT:
                    // The substitution character itself goes into the name buffer, so getSubString
                    // receives text such as "&dept" and strips the prefix itself.
                    if (inChar == scriptRunnerContext.getSubstitutionChar() && !escapeNextChar) {
                        state = ACCEPTINGSUBSTITUTION;
                        eatspaces = true;
                        matchStringBuffer=new StringBuffer();

                        matchStringBuffer.append(inChar);
                    } else if (scriptRunnerContext.getEscape()&& inChar == scriptRunnerContext.getEscapeChar()&&!escapeNextChar){
                    	  escapeNextChar=true; 
                   } else {
                        if(escapeNextChar){
                        	// the escaped character is copied as is
                        	escapeNextChar=false;
                        }
                        outStringBuffer.append(inChar);
                    }
                    break;

                case ACCEPTINGSUBSTITUTION:
                    // While eatspaces holds, whitespace right after the substitution character is
                    // absorbed into the name. With & as the substitution character, "& x" is
                    // collected as "& x" and getSubString reduces it to X.
                    if ((eatspaces) && !Character.isWhitespace(inChar)) {
                        eatspaces = false;
                    }

                    // an explicit terminate character (usually ".") ends the variable name and is dropped
                    if (scriptRunnerContext.getSubstitutionTerminateChar() != null
                        && inChar == scriptRunnerContext.getSubstitutionTerminateChar()) {
                        // A blank name before the terminator is rejected with a message carrying
                        // the command's line number.
                        if (matchStringBuffer.toString().trim().equals("")) {
                            throw new SubstitutionException(ScriptRunnerContext.lineErr(new Integer(cmd.getStartLine() + 1),cmd.getSQLOrig(),ScriptRunnerDbArb.getString("INVALID_SUBSTITUTION"),scriptRunnerContext));
                        }

                        String match = getSubString(matchStringBuffer.toString());
                        if (match == null) {
                            // Cancelling at an explicit terminator always marks the context as
                            // exited, unlike the end-character case below.
                            scriptRunnerContext.setExited(true);
                            throw new SubstitutionException("\n" + getCancelled());
                        } else {
                            outStringBuffer.append(match);
                        }
                        state = DEFAULT;
                        continue;
                    }
 
                    // The name ends at any end character, except whitespace still being skipped
                    // and a second substitution character straight after the first, which lets
                    // "&&" build up.
                    if (endCharacters.indexOf(inChar) != -1
                        && (!eatspaces || !Character.isWhitespace(inChar))
                        && !(inChar == scriptRunnerContext.getSubstitutionChar() && matchStringBuffer.toString().equals(substitutionString))) {
                        // keep going if the name so far ends with the substitution character
                        if (Character.isWhitespace(inChar) && matchStringBuffer.toString().endsWith(substitutionString)) {
                            // Example: in "&& x" the space is dropped and scanning stays in this
                            // state, so the name resolved is x.
                            break;
                        }
                        String match = getSubString(matchStringBuffer.toString());
                        if (match == null) {
                            // Here the context is marked exited only in SQL*Plus classic mode
                            // before the cancellation is reported.
                            if (scriptRunnerContext.isSQLPlusClassic()) {
                                scriptRunnerContext.setExited(true);
                            }
                            throw new SubstitutionException("\n" + getCancelled());

                        } else {
                            outStringBuffer.append(match);
                        }
                        state = DEFAULT;
                        // step back so the end character is processed again in the default state
                        i--;
                        continue;
                    } else {
                        matchStringBuffer.append(inChar);
                        break;
                    }
                }
            } 
            // A name still open at the end of the last line, such as "&dept" ending the text, is
            // resolved here because no end character follows it.
            if(j==lines.length-1 && state==ACCEPTINGSUBSTITUTION){
                String match="";

               	if (matchStringBuffer.toString().trim().equals("")) {
                       	throw new SubstitutionException(ScriptRunnerContext.lineErr(new Integer(cmd.getStartLine() + 1),cmd.getSQLOrig(),ScriptRunnerDbArb.getString("INVALID_SUBSTITUTION"),scriptRunnerContext));
                }

               		match = getSubString(matchStringBuffer.toString());
               		if (match == null) {
                       	scriptRunnerContext.setExited(true);
                       	throw new SubstitutionException("\n" + getCancelled());
               		} else {
               			outStringBuffer.append(match);
               		}
            }
     
            anewLine = outStringBuffer.toString();
            // finalString joins the rewritten lines with the newlines each one kept, and becomes
            // the command's new SQL.
            finalString += outStringBuffer.toString();
            oldLine = lines[j];
            
            // In SQL*Plus classic mode with verify on, each changed line of a non-SQL*Plus command
            // is echoed as a numbered old/new pair with trailing whitespace removed. Lines that
            // differ only by escape characters are not echoed.
            if(scriptRunnerContext.isSQLPlusClassic() && scriptRunnerContext.isVerifyOn() &&  !cmd.getStmtType().equals(SQLCommand.StmtType.G_C_SQLPLUS) )
            {
                if (!oldLine.trim().equals(anewLine.trim())&&(!scriptRunnerContext.getEscape()|| !stripEsc(scriptRunnerContext,oldLine.trim()).equals(stripEsc(scriptRunnerContext,anewLine.trim())))){
                    scriptRunnerContext.write(MessageFormat.format("old  {0}: {1}\n",j+1,oldLine.replaceAll( "\\s+$", "" ) ) );
                    scriptRunnerContext.write(MessageFormat.format("new  {0}: {1}\n",j+1,anewLine.replaceAll( "\\s+$", "" ) ) );
                }
                
                // Flush failures are ignored, so verify output never stops the substitution.
                try { scriptRunnerContext.getOutputStream().flush();} catch (IOException e) {
    			}
            }
        }
        // Outside classic mode, the whole old and new text is stored on the command under
        // "prop_printed_string" instead of being written line by line.
        if (subStitutionMade && scriptRunnerContext.isVerifyOn()&&  !cmd.getStmtType().equals(SQLCommand.StmtType.G_C_SQLPLUS)&& !scriptRunnerContext.isSQLPlusClassic()){
            cmd.setProperty("prop_printed_string", ScriptRunnerDbArb.getString("SUBSTITUTIONOLD") + cmd.getSql()+"\n" + ScriptRunnerDbArb.getString("SUBSTITUTIONNEW")+ finalString+"\n");

        }
        // put the on/off fix in here
        if( subStitutionMade ) {
            resetBooleanProperty( cmd );
        }

        cmd.setSql(finalString);
        return;
    }

    // removes every escape character and trims the result
    private String stripEsc(ScriptRunnerContext ctx, String in){
        StringBuffer inBuffer=new StringBuffer(in);
        StringBuffer outBuffer= new StringBuffer();
        char escape=ctx.getEscapeChar();
        for(int i=0;i<inBuffer.length();i++){
            char current = inBuffer.charAt(i);
            if ( current!=escape){
                outBuffer.append(current);
            }
        }
    	
        return outBuffer.toString().trim();
    }

    private String getCancelled() {
        // Classic mode is read from the "sqlplus.classic.mode" context property, parsed as a
        // boolean, and it chooses which cancellation message key is returned.
        ScriptRunnerContext ctx = scriptRunnerContext;
        String retVal = null;
        if( ctx.getProperty( "sqlplus.classic.mode" ) != null &&
            Boolean.parseBoolean( ctx.getProperty( "sqlplus.classic.mode" ).toString() ) ) {
                retVal = ScriptRunnerDbArb.get( "SUBSTITUTION_CANCELLED_CLASSIC" );
            }else{
               retVal = ScriptRunnerDbArb.get( "SUBSTITUTION_CANCELLED" );
            }
        return retVal;
    }

    /**
     * Resolves a substitution variable ("&name" or "&&name").
     * A bare substitution character (single or doubled) is returned unchanged.
     * Otherwise the value comes from the sqlplus variables, the defined map, or a prompt;
     * a prompted value is kept in the defined map only for "&&name".
     * Returns null if the prompt was cancelled.
     */
    private String getSubString(String subVal) {
        // toUpper is the lookup key; toOrig keeps the user's case for the prompt text.
        String toUpper = subVal.trim().toUpperCase();
        String toOrig = subVal.trim();
        boolean atAt = false;
        String contextSubString = Character.toString(scriptRunnerContext.getSubstitutionChar());
        // A bare "&" or "&&" comes back exactly as given, surrounding whitespace included, and
        // does not count as a substitution.
        if (toUpper.equals(contextSubString + contextSubString) || toUpper.equals(contextSubString)) {
            return subVal;
        }
        subStitutionMade = true;

        // Example: "&&Dept" gives atAt true, key "DEPT" and prompt name "Dept"; "&dept" gives key
        // "DEPT" with atAt false.
        if (toUpper.startsWith(contextSubString + contextSubString)) {
            atAt = true;
            toUpper = toUpper.substring(2).trim();
            toOrig = toOrig.substring(2).trim();
        } else if (toUpper.startsWith(contextSubString)) {
            toUpper = toUpper.substring(1).trim();
            toOrig = toOrig.substring(1).trim();
        }
        Map<String, String> map = scriptRunnerContext.getMap();
        String match = null;
        try {
            ScriptRunnerContext.SqlplusVariable v = null;
            // valueOf throws IllegalArgumentException for a name that is not a SqlplusVariable
            // constant, and that exception routes ordinary names to the map lookup.
            v = ScriptRunnerContext.SqlplusVariable.valueOf(toUpper);
            match = scriptRunnerContext.doPromptReplaceSqlplusVar(v.toString(),v);
        } catch (IllegalArgumentException iae) {
            match = map.get(toUpper);
        }
		
        // A null from either source, including a SqlplusVariable that yields null, falls through
        // to the prompt; a null from the prompt is returned to signal cancellation.
        if (match == null) {
            match = scriptRunnerContext.getSubstitutionFieldProvider().getPromptedField(scriptRunnerContext,
                            ScriptRunnerDbArb.format("SUBST_PROMPT", toOrig), false);
            if (atAt && match != null) {
                map.put(toUpper, match);
            }
        }
        // remember every resolved value locally
        if (match != null) {
            localMap.put(toUpper, match);
        }
        return match;
    }

    public class SubstitutionException
        extends Exception
    {
        /**
         * Thrown by replaceSubstitution with either a line-numbered invalid-substitution message
         * or a cancellation message.
         */
        SubstitutionException(String msg) {
            super(msg);
        }
    }

    /**
     * If the command's file string starts with a substitution variable, replaces it with the
     * substituted value and sets the boolean status for "on" / "off".
     */
    private void resetBooleanProperty( ISQLCommand cmd ) {
        String prop = ( String )cmd.getProperty( "prop_file_string" );
        // The first character is compared with the substitution character directly and in lower
        // and upper case forms; a lone character is ignored because the length must exceed one.
        if( prop != null && prop.length() > 1 && (
                (prop.charAt( 0 ) ==  scriptRunnerContext.getSubstitutionChar() ) ||
                (Character.toString( prop.charAt( 0 ) ).toLowerCase().equals( Character.toString( scriptRunnerContext.getSubstitutionChar() ) )) ||
                (Character.toString( prop.charAt( 0 ) ).toUpperCase().equals( Character.toString( scriptRunnerContext.getSubstitutionChar() ) )))) {

            String lookup = prop.substring( 1 ).trim().toUpperCase();
            int i = 0;
            // i stops at the first end character, so the name is the text after the substitution
            // character up to that point, upper-cased to match localMap keys.
            for( i = 0; i < lookup.length() && !endCharacters.contains( Character.toString( lookup.charAt( i ) ) ); i++ )
                ;

            if( i != 0 ) {
                lookup = localMap.get( lookup.substring( 0, i ) );
            }

            // Example: "&flag" with FLAG mapped to "ON" in localMap sets prop_status_boolean true
            // and replaces the file string with "ON". Any other value still replaces the string
            // but leaves the status alone.
            if( lookup != null && i != 0 ) {

                String lookupLower = lookup.toLowerCase();
                if( lookupLower.equals( "off" ) ) {
                    cmd.setProperty( "prop_status_boolean", new Boolean( false ) );
                }else
                    if( lookupLower.equals( "on" ) ) {
                        cmd.setProperty( "prop_status_boolean", new Boolean( true ) );
                    }

                cmd.setProperty( "prop_file_string", lookup );
            }
        }
    }
}
