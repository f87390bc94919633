/*
 * Implements the VERSION command: with no options it prints the running tool version and build,
 * and otherwise it compares the running version against version strings given as options. Option
 * values come from the parsed command whose grammar VersionType builds, and the texts come from
 * VersionMessages. Each failed check, bad option mix or error writes a message, calls
 * ScriptUtils.doWhenever with true and returns true. A passed check writes a success message and
 * returns false. The plain no-option print also returns true, but without calling doWhenever.
 */
package oracle.dbtools.raptor.scriptrunner.commands.version;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.List;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.scriptrunner.commands.Messages;
import oracle.dbtools.versions.SQLclVersion;

@Restricted(level=Restricted.Level.R4)
public class VersionCommand extends ParsedCommandListener {

    @Override
    protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
    	// Each value is null when its option was not given. The branches below choose on which of
    	// the four are non-null, so only the combinations they list reach a comparison.
    	String check = (String)parsedCommand.getOptionValue(VersionType.Options.CHECK);
    	String check_min = (String) parsedCommand.getOptionValue(VersionType.Options.CHECK_MIN);
    	String check_max = (String) parsedCommand.getOptionValue(VersionType.Options.CHECK_MAX);
    	String check_in = (String) parsedCommand.getOptionValue(VersionType.Options.CHECK_IN);
    	
