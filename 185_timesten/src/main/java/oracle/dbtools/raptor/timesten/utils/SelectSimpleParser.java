package oracle.dbtools.raptor.timesten.utils;

/**
 * Finds the first SELECT keyword of a statement, outside its literals, quoted names and comments.
 */
public class SelectSimpleParser {

	/** The statement with the text put after its first SELECT keyword; unchanged when it has none. */
	public static String appendToFirst(String sql, String text) {
		int n = sql.length();
		for (int i = 0; i < n; i++) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int end = sql.indexOf(c, i + 1);
				if (end < 0) {
					break;
				}
				i = end;
			} else if (sql.startsWith("--", i)) {
				int end = sql.indexOf('\n', i);
				if (end < 0) {
					break;
				}
				i = end;
			} else if (sql.startsWith("/*", i)) {
				int end = sql.indexOf("*/", i + 2);
				if (end < 0) {
					break;
				}
				i = end + 1;
			} else if (sql.regionMatches(true, i, "select", 0, 6)
					&& (i == 0 || !Character.isJavaIdentifierPart(sql.charAt(i - 1)))
					&& (i + 6 == n || !Character.isJavaIdentifierPart(sql.charAt(i + 6)))) {
				return sql.substring(0, i + 6) + " " + text + sql.substring(i + 6);
			}
		}
		return sql;
	}
}
