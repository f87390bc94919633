package oracle.dbtools.raptor.sqltrace.parser;

/**
 * One bind of a cursor's BINDS section: the " Bind#N" line starts it, and the lines after it
 * (oacdty=..., value=...) are handed to process until the next bind or EXEC.
 */
public class Bind {
	private int _bindNum;
	private String _value;

	public Bind(String line) {
		String num = line.substring(line.indexOf('#') + 1).trim();
		_bindNum = Integer.parseInt(num);
	}

	/**
	 * Keeps the text after "value=" of the bind's value line; the other detail lines are ignored.
	 */
	public void process(String line) {
		String trimmed = line.trim();
		if (trimmed.startsWith("value=")) {
			_value = trimmed.substring("value=".length());
		}
	}

	public int getBindNum() {
		return _bindNum;
	}

	public String getValue() {
		return _value;
	}
}
