/*
 * Expands substitution variable references in a command's SQL text before it runs.
 * replaceSubstitution scans the text with a two-state loop: outside a reference it copies
 * characters and handles the escape character, and after the substitution character it collects a
 * name until a terminator or end character, then asks getSubString for the value. getSubString
 * tries the SQL*Plus variables, then the context's map, then a prompt. It keeps every resolved
 * value in localMap, which resetBooleanProperty later reads to rewrite the command's file string
 * and on/off status.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.HashMap;
import java.util.Map;

public class Substitution {

	static final int DEFAULT = 0;
	static final int ACCEPTINGSUBSTITUTION = 1;

	private ScriptRunnerContext scriptRunnerContext = null;
	/**
	 * Reset at the start of each replaceSubstitution call and set by getSubString for any
	 * reference longer than the bare prefix; it decides whether verify text is recorded and
	 * properties are reset.
	 */
	boolean subStitutionMade = false;
	
	/**
	 * Any of these ends a reference name, so in "&tab," the comma closes the name "tab".
	 */
	private String endCharacters = "@\"'. =*-;,/~\n\r|%^()\t!<>+:&[]{}\\#$\u00a3";
	/**
	 * Upper-cased names mapped to the values this instance resolved; it persists across calls so
	 * resetBooleanProperty can read it.
	 */
	private Map<String, String> localMap = new HashMap<String, String>();

	public Substitution(ScriptRunnerContext scriptRunnerContext) {
		super();
		this.scriptRunnerContext = scriptRunnerContext;
	}

	public void replaceSubstitution(ISQLCommand cmd) 
			throws SubstitutionException {
		if (!scriptRunnerContext.getSubstitutionOn()
				|| !scriptRunnerContext.getScanOn()) {
			return;
		}
		if (cmd.getStmtId() == SQLCommand.StmtSubType.G_S_COMMENT_PLUS) {
			return;
		}

		String line_separator = "\n\r";
		String line = cmd.getSql();
		subStitutionMade = false;
		boolean escapeNext = false;
		StringBuffer newLine = new StringBuffer();
		StringBuffer tempSubstString = new StringBuffer();
		String subString;
		char ch;

		String startToken = new Character(scriptRunnerContext.getSubstitutionChar()).toString();

		int state = DEFAULT;

		// With escape on, the scan still runs even without a substitution character so that escape
		// characters are removed.
		if (line.indexOf(startToken) == -1 && !scriptRunnerContext.getEscape()) {
			return;
		}

		boolean acceptingSubstitution = false;
		int length = line.length();
		String lineNoWhiteSpace = line.trim();
		
		// dont process block comments - start with /* end with */
		if (lineNoWhiteSpace.startsWith("/*") && lineNoWhiteSpace.endsWith("*/") )
			return;
		// dont process single line comments starting with --
		if (lineNoWhiteSpace.startsWith("--")) {
			return;
		}
			
		for (int i = 0; i < length; ++i) {
			ch = line.charAt(i);
			switch (state) {
			case DEFAULT:
				// An escaped prefix is copied literally; with escape character '\', the text "\&x"
				// becomes "&x".
				if (ch == scriptRunnerContext.getSubstitutionChar() && !escapeNext) {
					state = ACCEPTINGSUBSTITUTION;
					acceptingSubstitution = true;
					tempSubstString = new StringBuffer();
					tempSubstString.append(ch);
					continue;
				}

				if (scriptRunnerContext.getEscape() && ch == scriptRunnerContext.getEscapeChar() && !escapeNext) {
					escapeNext = true;
					continue;
				}

				if (escapeNext) {
					escapeNext = false;
				}
				newLine.append(ch);
				continue;
			case ACCEPTINGSUBSTITUTION:
				// leading whitespace after the substitution character ends here
				if (acceptingSubstitution == true
						&& (!Character.isWhitespace(ch))) {
					acceptingSubstitution = false;
				}

				// The terminator is consumed and not copied, so with '.' as terminator "&t.x"
				// yields the value of t followed by "x".
				if (scriptRunnerContext.getSubstitutionTerminateChar() != null
						&& ch == scriptRunnerContext.getSubstitutionTerminateChar().charValue()) {
					if (tempSubstString.toString().trim().equals("")) {
						// no substitution type.
						throw new SubstitutionException(
								ScriptRunnerContext.lineErr(
										ScriptRunnerDbArb
												.getString("LINE_COMMAND_ERR"),
										ScriptRunnerDbArb
												.getString("LINE_FILE_COMMAND_ERR"),
										new Integer(cmd.getStartLine() + 1),
										cmd.getSQLOrig(),
										ScriptRunnerDbArb
												.getString("INVALID_SUBSTITUTION"),
										scriptRunnerContext));
					}

					subString = getSubString(tempSubstString.toString());
					// A null value means the prompt was cancelled, so the run is marked exited and
					// the command aborts.
					if (subString == null) {
						scriptRunnerContext.setExited(true);
						throw new SubstitutionException("\n" + ScriptRunnerDbArb.get("SUBSTITUTION_CANCELLED"));
					}
					
					newLine.append(subString);
					state = DEFAULT;

				} else if (endCharacters.indexOf(ch) != -1
						&& (!acceptingSubstitution ||
				!Character.isWhitespace(ch)) &&
				!(ch == scriptRunnerContext.getSubstitutionChar() && tempSubstString.toString().equals(startToken))) {
					
					// Covers "&& x": a space after a doubled prefix is kept in the name buffer,
					// and trimming later drops it.
					if (Character.isWhitespace(ch) && 
					tempSubstString.toString().endsWith(startToken)) {
						// whitespace directly after the substitution character is dropped
					} else {
						// The ending character is not consumed; stepping i back makes the DEFAULT
						// state copy it, so "&tab," gives the value followed by ",".
						subString = getSubString(tempSubstString.toString());
						if (subString == null) {
							scriptRunnerContext.setExited(true);
							throw new SubstitutionException("\n" + ScriptRunnerDbArb.get("SUBSTITUTION_CANCELLED"));
						}
						newLine.append(subString);
						// Backup character.
						i--;
						state = DEFAULT;
					}
				} else {
					tempSubstString.append(ch);
				}
				continue;
			}
		}
		// Text that ends inside a reference, such as "select &col", is resolved here after the
		// loop.
		if (state == ACCEPTINGSUBSTITUTION) {
			if (tempSubstString.toString().trim().equals("")) {
				// no substitution type.
				throw new SubstitutionException(ScriptRunnerContext.lineErr(
			    ScriptRunnerDbArb.getString("LINE_COMMAND_ERR"),
				"LINE_FILE_COMMAND_ERR",
					new Integer(cmd.getStartLine() + 1),
					cmd.getSQLOrig(), ScriptRunnerDbArb
							.getString("INVALID_SUBSTITUTION"),
					scriptRunnerContext));
			}

			subString = getSubString(tempSubstString.toString());
			if (subString == null) {
				scriptRunnerContext.setExited(true);
				throw new SubstitutionException("\n" + ScriptRunnerDbArb.get("SUBSTITUTION_CANCELLED"));
			}
			newLine.append(subString);
		}
		String newSql = newLine.toString();
		// as in 063's newer copy: VERIFY lists a SQL statement or PL/SQL block, no SQL*Plus command (PROMPT, SPOOL, ...)
		if (subStitutionMade && scriptRunnerContext.isVerifyOn() && !cmd.getStmtType().equals(SQLCommand.StmtType.G_C_SQLPLUS)) {
			// cmd.getSql() still returns the unexpanded text here, because setSql runs only
			// afterwards.
			cmd.setProperty("prop_printed_string", ScriptRunnerDbArb
					.getString("SUBSTITUTIONOLD")
					+ cmd.getSql() + "\n"
					+ ScriptRunnerDbArb
					.getString("SUBSTITUTIONNEW")
					+ newSql + "\n");
		}
		
		if (subStitutionMade) {
			resetBooleanProperty(cmd);
		}
		
		cmd.setSql(newSql);
	}

	/**
	 * A bare "&" or "&&" is returned unchanged and does not count as a substitution. Names are
	 * upper-cased for lookup but keep their case in the prompt, and one or two prefix characters
	 * are stripped before lookup.
	 */
	private String getSubString(String orig) {
		String tempSubstString = orig.trim().toUpperCase();
		String tempSubstStringCase = orig.trim();
		boolean doubleAmpersand = false;
		String ref = Character.toString(scriptRunnerContext.getSubstitutionChar());
		if (tempSubstString.equals(ref+ref) || tempSubstString.equals(ref)) {
			return orig;
		} else {
			subStitutionMade = true;

			if (tempSubstString.startsWith(ref+ref)) {
					doubleAmpersand = true;
					tempSubstString = tempSubstString.substring(2).trim();
					tempSubstStringCase = tempSubstStringCase.substring(2).trim();
			} else if (tempSubstString.startsWith(ref)) {
									tempSubstString = tempSubstString.substring(1).trim();
									tempSubstStringCase = tempSubstStringCase.substring(1).trim();
				}
			Map subMap = scriptRunnerContext.getMap();
			String substitution = null;
			try {
				// valueOf throws IllegalArgumentException for any name that is not a SQL*Plus
				// variable, and that exception sends the lookup to the context map.
				ScriptRunnerContext.SqlplusVariable sqlVar = ScriptRunnerContext.SqlplusVariable.valueOf(tempSubstString); 
				substitution = scriptRunnerContext.doPromptReplaceSqlplusVar(sqlVar.toString(),sqlVar);
			} catch (IllegalArgumentException ex) {
				substitution = (String) subMap.get(tempSubstString);
			}

			if (substitution == null) {
				substitution = scriptRunnerContext.getSubstitutionFieldProvider().getPromptedField(scriptRunnerContext,
							ScriptRunnerDbArb.format("SUBST_PROMPT", tempSubstStringCase), false);
				// Only a doubled-prefix reference stores its prompted value in the context map, so
				// later references find it there without prompting.
				if (doubleAmpersand == true && substitution != null) {
					subMap.put(tempSubstString, substitution);
					}
			}
			if (substitution != null) {
				localMap.put(tempSubstString, substitution);
			}
			return substitution;
		}
	}

	public class SubstitutionException extends Exception {
		SubstitutionException(String s) {
			super(s);
		}
	}

	/**
	 * If the file string starts with the substitution character, the name up to the first end
	 * character is looked up in localMap. For example, "&flag" with FLAG=ON sets the status to
	 * true and the file string to "ON".
	 */
	private void resetBooleanProperty(ISQLCommand cmd) {
		boolean found = false;
		String fileStr = (String) cmd.getProperty("prop_file_string");
		if (fileStr != null && fileStr.length() > 1 && (fileStr.charAt(0) == scriptRunnerContext.getSubstitutionChar() ||
				Character.toString(fileStr.charAt(0)).toLowerCase().equals(Character.toString(scriptRunnerContext.getSubstitutionChar())) ||
		    Character.toString(fileStr.charAt(0)).toUpperCase().equals(Character.toString(scriptRunnerContext.getSubstitutionChar())))) {
			String tempStr = fileStr.substring(1).trim().toUpperCase();
			int tempStrLen = 0;
			while (tempStrLen < tempStr.length() && !endCharacters.contains(Character.toString(tempStr.charAt(tempStrLen)))) tempStrLen++;
			// An empty name, as in "& x", skips the lookup, and the check below then leaves the
			// properties alone.
			if (tempStrLen != 0) {
				tempStr = localMap.get(tempStr.substring(0,tempStrLen));
			}
 			if (tempStr != null && tempStrLen != 0) {
 				String lower = tempStr.toLowerCase();
 				// Values other than on or off leave the status unchanged but still replace the
 				// file string.
 				if (lower.equals("off")) {
 					cmd.setProperty("prop_status_boolean", new Boolean(false));
 				} else if (lower.equals("on")) {
 				   cmd.setProperty("prop_status_boolean", new Boolean(true));
 				}	
 				cmd.setProperty("prop_file_string", tempStr);
			}
		}
	}
}
