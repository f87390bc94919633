package oracle.dbtools.rest.resource.modules.xml;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Reads an element's text without the white space that surrounds it (the indent of the module
 * file), and writes it as it is.
 */
class XMLElementWhitespaceTrimmer extends XmlAdapter<String, String> {
	@Override
	public String unmarshal(final String text) {
		return text == null ? null : text.trim();
	}

	@Override
	public String marshal(final String text) {
		return text;
	}
}
