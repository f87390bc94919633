/*
 * Handles SET BLOCKTERMINATOR with exactly three whitespace tokens. ON or OFF is stored as given.
 * Any other value must be one non-alphanumeric character, optionally quoted, and is stored with
 * the quotes removed under "BLOCKTERMINATOR". Before storing, showModeForBlockTerminator formats
 * the old and new values as a quoted character with its hex code for show mode.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetBlockTerminator extends AForAllStmtsCommand {

	/**
	 * Matches one leading and one trailing single or double quote, so '#' in quotes becomes just
	 * #.
	 */
	private String replaceMe = "^\"|^\'|\"$|\'$";
	private String withblank = "";
	private static final SQLCommand.StmtSubType m_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_BLO;
	
	public SetBlockTerminator() {
		super(m_cmdStmtSubType);
	}

	@Override
	protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx,ISQLCommand cmd) {
		String token = null;
		if(cmd.getProperty("prop_file_string")!=null){
			String sql = cmd.getSql();
			String[] tokens = sql.split("\\s+"); //$NON-NLS-1$
			if(tokens.length != 3) {
				ctx.write(Messages.getString("SetBlockTerminator.1"));
			} else {
					token = tokens[2];
					if(token.toLowerCase().equals("on") || token.toLowerCase().equals("off")) {
						showModeForBlockTerminator(ctx, cmd, token);
						ctx.putProperty("BLOCKTERMINATOR", token); //$NON-NLS-1$
					} else { 
						// isAlphaChar is true when every character left after quote removal is a
						// letter, digit or space. That includes an empty string, so both "a" and
						// "''" give the alphanumeric error.
						if(isAlphaChar(token)) {
							ctx.write(Messages.getString("SetBlockTerminator.5"));
						} else {
							// Anything longer than one character after stripping is rejected, for
							// example "##".
							if (token.replaceAll(replaceMe, withblank).length() > 1) {
								ctx.write(MessageFormat.format(Messages.getString("SetBlockTerminator.6"),token));
								
							} else {
								showModeForBlockTerminator(ctx, cmd, token);
								ctx.putProperty("BLOCKTERMINATOR", token.replaceAll(replaceMe, withblank)); //$NON-NLS-1$
							}
						}
					}
				}
			}
		// Returns true in every case, including after an error message or when no value property
		// is set.
		return true;
	}
	
	private boolean isAlphaChar(String seq) {
		seq = seq.replaceAll(replaceMe, withblank);
		int len = seq.length();
		for (int i = 0; i < len; i++) { 
			final char c = seq.charAt(i);
			if((('0' <= c && c <= '9') || ('a' <= c && c <= 'z') || 
				('A' <= c && c <= 'Z') || c == ' ') == false) {
				return false;
			} 		
		}
		return true;
	}
	
	private void showModeForBlockTerminator(ScriptRunnerContext ctx,
			ISQLCommand cmd, String termin) {
		// Old Value
		String btermin = null;
		// 46 is the code of '.', giving the text "." (hex 2e), which is used when no terminator is
		// stored yet or the stored one is ON.
		String defaultTerm = "\".\" (hex " + String.format("%02x", 46) + ")";
		if (ctx.getProperty("BLOCKTERMINATOR") != null) {
			btermin = ctx.getProperty("BLOCKTERMINATOR").toString();
			if(btermin.equalsIgnoreCase("on")){
				btermin = "\".\" (hex " + String.format("%02x", 46) + ")";
			}else if(btermin.equalsIgnoreCase("off")){
				btermin = "OFF";
			}else{
				char[] charary = btermin.toCharArray();
				btermin = "\"" + btermin + "\" (hex "
					+ String.format("%02x", (int) charary[0]) + ")";
			}
		} else {
			btermin = defaultTerm;
		}

		setProperties(cmd, ctx, btermin, "blockterminator", "BLOCKTERMINATOR"); //$NON-NLS-1$
		if(termin.equalsIgnoreCase("on")){
			termin = defaultTerm;
		}else if(termin.equalsIgnoreCase("off")){
			termin = "OFF";
		}else{
			char[] charary = termin.replaceAll(replaceMe, withblank).toCharArray();
			// The shown text keeps the token's own quotes, but the hex comes from the first
			// stripped character, so '#' shows as "'#'" (hex 23).
			termin = "\"" + termin + "\" (hex "
				+ String.format("%02x", (int) charary[0]) + ")";
		}
		writeShowMode(cmd, ctx, termin);
	}
}
