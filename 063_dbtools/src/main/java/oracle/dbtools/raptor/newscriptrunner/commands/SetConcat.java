package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Handles SET CONCAT: a bare char or ON sets the substitution terminator (ON means '.'), OFF
 * clears it to null.
 */
public class SetConcat extends AForAllStmtsCommand {

	private static final String CONCAT = "set con"; //$NON-NLS-1$
	private static final String CONCAT_ON = "on"; //$NON-NLS-1$
	private static final String CONCAT_OFF = "off"; //$NON-NLS-1$
	private static final String aliases[] = { "concat", "conca", "conc", "con" };
	private static final SQLCommand.StmtSubType m_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_CONCAT;

	public SetConcat() {
		super(m_cmdStmtSubType);
	}

	@Override
	public boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

		boolean ret = false;
		// Lower-cased and trimmed, so option words match in any case and a trailing semicolon is
		// dropped next.
		String sql = cmd.getSql().trim().toLowerCase();
		if (sql.endsWith(";")) {
			sql = sql.substring(0, sql.length() - 1);
		}
		//prefix to watch for
		if ((sql.startsWith("set con ") || sql.startsWith("set conc ") || sql.startsWith("set conca ") || sql
				.startsWith("set concat ") || sql.equals("set con") || sql.equals("set conc")
				|| sql.equals("set conca") || sql.equals("set concat"))
				&& !sql.substring(sql.lastIndexOf(" ")).trim().equals(CONCAT_OFF)) {
			ret = true;

			String toggle = sql.substring(sql.lastIndexOf(" ")).trim();
			Character escapeChar;
			// if we write set concat then escape character is turned on. Also
			// if set concat toggles on or off then re-evaluate
			if (sql.replaceFirst("set con[^\\s]*", "").trim().equals("")) {
				ctx.write(Messages.getString("NO_ESCAPE_VAL"));
				return ret;
			}
			if (!toggle.equals(CONCAT_ON)) {
				String checkValue = validString(toggle, ctx);
				if (checkValue == null)
					return ret;
				escapeChar = new Character(checkValue.charAt(0));
			} else
				escapeChar = new Character('.');
			// Must run before setSubstitutionTerminateChar, since it reads the old terminator to
			// report the before value.
			showModeForConcat(ctx, cmd, CONCAT_ON, escapeChar);
			ctx.setSubstitutionTerminateChar(escapeChar);
		} else {
			// Reached for "off" but also for other "set con..." forms with a value not separated by
			// a space; those also clear the terminator.
			if (sql.startsWith("set con")) {// handle concat off here
				ret = true;
				showModeForConcat(ctx, cmd, CONCAT_OFF, null);
				ctx.setSubstitutionTerminateChar(null);
			}
		}
		return ret;
	}

	/**
	 * Validate the concat/escape string
	 * 
	 * @param toTestIn
	 *            - string to test
	 * @param ctx
	 *            - the Script Runner Contect
	 * @return (String) The valid string, otherwise null
	 */
	public String validString(String toTestIn, ScriptRunnerContext ctx) {

		String toTest = toTestIn;
		// if *nothing* is entered give an error
		if (toTest == null || toTest.equals(""))
		{ ctx.write(Messages.getString("NO_ESCAPE_VAL"));
		  return null;
		} // quote character string
		else if (toTest.equals("\"\"\"\"") || toTest.equals("'\"'"))
		  return "\""; // 2 quotation strings
		else // 2 single quotation marks strings
		if (toTest.equals("''''") || toTest.equals("\"'\"")) {
			return "'";
		} else { // if you can't handle it as a special escape character to
					// single
					// character in quotation marks
			toTest = removeQuotesString(toTest);

			// must be a single character including quotation marks
			if (toTest.length() > 1) {
				ctx.write(MessageFormat.format(Messages.getString("ONE_CHARACTER"), toTest));
				return null;
			} else
			// must be a single character not including quotation marks
			if (toTest.equals("") || toTest.equals("\"") || toTest.equals("'")) {
				ctx.write(Messages.getString("INVALID_ESCAPE"));
				return null;
			}

			else { // check character is valid
					// must not be alphanumeric or white space,
					// but an underscore is allowed
				if (toTest.matches("^\\s") || (toTest.matches("^\\w") && !toTest.startsWith("_")) || toTest.matches("^\\d")) {
					ctx.write(Messages.getString("NOT_ALHA_OR_WHITE"));
					return null;
				} else {
					return toTest.substring(0, 1);
				}
			}
		}
	}

	/**
	 * remove the quotation marks
	 * 
	 * @param toBeStripped
	 *            - text to be stripped of quotation marks
	 * @return the stripped text
	 */
	public String removeQuotesString(String toBeStripped) {

		// The length check keeps a lone "'" from being cut to an empty substring by both ends
		// matching the same character.
		if (toBeStripped.startsWith("'") && toBeStripped.endsWith("'") && toBeStripped.length() >= 2) {
			return toBeStripped.substring(1, toBeStripped.length() - 1);
		}
		if (toBeStripped.startsWith("\"") && toBeStripped.endsWith("\"") && toBeStripped.length() >= 2) {
			return toBeStripped.substring(1, toBeStripped.length() - 1);
		}
		return toBeStripped;
	}

	/**
	 * 
	 * Print out the current mode
	 * 
	 * @param ctx
	 *            Script Runner Context
	 * @param cmd
	 *            SQLCommand
	 */
	private void showModeForConcat(ScriptRunnerContext ctx, ISQLCommand cmd, String onoff, Character newConcatchar) {
		String btermin = null;
		String termin = null;
			if (ctx.getSubstitutionTerminateChar() != null) {
				btermin = "\"" + ctx.getSubstitutionTerminateChar() + "\"" + " (hex "
						+ String.format("%02x", (int) ctx.getSubstitutionTerminateChar()) + ")";
			} else
				btermin = "OFF";
	
			setProperties(cmd, ctx, btermin, "concat", "concat");
	
	
		if (newConcatchar != null) {
			if (onoff.equalsIgnoreCase(CONCAT_ON)) {
				termin = "\"" + newConcatchar + "\"" + " (hex " + String.format("%02x", (int) newConcatchar) + ")";
			} else if (onoff.equalsIgnoreCase(CONCAT_OFF))
				termin = "OFF";
		} else {
			if (onoff.equalsIgnoreCase(CONCAT_ON)) {
				termin = "\".\" (hex " + String.format("%02x", (int) '.') + ")";
			} else if (onoff.equalsIgnoreCase(CONCAT_OFF))
				termin = "OFF";
		}

		writeShowMode(cmd,ctx, termin);
	}

}
