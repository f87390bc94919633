/*
 * Answers HELP by turning the words after the command into a topic key and a slash-joined page
 * path. It then builds lazily evaluated help suppliers, first from the HelpMessages bundle and
 * then from CommandRegistry commands, so a registered command replaces a bundle entry with the
 * same key. SET and SHOW sub-topics are kept in their own sorted maps and listed under their
 * header topic. The result is the first text found by exact key, by synonym or short-name alias,
 * by SET sub-topic or by SET namespace page. Otherwise it is a not-found message followed by every
 * topic laid out in columns.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces.ICommandSyntax;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * 
 * Help extends CommandListener
 *
 * Prints the help for a command or the list of help topics.
 * 
 */
public class Help extends CommandListener {
	/**
	 * Each line of help is written with the platform separator, whatever line endings the help
	 * text used.
	 */
	private final String linesep = System.lineSeparator();

	
	/**
	 * Handles "help [topic]" and "help set topic".
	 * @param conn
	 * @param ctx
	 * @param cmd
	 * @return always true
	 */
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd){
		
        // The appended space guarantees indexOf finds a space, so everything after the command
        // word is kept and a bare "help" gives an empty string; "help set echo" gives "set echo".
        String in = (cmd.getLoweredTrimmedSQL() + " ").substring((cmd.getLoweredTrimmedSQL()+" ").indexOf(" ")).trim();

        String command = null;
		String pagePath = null;
        // An empty input splits into one empty word, so command becomes "" and the topic index is
        // shown.
        String[] words = in.split("\\s+");
        if (words.length >= 2) {
        	if (words[0].toLowerCase().equals("set")) {
        		// SET topics are keyed without a separator, so "set echo" becomes command
        		// "setecho", which matches the uppercased key SETECHO.
        		command = words[0] + words[1];
        	} else {
        		command = words[0];
        	}
        } else if (words.length == 1) {
        	command = words[0];
        }
        // The page path keeps every word; "dp exp" becomes "DP/EXP".
        pagePath = String.join("/", words).toUpperCase();
        
		try {
			// Splitting on \R and rewriting each line with linesep normalises mixed line endings;
			// one blank line follows the help.
			String[] lines = HelpOnOrIndex(command, pagePath, ctx).split("\\R");
			for (String line:lines){
				ctx.write(line+linesep);
			}
			ctx.write(linesep);
		}
		catch (Exception e){
			// The error message goes to the user and the stack to the logger, and the method still
			// returns true.
			ctx.write(e.getLocalizedMessage()+"\n");
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return true;
	}


	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}
	
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

    /**
     * Protected hook used for topics in sqlplusTags; by default it returns the text unchanged.
     */
    protected String highlightBold(String text) {
        return text;
    }
    /**
     *  Returns the help for the command, or the topic index when no command is given.
     *  
     * @param command
     * @param pagePath
     * @param ctx
     */
	private String HelpOnOrIndex(String command, String pagePath, ScriptRunnerContext ctx) throws Exception {
		// Each of these words shows the index. Passing "" matches no supplier key, because blank
		// tags are never stored, so the lookup falls through to buildHelpHelp with an empty path
		// and no not-found message.
		if (command == null || command.equals("") || command.equalsIgnoreCase("help") || command.equalsIgnoreCase("index") ||
				command.equalsIgnoreCase("all") || command.equalsIgnoreCase("?")) {
			return getHelpProperty("", "", ctx);
		} else {
    		String help = "";

    		help = help + getHelpProperty(command, pagePath, ctx);
    		return help;
		}
	}
	
	private String getHelpProperty(String command, String pagePath, ScriptRunnerContext ctx) throws Exception {
		// Sorted maps keep both the SET/SHOW sub-topic lists and the topic index in alphabetical
		// order.
		SortedMap<String,Supplier<String>>  setHelps = new TreeMap<>();
		SortedMap<String,Supplier<String>>  showHelps = new TreeMap<>();
		SortedMap<String,Supplier<String>>  commandHelps = new TreeMap<>();
		// Despite its name, this collects keys of registered commands whose isSqlPlus() returns
		// false; those names are passed to highlightBold in the column listing.
		Collection<String> sqlplusTags = new HashSet<>();
		Map<String, String> expandedCommands = new HashMap<>();
		
		// A null key enumeration ends help with an exception that handleEvent prints.
		Enumeration<String> tagsEnumeration = HelpMessages.getKeys();
		if (tagsEnumeration == null)
		    throw new Exception(Messages.getString("NO_HELP_KEYS"));
		
		ArrayList<String> tags = Collections.list(tagsEnumeration);
		for (String tag: tags) {
			String key = tag.toUpperCase();
			if (key.equals("SET")) {
				// The SET topic combines the bundle's SET text with the names of every
				// SET-prefixed topic. The map is filled later in this loop, but it is only read
				// when the supplier runs.
				commandHelps.put(key, ()->buildSetHelp(()-> {
				    return buildHelpMessageHelp("SET");
				}, setHelps));
				continue;
			} else if (key.startsWith("SET")) {
			    // add it to the collection but don't evaluate yet
				setHelps.put(key, ()->{
					// The lambda looks up the original-case tag, while the map key is uppercased.
					return buildHelpMessageHelp(tag);
				});
			} else if (key.equals("SHOW")) {
				commandHelps.put(key, ()->buildShowHelp(()-> {
				    return buildHelpMessageHelp("SHOW");
				}, showHelps));
				continue;
			} else if (key.startsWith("SHOW")) {
			    // add it to the collection but don't evaluate yet
				showHelps.put(key, ()->{
					return buildHelpMessageHelp(tag);
				});
			} else if (tag.trim().length()>0) {
                // add it to the collection but don't evaluate yet
				commandHelps.put(key, ()->{
					return buildHelpMessageHelp(tag);
				});
			}
		}
		
		
		IHelp setCommand = null;
		// Registry commands are processed after the bundle, so their suppliers overwrite bundle
		// suppliers with the same uppercase key.
		for (IHelp help: CommandRegistry.getCommandsWithHelp()) {
			String tag = help.getCommand();
			String key = tag.toUpperCase();
			if (key.equals("SET")) {
				setCommand = help;
				// the settings' SET has pages for its namespaces and settings; for the others the
				// bundle's SET header stays
				Supplier<String> setHelp = getHelpSupplier(help, ctx, pagePath);
				commandHelps.put(key, ()->buildSetHelp(()-> {
				    String text = setHelp.get();
				    // Falls back to the bundle's SET text when the registered SET command has no
				    // help for this page.
				    return text != null ? text : buildHelpMessageHelp("SET");
				}, setHelps));
			} else if (key.startsWith("SET")) {
				setHelps.put(key, getHelpSupplier(help,ctx, pagePath));
			} else if (key.equals("SHOW")) {
				// buildShowHelp evaluates every SHOW sub-topic supplier in order whenever SHOW
				// help is requested.
				commandHelps.put(key, ()->buildShowHelp(getHelpSupplier(help,ctx, pagePath), showHelps));
			} else if (key.startsWith("SHOW")) {
			    // add it to the collection but don't evaluate yet
				showHelps.put(key, getHelpSupplier(help,ctx, pagePath));
			} else if (tag.trim().length()>0) {
                // add it to the collection but don't evaluate yet
				Type type = help instanceof CommandListener ? ((CommandListener) help).getParserType() : null;
				if (type != null) {
					// a parsed command's synonyms name its topic too, and its pages by their synonyms
					for (String synonym : type.getSynonyms().get()) {
						// Each synonym maps back to the command's key, so asking for a synonym
						// reaches the same supplier.
						expandedCommands.put(synonym.toUpperCase(), key);
					}
					// The page path is rewritten to canonical type names before it reaches the
					// command's getHelp.
					commandHelps.put(key, getHelpSupplier(help, ctx, expandPagePath(type, pagePath)));
				} else {
					// a command of the parameter framework answers to its short name too (lb)
					if (help instanceof ICommandSyntax && ((ICommandSyntax) help).getCommandShortName() != null) {
						expandedCommands.put(((ICommandSyntax) help).getCommandShortName().toUpperCase(), key);
					}
					commandHelps.put(key, getHelpSupplier(help,ctx, pagePath));
				}
			}
			// Keys are recorded here for highlighting in the column listing.
			if (!help.isSqlPlus()) sqlplusTags.add(key);
		}
		
		String retVal = null;
        String reqKey = command.toUpperCase();
		
		Supplier<String> helpSupplier = commandHelps.get(reqKey);
		// The alias map is consulted only when no supplier exists under the exact key; an exact
		// supplier that returns null does not fall back to the alias.
		if (helpSupplier == null && expandedCommands.containsKey(reqKey)) {
			helpSupplier = commandHelps.get(expandedCommands.get(reqKey));
		}
		if (helpSupplier != null) {
			retVal = helpSupplier.get();
		}
		
		// Empty return by explicit commands
		if (retVal==null) {
			// first check isolated topics of the set command
			helpSupplier = setHelps.get(reqKey);
			// A SET sub-topic such as SETECHO is tried only when no command topic gave text.
			if (helpSupplier != null) retVal = helpSupplier.get(); 
		}
		// Reached only when the earlier lookups found nothing; the registered SET command is then
		// asked with the raw command string as its page path.
		if (retVal == null && setCommand != null && reqKey.startsWith("SET")) {
			// a settings namespace's page of SET: its path is the topic's key (SET + namespace)
			retVal = getHelpSupplier(setCommand, ctx, command).get();
		}
		// The requested words reappear space-separated in the not-found message, so "DP/EXP" is
		// reported as "DP EXP".
		if (retVal==null) {
		    // pagePath is "/"-separated; turn it back into the words of the command line
			retVal = buildHelpHelp(ctx, pagePath.replace("/", " "), commandHelps, sqlplusTags);
		} 
		
		return retVal;
	}
	
	/**
	 * The page path with the command's name in front and each later word that is a synonym of a
	 * nested type replaced by that type's name ("DP/EXP" becomes "DATAPUMP/EXPORT").
	 */
	private String expandPagePath(Type type, String pagePath) {
		// The first component is always replaced by the type's name. Each later word is matched
		// case-insensitively against the current type's nested synonyms, and the search descends
		// into a matched type, so the next word is looked up among that type's own nested types.
		String[] pageComponents = pagePath.split("/");
		StringBuilder buff = new StringBuilder(type.getName().toUpperCase());
		for (int c = 1; c < pageComponents.length; c++) {
			String pageComponent = pageComponents[c];
			buff.append('/');
			Type found = null;
			for (Type nestedType : type.getNestedTypes()) {
				if (nestedType.getSynonyms().get().stream().anyMatch(pageComponent::equalsIgnoreCase)) {
					found = nestedType;
					break;
				}
			}
			// An unmatched word is kept as written and the current type stays unchanged for the
			// following word.
			buff.append(found != null ? found.getName().toUpperCase() : pageComponent);
			if (found != null) {
				type = found;
			}
		}
		return buff.toString();
	}

	private Supplier<String> getHelpSupplier(IHelp iHelp, ScriptRunnerContext ctx, String pagePath) {
		// Help is fetched only when get() is called; an empty Optional becomes null so callers can
		// fall through to the next lookup.
		return ()-> {
			java.util.Optional<String> stringOpt = iHelp.getHelp(ctx,pagePath);
			return stringOpt.isPresent() ? stringOpt.get() : null;
		};
	}
	
	private String printColumns(Collection<? extends CharSequence> items, ScriptRunnerContext ctx, Collection<String> sqlplusTags) {
		StringBuilder s = new StringBuilder();
		if (items==null || items.isEmpty()) return "";
		// Adjust to screen size
		int width = 82; // minimum width
		// The width is at least 82 and grows to the console width only for command-line sessions
		// whose console is wider.
		if (ctx.isCommandLine() && ctx.getSQLPlusConsoleReader() != null && ctx.getSQLPlusConsoleReader().getWidth()>width){
			width = ctx.getSQLPlusConsoleReader().getWidth();
		}
		int maxWidth = 0;
		for (CharSequence item: items) {
			maxWidth = Math.max(maxWidth, item.length());
		}
		// add min 3 implicitly for the space
		maxWidth+=3;
		StringBuilder buff = new StringBuilder();
		// Every column is maxWidth wide; a longest name of 17 gives 20, and 82/20 gives 4 columns
		// per row.
		int cols = width/maxWidth;
        int col = 0;
        for (CharSequence item : items) {
        	String name = item.toString();
        	if (sqlplusTags.contains(name)) {
        		name = highlightBold(name);
        	}
        	if (col < cols) {
        	    buff.append(name);
        	    // Padding uses the plain item length, so text added by highlightBold does not
        	    // shrink the padding.
        	    for (int i=0; i<(maxWidth-(item.length()));i++) {
        		    buff.append(' ');
        	    }
        	    col++;
        	} else {
        	    // A full row is flushed only when the next item arrives, so the last row is
        	    // emitted after the loop. If one name is wider than the screen, cols is 0, an
        	    // empty first line is written and each name gets its own line.
        	    s.append(buff.toString()).append(linesep);
        	    buff.setLength(0);
        	    col = 0;
        	    buff.append(name);
                for (int i=0; i<(maxWidth-(item.length()));i++) {
                	buff.append(' ');
                }
                col++;
        	}
        }
        if (buff.length()>0) {
        	s.append(buff.toString());
        }
        return s.toString();
	}
	
	private String buildSetHelp(Supplier<String> setHeaderSupplier, SortedMap<String,Supplier<String>>  setHelps) {
		StringBuilder retBuff = new StringBuilder();
		retBuff.append(setHeaderSupplier.get());
		for (String mytag: setHelps.keySet()) {
			// Only names are listed here and no sub-topic supplier is called; "SETECHO" is
			// appended as " ECHO" and "SET_X" as "  X".
			String name =  mytag.replace("_", " ");
			if (name.startsWith("SET")) {
				retBuff.append(" ").append(name.substring(3)).append(linesep);
			}
		}
		return retBuff.toString();
	}
	
	private String buildShowHelp(Supplier<String> showHeaderSupplier, SortedMap<String,Supplier<String>>  showHelps) {
		StringBuilder retBuff = new StringBuilder();
		retBuff.append(showHeaderSupplier.get());
		for (String mytag: showHelps.keySet()) {
			// Unlike SET, each SHOW sub-topic's full help is fetched and indented five spaces.
			String tagHelp = showHelps.get(mytag).get();
			retBuff.append("     ").append(tagHelp).append(linesep);
		}
		return retBuff.toString();
	}
	
	private String buildHelpHelp(ScriptRunnerContext ctx, String requestedTag, SortedMap<String,Supplier<String>>  commandHelps, Collection<String> sqlplusTags){
		String retVal = "";
		// The not-found message is added only when something was requested; the bare index omits
		// it.
		if(requestedTag!=null && requestedTag.length()>0){
			retVal = retVal + MessageFormat.format(Messages.getString("Help.ObjectNotFound"), requestedTag);
		}
		retVal = retVal + Messages.getString("LIST_OF_HELP_TOPICS");
		StringBuilder buff = new StringBuilder();
	     // check if there are  sqlplus.classic.mode property
	    if(ctx.getProperty("sqlplus.classic.mode")!=null && Boolean.parseBoolean(ctx.getProperty("sqlplus.classic.mode").toString())){
	    	int cols = 120;
	    	int maxlen=0;
	    	for(String item:commandHelps.keySet()){
	    		if(item.length()>maxlen)
	    			maxlen=item.length();
	    	}
	    	// Column width is the longest key plus one; a longest key of 19 gives 120/20 = 6
	    	// columns.
	    	int noscols = 120/(maxlen+1);
	    	String output="";
	    	String line = ""; 
	    	int col=0;
	    	for(String item:commandHelps.keySet()){
	    		if(col>=noscols){
	    			output=output+line+System.getProperty("line.separator");
					line="";
					col=0;
	    		}
				// A char array of the pad length is filled with NUL characters, which are then
				// replaced by spaces to build the padding.
				String pad = new String(new char[maxlen+1-item.length()]).replace('\0',' '); 
				line=line+item+pad;
				col++;
	    	}
			if(line.length()>0)
				output=output+line+System.getProperty("line.separator");
			retVal = retVal + output;
	    }else{
		    // sqlcl mode
	    	retVal = retVal + printColumns(commandHelps.keySet(), ctx, sqlplusTags);
	    	if(ctx.isCommandLine())
				retVal = retVal + "";
		}
		return retVal;
	}
	
	private String buildHelpMessageHelp(String tag){
		String help = HelpMessages.getString(tag);
		// A missing entry or text wrapped in "!" on both ends counts as no help, so the caller
		// sees null.
		if (wasError(help)) help = null;
		return help;
	}
	
	private boolean wasError(String retval) {
        return (retval==null || (retval.startsWith("!") && retval.endsWith("!")));
    }
}
