package area.lib;

import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.xml.transform.TransformerException;

import org.junit.jupiter.api.Test;

import oracle.dbtools.fop.FOPUtils;

/**
 * The XSL-FO step of the PDF jobs (the PL/SQL gateway's post processor, the XSL-FO to PDF
 * service): the stylesheet that turns the XML data into XSL-FO may read no outside documents.
 */
class FopTest {
	@Test
	void stylesheetMayNotLoadOutsideDocuments() {
		final String reaching = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:template match=\"/\"><out><xsl:value-of select=\"document('file:///etc/hostname')\"/></out>"
				+ "</xsl:template></xsl:stylesheet>";
		assertThrows(TransformerException.class, () -> new FOPUtils().xml2fop("<DOCUMENT/>", reaching));
	}
}
