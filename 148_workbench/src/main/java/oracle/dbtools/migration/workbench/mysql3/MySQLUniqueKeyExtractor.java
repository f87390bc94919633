package oracle.dbtools.migration.workbench.mysql3;

import java.util.ArrayList;
import java.util.StringTokenizer;

import oracle.dbtools.migration.workbench.plugin.mysql.MySQLUniqueKeyDetails;

/**
 * Parses UNIQUE KEY lines from a MySQL CREATE TABLE text; each key must end with a newline, so a
 * key on the last line with no trailing newline is not picked up.
 */
public class MySQLUniqueKeyExtractor {
	private String m_createStatement;
	private ArrayList<MySQLUniqueKeyDetails> m_constraints;
	
	public
	MySQLUniqueKeyExtractor(String createStatement) {
		m_createStatement = createStatement;
		m_constraints = new ArrayList();
		
		parseCreateStatement();
	}
	
	public String[] getConstraintNames() {
		String[] constraintNames = new String[m_constraints.size()];
		int i = 0;
		for (MySQLUniqueKeyDetails details:m_constraints) {
			constraintNames[i++] = details.getName();
		}
		return constraintNames;
	}

	public MySQLUniqueKeyDetails[] getConstraintDetails() {
		return m_constraints.toArray(new MySQLUniqueKeyDetails[m_constraints.size()]);
	}

	private void parseCreateStatement() {
		int p0 = 0, p1;
		int i = 0;
		ArrayList<String> uniqueKeyLines = new ArrayList<String>();
		
		// Populate a list of lines with UNIQUE KEY declarations
		while (true) {
			// Find the beginning of the line
			p0 = m_createStatement.indexOf("UNIQUE KEY", p0);
			if (p0 == -1) break;

			// Find the end of the line
			p1 = m_createStatement.indexOf("\n", p0);
			String primKeyLine = "";
			
			if (p1 != -1) {
				// Add the unique key line to the list
				primKeyLine = m_createStatement.substring(p0, p1);
				// Drops the separator comma, e.g. "UNIQUE KEY `u` (`a`)," becomes "UNIQUE KEY `u`
				// (`a`)".
				if (primKeyLine.endsWith(",")) {
					primKeyLine = primKeyLine.substring(0, primKeyLine.length() - 1);
				}
				uniqueKeyLines.add(primKeyLine);
			}
			if (p1 == -1) break;
			// Resuming at the newline is safe because it cannot start another "UNIQUE KEY" match.
			p0 = p1;
		}
		
		// Iterate over the "Unique Key" lines and extract the detail
		int detailIndex = 0;
		for (String uniqueKeyLine:uniqueKeyLines) {
			MySQLUniqueKeyDetails details = new MySQLUniqueKeyDetails();
			
			detailIndex++;
			
			int uniqueKeyIndex = uniqueKeyLine.indexOf("UNIQUE KEY", 0);
			if (uniqueKeyIndex != -1) {
				// Query the constraint name
				p0 = uniqueKeyLine.indexOf("`", uniqueKeyIndex);
				p1 = uniqueKeyLine.indexOf("`", p0 + 1);
				if (p0 != -1 && p1 != -1) {
					details.setName(uniqueKeyLine.substring(p0 + 1, p1));
					// Only keys with a backquoted name are kept; columns are still added to an
					// unnamed one, which is then discarded.
					m_constraints.add(details);
				}
				
				// Query the column name(s)
				p0 = uniqueKeyLine.indexOf("(", uniqueKeyIndex);
				// The column list ends at the ")" that balances the opening "(", so column prefix
				// lengths such as `a`(10) stay inside it.
				p1 = -1;
				if (p0 != -1) {
					int depth = 0;
					for (int k = p0; k < uniqueKeyLine.length(); k++) {
						char c = uniqueKeyLine.charAt(k);
						if (c == '(') {
							depth++;
						} else if (c == ')' && --depth == 0) {
							p1 = k;
							break;
						}
					}
				}
				if (p0 != -1 && p1 != -1) {
					StringTokenizer st = new StringTokenizer(uniqueKeyLine.substring(p0 + 1, p1), ",");
					while (st.hasMoreTokens()) {
						String columnName = st.nextToken().trim();
						if (columnName.endsWith(")") && columnName.lastIndexOf("(") > 0) {
							columnName = columnName.substring(0, columnName.lastIndexOf("(")).trim();
						}
						if (columnName.startsWith("`")) {
							columnName = columnName.substring(1, columnName.length());
						}
						if (columnName.endsWith("`")) {
							columnName = columnName.substring(0, columnName.length() - 1);
						}
						details.addFKey(columnName);
					}
				}

			}

		}
	}

}
