/*
 * Writes the SQL*Plus buffer to a file for SAVE. handleEvent takes the file name and an optional
 * CREATE, APPEND or REPLACE mode word from fixed word positions. It adds the
 * "script.runner.file.suffix" property when the file's own name has no dot, then writes the
 * message returned by the buffer's save. A missing or unrecognised mode saves as CREATE.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.editor;

import java.io.File;
import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.plusplus.FileSystem;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.HelpMessages;

public class SaveCommand extends CommandListener implements IHelp {
    private static final String CMD = "save";
    private static final String FILE = "file";
    /**
     * The mode patterns ignore case and accept either the three-letter abbreviation or the full
     * word.
     */
    private static final String CREATE_PATTERN = "(?i:cre(?:ate)?)";
    private static final String APPEND_PATTERN = "(?i:app(?:end)?)";    
    private static final String REPLACE_PATTERN = "(?i:rep(?:lace)?)";    

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    	// The state stays UNKNOWN for forms without a mode word, and the later switch treats
    	// UNKNOWN as CREATE.
    	FileSystem.State state=FileSystem.State.UNKNOWN;
        String sql = cmd.getSql().trim();
        String param[]=sql.split("\\s+");
        String file="";
        
        // Forms are SAVE file, SAVE FILE file, SAVE file mode and SAVE FILE file mode; five or
        // more words are rejected like a missing name.
        switch (param.length){
        default:
        case 1:
        	ctx.write("SP2-0105: Illegal, or missing, entity name\n\n");
        	ctx.write(getHelp());
        	return true;
        case 2:
        	file=ctx.prependCD(param[1]);
        	break;
        case 3:
        	// With three words, a second word of FILE makes the third word the name, so "SAVE FILE
        	// x" uses x, while "SAVE x rep" uses x with REPLACE.
        	if (param[1].toLowerCase().equals(FILE)){
        		file=ctx.prependCD(param[2]);
        	} else {
            	file=ctx.prependCD(param[1]);
            	state=getMode(param[2]);        		
        	}
        	break;
        case 4:
        	// Four words take the name from the third word and the mode from the fourth.
        	file=ctx.prependCD(param[2]);
        	state=getMode(param[3]);
        	break;        	
        }
        // Only the last path element is checked, so with suffix "sql" the name "dir.v1/emp"
        // becomes "dir.v1/emp.sql", while "emp.txt" is kept as it is.
        if (new File(file).getName().lastIndexOf(".")==-1) {
            String suffix=(String) ctx.getProperty("script.runner.file.suffix");
            if (suffix.length()>0){
            	file+="."+suffix;            	
            }
        }
        
        switch (state){
        case UNKNOWN:
        case CREATE:
            ctx.write(ctx.getSQLPlusBuffer().save(file,FileSystem.State.CREATE,(String)ctx.getProperty("script.runner.file.suffix")));
            break;
        case APPEND:
            ctx.write(ctx.getSQLPlusBuffer().save(file,FileSystem.State.APPEND,(String)ctx.getProperty("script.runner.file.suffix")));        	
        	break;
        case REPLACE:
            ctx.write(ctx.getSQLPlusBuffer().save(file,FileSystem.State.REPLACE,(String)ctx.getProperty("script.runner.file.suffix")));        	
        	break;
        }
        return true;
    }

    /**
     * Tests the patterns with find(), so the mode word only needs to contain the abbreviation:
     * "recreate" and "CRE" give CREATE, and "xappx" gives APPEND. The checks run in the order
     * CREATE, APPEND, REPLACE, so a word matching more than one gets the earliest of these;
     * anything else is UNKNOWN.
     */
    private FileSystem.State getMode(String key){
    	Matcher highlightRE = null;
	    Pattern p = Pattern.compile(CREATE_PATTERN);
	    highlightRE = p.matcher(key);
	    if (highlightRE != null && highlightRE.find()) {
	        return FileSystem.State.CREATE;
	    }
	    p = Pattern.compile(APPEND_PATTERN);
	    highlightRE = p.matcher(key);
	    if (highlightRE != null && highlightRE.find()) {
	        return FileSystem.State.APPEND;
	    }
	    p = Pattern.compile(REPLACE_PATTERN);
	    highlightRE = p.matcher(key);
	    if (highlightRE != null && highlightRE.find()) {
	        return FileSystem.State.REPLACE;
	    }
	    return FileSystem.State.UNKNOWN;
    }

    @Override
    public String getCommand() {
        // "SAVE" is also the key used to look up the help text.
        return CMD.toUpperCase();
    }

	@Override
	public String getHelp() {
		return HelpMessages.getString(this.getCommand());
	}

	@Override
	public boolean isSqlPlus() {
		return true;
	}
}
