/*
 * Handles the set sqlp command by taking the prompt text, resolving numeric character references
 * in it, and storing it in the script context. The text comes from whatever follows "set sqlp" in
 * the modified SQL, or from the "prop_file_string" property when the modified and original SQL are
 * equal. The prompt is stored raw with setPrompt and, after ANSI rendering, with setBasePrompt.
 * Blank text or a malformed reference leaves both unchanged, and every path returns true.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.AForAllStmtsCommand;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.util.Logger;

import org.jline.jansi.AnsiRenderer;

@Restricted(level=Restricted.Level.NONE)
public class SetSQLPrompt extends AForAllStmtsCommand {
	
	private static final SQLCommand.StmtSubType m_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_SQLPROMPT;
  	public SetSQLPrompt(){
  		super(m_cmdStmtSubType);
  	}

	@Override
	protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx,	ISQLCommand cmd) {
		String newName="";
        // Whitespace runs are collapsed to single spaces so that diff can cut at the first space
        // after the keyword.
        if (!(cmd.getSQLOrig().equals(cmd.getModifiedSQL()))) {
        	newName=diff(cmd.getModifiedSQL().trim().replaceAll("\\s+", " "),getBase());
        } else {
        	newName=(String) cmd.getProperty("prop_file_string");
        }
        // Null or blank text returns early, so an empty command cannot clear the prompt.
        if (newName!= null && !newName.trim().equals("")) {
        	newName=resolveEntities(newName);
        	// A null result means resolveEntities found a bad reference; the prompt is then left
        	// as it was.
        	if (newName!= null) {
				ctx.setPrompt(newName);
				String store="";
				try {
					// Any exception from rendering the ANSI markup makes the base prompt fall back
					// to the unrendered text.
					store=AnsiRenderer.render(ctx.getPrompt());
				} catch (Exception e) {
					Logger.finest(this.getClass(), "AnsiRenderer.render(ctx.getPrompt())"+e.getLocalizedMessage(),e);
					store=ctx.getPrompt();
				}
				ctx.setBasePrompt(store);
			}
		}
		return true;
	}

	/**
	 * Replaces numeric character references such as "&#65;" or "&#x41;" with their characters.
	 * Returns null on the first reference whose number does not parse or that has no closing ';'.
	 */
	private String resolveEntities(String newPrompt){
		StringBuilder buff = new StringBuilder();
		int eFrom = 0;
		int eBegin = newPrompt.indexOf("&#", eFrom);
		while(eBegin >= 0){
			// Example: for "a&#x41;b", eBegin=1, nBegin=3 and eEnd=6, so numRep is "x41", which
			// parses to 0x41 and gives "aAb".
			int nBegin = eBegin+2;
			int eEnd = newPrompt.indexOf(";", nBegin);
			if(eEnd >= 0){
				String numRep = newPrompt.substring(nBegin, eEnd);
				try {
					int codePoint;
					// A leading x or X selects hex. An empty reference such as "&#;" fails
					// parseInt, and NumberFormatException is an IllegalArgumentException, so it is
					// caught below, as are invalid code points from toChars.
					if((numRep.length() > 0) && (Character.toLowerCase(numRep.charAt(0)) == 'x')){
						codePoint = Integer.parseInt(numRep.substring(1), 16);
					} else {
						codePoint = Integer.parseInt(numRep);
					}
					buff.append(newPrompt.substring(eFrom, eBegin));
					buff.append(new String(Character.toChars(codePoint)));
					eFrom = eEnd+1;
					eBegin = newPrompt.indexOf("&#", eFrom);
				} catch ( IllegalArgumentException ex){
					System.out.println("invalid entity: "+ newPrompt.substring(eBegin, eEnd)); //TODO: localize me
					return null;
				}
			} else {
				System.out.println("incomplete entity at: "+newPrompt.substring(eBegin)); //TODO: localize me
				return null;
			}
		}
		// Copies the text after the last resolved reference, or the whole string when there was
		// none.
		buff.append(newPrompt.substring(eFrom));
		return buff.toString();
	}

	private String getBase(){
		return "set sqlp";
	}

	private static SQLCommand.StmtSubType getType(){
		return SQLCommand.StmtSubType.G_S_SET_SQLPROMPT;
	}

    /**
     * Finds base case-insensitively and returns what follows the first space after it, or "" when
     * base or the space is absent. Example: "SET SQLPROMPT my>" matches at 0; the rest "ROMPT my>"
     * has a space at 5, so the result is substring(14), "my>".
     */
    private String diff(String text, String base) {
        int index = -1;
        if (text != null && base != null) {
            index = text.toLowerCase().indexOf(base.toLowerCase());
        }
        if (index > -1) {
        	int spaceIndex=text.substring(index+base.length()).indexOf(' ');
            if (spaceIndex > -1) {
                return text.substring(index+base.length()+spaceIndex+1);
            }
        }
        return "";
    }

}
