package area.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.Properties;

import javax.xml.transform.TransformerException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import oracle.dbtools.common.config.file.ConfigurationFiles;
import oracle.dbtools.common.config.file.ConfigurationFolder;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.fop.FOPUtils;

/**
 * The XSL-FO to PDF job of the PL/SQL gateway's post processor: a page's XML data and its
 * stylesheet become XSL-FO, which is rendered as a PDF.
 */
class FopTest {
	private static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
			+ " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><xsl:template match=\"/\"><fo:root><fo:layout-master-set>"
			+ "<fo:simple-page-master master-name=\"p\" page-height=\"29.7cm\" page-width=\"21cm\" margin=\"2cm\">"
			+ "<fo:region-body/></fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference=\"p\">"
			+ "<fo:flow flow-name=\"xsl-region-body\"><fo:block>Fruit report</fo:block><xsl:for-each select=\"DOCUMENT/ROW\">"
			+ "<fo:block><xsl:value-of select=\"NAME\"/>: <xsl:value-of select=\"QTY\"/></fo:block></xsl:for-each>"
			+ "</fo:flow></fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>";

	@BeforeEach
	void configure(@TempDir final Path folder) throws Exception {
		ConfigFiles.save(new Properties(), folder.resolve("ords").resolve("defaults.xml").toFile());
		ConfigurationFolder.INSTANCE.setup("ords", folder.toString());
	}

	@AfterEach
	void reset() {
		ConfigurationFiles.INSTANCE.teardown();
		ConfigurationFolder.INSTANCE.teardown();
	}

	@Test
	void xmlAndStylesheetBecomeAPdfPage() throws Exception {
		final FOPUtils fop = new FOPUtils();
		final String fo = fop.xml2fop("<DOCUMENT><ROW><NAME>Apples</NAME><QTY>12</QTY></ROW>"
				+ "<ROW><NAME>Pears</NAME><QTY>7</QTY></ROW></DOCUMENT>", XSL);
		final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		fop.fop2pdf(pdf, fo);
		final PdfReader reader = new PdfReader(pdf.toByteArray());
		assertEquals(1, reader.getNumberOfPages());
		final String text = new PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(text.contains("Fruit report") && text.contains("Apples: 12") && text.contains("Pears: 7"), text);
	}

	@Test
	void stylesheetMayNotLoadOutsideDocuments() {
		final String reaching = XSL.replace("<xsl:value-of select=\"QTY\"/>",
				"<xsl:value-of select=\"document('file:///etc/hostname')\"/>");
		assertThrows(TransformerException.class, () -> new FOPUtils().xml2fop("<DOCUMENT><ROW/></DOCUMENT>", reaching));
	}
}
