package oracle.dbtools.parser.json;

/**
 * Conversions between JSON string literals and plain text.
 */
public class Util {
	/**
	 * Plain text to the body of a JSON string literal (escaped, without the quotes).
	 */
	public static String sugarcoatText(String text) {
		if (text == null)
			return "";
		StringBuilder ret = new StringBuilder();
		for (char c : text.toCharArray()) {
			switch (c) {
			case '"': ret.append("\\\""); break;
			case '\\': ret.append("\\\\"); break;
			case '\n': ret.append("\\n"); break;
			case '\r': ret.append("\\r"); break;
			case '\t': ret.append("\\t"); break;
			case '\b': ret.append("\\b"); break;
			case '\f': ret.append("\\f"); break;
			default:
				if (c < ' ')
					ret.append(String.format("\\u%04x", (int) c));
				else
					ret.append(c);
			}
		}
		return ret.toString();
	}

	/**
	 * A JSON string literal (quoted or not) to plain text.
	 */
	public static String cleanText(String literal) {
		String s = literal;
		if (2 <= s.length() && s.startsWith("\"") && s.endsWith("\""))
			s = s.substring(1, s.length() - 1);
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 == s.length()) {
				ret.append(c);
				continue;
			}
			char e = s.charAt(++i);
			switch (e) {
			case 'n': ret.append('\n'); break;
			case 'r': ret.append('\r'); break;
			case 't': ret.append('\t'); break;
			case 'b': ret.append('\b'); break;
			case 'f': ret.append('\f'); break;
			case 'u':
				ret.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
				break;
			default: ret.append(e);
			}
		}
		return ret.toString();
	}
}
