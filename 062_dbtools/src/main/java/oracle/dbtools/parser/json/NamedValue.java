package oracle.dbtools.parser.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a parsed JSON text. Member names and scalar values keep their JSON source form
 * (strings still in double quotes): a member is found with child("\"name\""), a string value is
 * unquoted with Util.cleanText. Objects and arrays have children and no atomic value.
 */
public class NamedValue {
	public String name;
	public String atomic;
	public List<NamedValue> children = new ArrayList<NamedValue>();

	public NamedValue(String name) {
		this.name = name;
	}

	public NamedValue child(String name) {
		for (NamedValue c : children)
			if (name.equals(c.name))
				return c;
		return null;
	}

	public NamedValue firstChild() {
		return children.isEmpty() ? null : children.get(0);
	}

	/**
	 * Parses one JSON value.
	 */
	public static NamedValue parse(String json) {
		int[] pos = {0};
		return value(null, json, pos);
	}

	private static NamedValue value(String name, String s, int[] pos) {
		skip(s, pos);
		NamedValue ret = new NamedValue(name);
		char c = s.charAt(pos[0]);
		if (c == '{' || c == '[') {
			char close = c == '{' ? '}' : ']';
			pos[0]++;
			skip(s, pos);
			if (s.charAt(pos[0]) == close) {
				pos[0]++;
				return ret;
			}
			while (true) {
				String member = null;
				if (c == '{') {
					skip(s, pos);
					member = string(s, pos);
					skip(s, pos);
					if (s.charAt(pos[0]++) != ':')
						throw new IllegalArgumentException("':' expected at " + (pos[0] - 1));
				}
				ret.children.add(value(member, s, pos));
				skip(s, pos);
				char d = s.charAt(pos[0]++);
				if (d == close)
					return ret;
				if (d != ',')
					throw new IllegalArgumentException("',' expected at " + (pos[0] - 1));
			}
		}
		if (c == '"') {
			ret.atomic = string(s, pos);
			return ret;
		}
		int start = pos[0];
		while (pos[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos[0])) < 0)
			pos[0]++;
		ret.atomic = s.substring(start, pos[0]);
		return ret;
	}

	private static String string(String s, int[] pos) {
		int start = pos[0];
		if (s.charAt(start) != '"')
			throw new IllegalArgumentException("string expected at " + start);
		int i = start + 1;
		while (s.charAt(i) != '"') {
			if (s.charAt(i) == '\\')
				i++;
			i++;
		}
		pos[0] = i + 1;
		return s.substring(start, i + 1);
	}

	private static void skip(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0])))
			pos[0]++;
	}

	public String toString() {
		return (name == null ? "" : name + ":") + (atomic != null ? atomic : children.toString());
	}
}