    	try {
    		
	    	Version currentVersion = null;
	    	// The running version is parsed once here and shared by every branch that compares.
	    	currentVersion = new Version(SQLclVersion.getSQLclVersion());
	        
	    	if(check == null && check_min == null && check_max== null && check_in== null) {
	    		
		    	ctx.writeln(MessageFormat.format(Messages.getString("ShowVersion.1"), SQLclVersion.getSQLclVersion(), SQLclVersion.getSQLclBuildVersion()));
		    	return true;
		    	
	    	}
	    	else if(check != null && check_min == null && check_max== null && check_in== null){
	
	        	Version checkVersion = new Version(check);
	        	// Only an exact match passes: any nonzero compareTo result, above or below, is a
	        	// failure.
	        	if(checkVersion.compareTo(currentVersion) != 0) {
	        		ctx.writeln(VersionMessages.format(VersionMessages.VERSION_ERROR_CHECK, currentVersion, checkVersion));
	        		// Each failure path writes its message, then calls doWhenever with true and
	        		// returns true. Success paths skip doWhenever and return false.
	        		ScriptUtils.doWhenever(ctx, cmd, conn, true);
	        		return true;
	        	}
	        	ctx.writeln(VersionMessages.format(VersionMessages.VERSION_CHECK_SUCCESS));
	        	return false;
	        	
	    	}
	    	else if(check == null && check_min != null && check_max== null && check_in== null){
	    		
	            Version checkVersion = new Version(check_min);
	          	// The minimum is inclusive: only a running version strictly below check_min fails.
	          	if(currentVersion.compareTo(checkVersion) < 0) {
	        		ctx.writeln(VersionMessages.format(VersionMessages.VERSION_ERROR_CHECK_MIN, currentVersion, checkVersion));
	        		ScriptUtils.doWhenever(ctx, cmd, conn, true);
	        		return true;
	        	}
	        	ctx.writeln(VersionMessages.format(VersionMessages.VERSION_CHECK_SUCCESS));
	        	return false;
	        	
	    	}
	    	else if(check == null && check_min == null && check_max != null && check_in== null){
	    		
	            Version checkVersion = new Version(check_max);
	          	// The maximum is inclusive: only a running version strictly above check_max fails.
	          	if(currentVersion.compareTo(checkVersion) > 0) {
	        		ctx.writeln(VersionMessages.format(VersionMessages.VERSION_ERROR_CHECK_MAX, currentVersion, checkVersion));
	        		ScriptUtils.doWhenever(ctx, cmd, conn, true);
	        		return true;
	        	}
	        	ctx.writeln(VersionMessages.format(VersionMessages.VERSION_CHECK_SUCCESS));
	        	return false;
	        	
	    	}
	    	else if(check == null && check_min != null && check_max!= null && check_in== null) {
	
	            Version minVersion = new Version(check_min);
	            Version maxVersion = new Version(check_max);
	
	            // Both tests express the same condition. A minimum above the maximum is rejected
	            // before the running version is compared at all.
	            if(minVersion.compareTo(maxVersion) > 0 || maxVersion.compareTo(minVersion) < 0){
	            	ctx.writeln(VersionMessages.format(VersionMessages.VERSION_ERROR_CHECK_MIN_MAX_LOGIC));
	            	ScriptUtils.doWhenever(ctx, cmd, conn, true);
	            	return true;
	            }
	
	            // Both bounds are inclusive, so a running version equal to either the minimum or
	            // the maximum passes.
	            if(currentVersion.compareTo(minVersion) >= 0 && currentVersion.compareTo(maxVersion) <= 0) {
	            	ctx.writeln(VersionMessages.format(VersionMessages.VERSION_CHECK_SUCCESS));
	            	return false;
	            }else {
	           		ctx.writeln(VersionMessages.format(VersionMessages.VERSION_ERROR_CHECK_MIN_MAX, currentVersion, minVersion, maxVersion));
	                ScriptUtils.doWhenever(ctx, cmd, conn, true);
	                return true;
	            }
	    	}
	    	else if(check == null && check_min == null && check_max == null && check_in!= null) {
				// The list is split on commas without trimming, so each piece is parsed exactly as
				// written. The loop does not stop at a match, so every listed version is parsed,
				// and a malformed entry after a match still throws into the handlers below.
				List<String> allowedVersions = List.of(check_in.split(","));
	    		boolean found = false;
				for(String allowedVersion: allowedVersions)
		    	{
		    		Version checkVersion = new Version(allowedVersion);
		    		if(currentVersion.compareTo(checkVersion) == 0) {
		    			found = true;
		    		}
		    	}
				if(!found)
				{
					ctx.writeln(VersionMessages.format(VersionMessages.VERSION_ERROR_CHECK_IN, currentVersion, check_in));
	                ScriptUtils.doWhenever(ctx, cmd, conn, true);
	                return true;
				}
				else {
					ctx.writeln(VersionMessages.format(VersionMessages.VERSION_CHECK_SUCCESS));
	            	return false;
				}            	
	    	}

	        else{
	        	// Any other mix is rejected, for example CHECK together with CHECK_MIN, CHECK_IN
	        	// with any other option, or CHECK_MAX without CHECK_MIN alongside another option.
	        	ctx.writeln(VersionMessages.format(VersionMessages.VERSION_ERROR_COMBINATION));
	            ScriptUtils.doWhenever(ctx, cmd, conn, true);
	            return true;
	        }
    	}
    	catch (NumberFormatException e){
    		// A NumberFormatException raised in the try block gets a fixed message rather than its
    		// own text.
    		ctx.writeln(VersionMessages.format(VersionMessages.VERSION_CONVERSION_EXCEPTION)); 
    		ScriptUtils.doWhenever(ctx, cmd, conn, true);
    		return true; 
    	}
    	catch(Exception e) {
    		// The exception message is written as it is.
    		ctx.writeln(String.valueOf(e.getLocalizedMessage()));
    		ScriptUtils.doWhenever(ctx, cmd, conn, true);
    		return true;
    	}
    }

    @Override
    public String getDescription() {
        // The description is looked up in the message bundle on each call.
        return VersionMessages.format(VersionMessages.VERSION_DESC);
    }

    @Override
    protected Type createType() {
        // The grammar from VersionType supplies the option names and abbreviations that
        // handleEvent reads through VersionType.Options.
        return VersionType.versionType();
    }

}
