/*
 * Parses the text of a CREATE TABLE statement for lines containing CONSTRAINT and turns each one
 * into a PostgreSQLConstraintDetails, all during construction; the getters then return the names
 * and details in the order found. Parsing expects one constraint per line with backtick-quoted
 * identifiers. For example, "CONSTRAINT `fk1` FOREIGN KEY (`a`, `b`) REFERENCES `t` (`x`) ON
 * DELETE CASCADE" yields name fk1, columns a and b, table t, referenced column x and rule "ON
 * DELETE CASCADE".
 */
package oracle.dbtools.migration.workbench.postgresql;

import java.util.ArrayList;
import java.util.StringTokenizer;

import oracle.dbtools.migration.workbench.plugin.postgresql.PostgreSQLConstraintDetails;

public class PostgreSQLConstraintExtractor {
	private String m_createStatement;
	private ArrayList<PostgreSQLConstraintDetails> m_constraints;
	
	public PostgreSQLConstraintExtractor(String createStatement) {
		m_createStatement = createStatement;
		m_constraints = new ArrayList<PostgreSQLConstraintDetails>();
		parseCreateStatement();
	}
	
	/**
	 * Names come from m_constraints, so unnamed constraints never appear, and the order matches
	 * getConstraintDetails.
	 */
	public String[] getConstraintNames() {
		String[] ret = new String[m_constraints.size()];
		
		int i = 0;
		for (PostgreSQLConstraintDetails constraint : m_constraints) {
			ret[i++] = constraint.getName();
		}
		return ret;
	}
	
	public PostgreSQLConstraintDetails[] getConstraintDetails() {
		return m_constraints.toArray(new PostgreSQLConstraintDetails[m_constraints.size()]);
	}
	
	private void parseCreateStatement() {
		// Search for rows containing CONSTRAINT
		int startPosition = 0;
		ArrayList<String> constraints = new ArrayList<String>();
		while (true) {
			// The first pass only collects the text from each CONSTRAINT up to its line end; the
			// search resumes at that newline, so the next match starts after the collected text.
			startPosition = m_createStatement.indexOf("CONSTRAINT", startPosition);
			if (-1 == startPosition) break;
			
			int endPosition = m_createStatement.indexOf("\n", startPosition);
			String constraintText = "";
			// A CONSTRAINT with no newline after it is not collected, so each constraint line must
			// end with a line break.
			if (-1 != endPosition) {
				constraintText = m_createStatement.substring(startPosition,endPosition) ;
			}
			if (-1 != endPosition) {
				if (constraintText.endsWith(",")) {
					// Trim the comma from the line as that would mess up parsing
					constraintText = constraintText.substring(0, constraintText.length()-1);
				}		
				constraints.add(constraintText);
			}
			// No line end after the last CONSTRAINT: nothing more to scan
			if (-1 == endPosition) break;
			startPosition = endPosition;
		}
		
		int counter = 0;
		
		// Take each element in the ArrayList and parse it
		for (String s : constraints) {
			// Each collected line gets a fresh details object, but only those with a
			// backtick-quoted name reach m_constraints; the rest are parsed and then dropped.
			PostgreSQLConstraintDetails cd = new PostgreSQLConstraintDetails();	
			++counter;
			
			// Is this a well formed constraint?
			int index = s.indexOf("CONSTRAINT", 0);
			if (-1 != index) {
				int constraintOpen = s.indexOf("`", index);
				int constraintClose = s.indexOf("`", constraintOpen+1);
				if (-1 != constraintOpen && -1 != constraintClose) {
					cd.setName(s.substring(constraintOpen+1, constraintClose));
					// Only add the constraint if it has a name
					m_constraints.add(cd);
				}
				
				// The first bracket after CONSTRAINT holds the constraint's own columns; each
				// comma-separated token is trimmed and loses one leading and one trailing
				// backtick.
				int foreignKeyIndexOpen = s.indexOf("(", index);
				int foreignKeyIndexClose = s.indexOf(")", foreignKeyIndexOpen);
				if (-1 != foreignKeyIndexOpen && -1 != foreignKeyIndexClose) {
					String keys = s.substring(foreignKeyIndexOpen + 1, foreignKeyIndexClose);
					StringTokenizer st = new StringTokenizer(keys, ",");
					while(st.hasMoreTokens()) {
						String keyName = st.nextToken().trim();
						// Remove any escape characters that throw off processing
						if (keyName.startsWith("`")) {
							keyName = keyName.substring(1, keyName.length());
						}
						if (keyName.endsWith("`")) {
							keyName = keyName.substring(0, keyName.length() -1);
						}
						cd.addFKey(keyName);		
					}
					
					// References are looked for only after the local column list closes.
					int referencesIndex = s.indexOf("REFERENCES", foreignKeyIndexClose);
					if (-1 != referencesIndex) {
						int referenceTableOpenQuote = s.indexOf("`", referencesIndex);
						int referenceTableCloseQuote = s.indexOf("`", referenceTableOpenQuote + 1);
						if (-1 != referenceTableOpenQuote && -1 != referenceTableCloseQuote) {
							// The substring starts at the opening backtick itself, which the check
							// below strips.
							String referencedTableName = s.substring(referenceTableOpenQuote, referenceTableCloseQuote);
							if (referencedTableName.startsWith("`")) {
								referencedTableName = referencedTableName.substring(1, referencedTableName.length());
							}
							if (referencedTableName.endsWith("`")) {
								referencedTableName = referencedTableName.substring(0, referencedTableName.length() -1);
							}
							cd.setReferencedTableName(referencedTableName);
						}
						// When the table has no backtick quotes, referenceTableCloseQuote is -1 or a
						// backtick before REFERENCES, so the search starts from REFERENCES instead.
						int referenceKeyIndexOpen = s.indexOf("(", Math.max(referenceTableCloseQuote, referencesIndex));
						int referenceKeyIndexClose = s.indexOf(")", referenceKeyIndexOpen);
						if (-1 != referenceKeyIndexOpen && -1 != referenceKeyIndexClose) {
							String referenceKeys = s.substring(referenceKeyIndexOpen + 1, referenceKeyIndexClose);
							StringTokenizer st2 = new StringTokenizer(referenceKeys,",");
							while (st2.hasMoreTokens()) {
								String key = st2.nextToken().trim();
								if (key.startsWith("`")) {
									key = key.substring(1,key.length());
								}
								if (key.endsWith("`")) {
									key = key.substring(0,key.length()-1);
								}
								cd.addReferencedKey(key);
							}
							// The rule is everything from the first "ON" after the referenced
							// columns to the end of the line, trimmed; a line without "ON" leaves
							// the rule null.
							int onIndex = s.indexOf("ON", referenceKeyIndexClose);
							if (-1 != onIndex) {
								String rule = s.substring(onIndex, s.length()).trim();
								// The last constraint will have a , at the end - remove it
								if (rule.endsWith(",")) {
									rule = rule.substring(0, rule.length()-1);
								}
								cd.setRule(rule);
							}
						}
					}
				}
			}
		}
	}
}
