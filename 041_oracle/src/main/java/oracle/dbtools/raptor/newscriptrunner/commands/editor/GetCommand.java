/*
 * Loads a script file into the SQL*Plus buffer for GET. handleEvent parses the words into a file
 * name and a LIST/NOLIST flag, and adds the "script.runner.file.suffix" property when the file
 * name has no dot. It then asks the buffer to read the file and writes either the buffer listing
 * or an SP2-0160 message. Every return in handleEvent is true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.editor;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.plusplus.FileSystem;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.HelpMessages;

public class GetCommand extends CommandListener implements IHelp {
    private static final String GET = "GET";
    private static final String FILE = "file";
    
    private static final String LIST="list";
    private static final String NOLIST="nolist";

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String sql = cmd.getSql().trim();
        String[] param = sql.split("\\s+");
        // Listing after a successful read is the default; only an explicit NOLIST turns it off.
        boolean list=true;

        String file=null;
        
        switch (param.length){
        case 1:
        	ctx.write("SP2-0105: Illegal, or missing, entity name\n\n");
        	ctx.write(getHelp());
        	return true;
        case 2:	
        	// get <file>
        	file=ctx.prependCD(param[1]);
        	break;
        case 3:
        	// get file <file>
        	if (param[1].toLowerCase().equals(FILE)){
        		file=ctx.prependCD(param[2]);
        	} else {
        		file=ctx.prependCD(param[1]);
        		// get <file> <list>
        		if (param[2].toLowerCase().equals(NOLIST)){
        			list=false;
        		} else if (param[2].toLowerCase().equals(LIST)){
        			list=true;
        		} else {
        			ctx.write("SP2-0423: Illegal GET command\n\n");        		
        			return true;
        		}
        	}
        	break;
        case 4:	
        	// get file <file> <list>
        	if (param[1].toLowerCase().equals(FILE)){
        		// ok do nothing
        	} else {
            	ctx.write("SP2-0423: Illegal GET command\n");
        	}        	
        	// The mode word is compared in any case; an invalid word writes SP2-0423 and stops
        	// before anything is read.
        	if (param[3].toLowerCase().equals(NOLIST)){
        		list=false;
        	} else if (param[3].toLowerCase().equals(LIST)){
        		list=true;
        	} else {
            	ctx.write("SP2-0423: Illegal GET command\n");
        		return true;
        	}
        	
        	file=ctx.prependCD(param[2]);
        	break;
        default:
        	ctx.write("SP2-0423: Illegal GET command");
        	return true;        	
        }
        // Adds the configured suffix only when the file name (not its folder) has no dot, e.g.
        // "emp" with suffix "sql" becomes "emp.sql".
        if (file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1).indexOf('.')==-1) {
            String suffix=(String) ctx.getProperty("script.runner.file.suffix");
            if (suffix.length()>0){
            	file+="."+suffix;
            }
        }
        // The suffix property is passed to the buffer as well as being used above.
        FileSystem.Results result = ctx.getSQLPlusBuffer().getBufferSafe().get(file,list,(String) ctx.getProperty("script.runner.file.suffix"));
        switch (result) {
            case OK:
                // With NOLIST the buffer is not listed, even after a successful read.
                if (list) ctx.write(ctx.getSQLPlusBuffer().getBufferSafe().list());
                break;
            case FILE_NOT_FOUND:
            case FILE_NOT_ACCESSIBLE:
            	// The name in the message gains the suffix only when no dot appears anywhere in
            	// the path; a file already suffixed above is shown unchanged.
            	String filename=file.lastIndexOf(".")>-1?file:file+"."+ctx.getProperty("script.runner.file.suffix");
                ctx.write(MessageFormat.format("SP2-0160: unable to read \"{0}\"\n",filename));
                break;
            default:
                // Other results write nothing.
                break;
        }
        return true;
    }


    @Override
    public String getCommand() {
        return GET;
    }

	@Override
	public String getHelp() {
		// The help text is looked up under "GET".
		return HelpMessages.getString(this.getCommand());
	}

	@Override
	public boolean isSqlPlus() {
		return true;
	}
}
