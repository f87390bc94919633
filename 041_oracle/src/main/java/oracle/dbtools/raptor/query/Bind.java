/*
 * Carries one SQL bind variable for serialization. It adds a value, an optional bracket string and
 * the source offsets of the variable to the shared parameter fields. Parser fills the offsets, and
 * toXML writes the whole parameter as a bind element.
 */
package oracle.dbtools.raptor.query;

import java.io.Serializable;

public class Bind extends QueryParameter implements Serializable {

    private static final long serialVersionUID = 1L;
	private String _value;
	private String _withBracket = null;
	/**
	 * Both offsets stay -1 until set; Parser sets begin to the offset of the colon and end to the
	 * end of the name token.
	 */
	private int _begin = -1;
	private int _end = -1;

	public Bind() {

	}

	public Bind(String name, String type, String bracket, String prompt, String value, String tooltip) {
		setBracket(bracket);
		init(name, type, prompt, value, tooltip);
	}

	public Bind(String name, String type, String prompt, String value, String tooltip) {
		setBracket(null);
		init(name, type, prompt, value, tooltip);
	}

	/**
	 * Leaves the bracket alone, so calling it again on an existing bind keeps the bracket set by
	 * the constructor.
	 */
	public void init(String name, String type, String prompt, String value, String tooltip) {
		setName(name);
		setType(type);
		setPrompt(prompt);
		setTooltip(tooltip);
		_value = value;
	}

	public void setValue(String value) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}

	public void setBracket(String bracket) {
		_withBracket = bracket;
	}

	public String getBracket() {
		return _withBracket;
	}

	public void setBegin(int begin) {
		_begin = begin;
	}

	public int getBegin() {
		return _begin;
	}

	public void setEnd(int end) {
		_end = end;
	}

	public int getEnd() {
		return _end;
	}

	@Override
	public String toXML(int indent) {
		StringBuilder xmlStr = new StringBuilder();
		xmlStr.append(
				getIndent(indent) + "<bind id=\"" + getName() + "\"" + getBaseAttributes() + ">" + "\n");
		xmlStr.append(getBaseChildren(indent + 1));

		// A null value is written as the text null. Any "]]>" inside the value is split across two
		// CDATA sections, so "a]]>b" becomes "a]]]]><![CDATA[>b" and still reads back as the
		// original text.
		xmlStr.append(
				getIndent(indent + 1) + "<value><![CDATA[" + String.valueOf(_value).replace("]]>", "]]]]><![CDATA[>") + "]]></value>" + "\n");
		// Unlike the value, the bracket is written without splitting, and a null bracket appears
		// as the text null.
		xmlStr.append(getIndent(indent + 1) + "<bracket><![CDATA["+_withBracket+"]]></bracket>" + "\n");
		xmlStr.append(getIndent(indent) + "</bind>" + "\n");
		return xmlStr.toString();
	}
}
