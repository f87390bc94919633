package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The XML form of a tuning task's report (DBMS_SQLTUNE's XML report), read into a document.
 */
public class SQLTuningXmlReport {
	private final String m_xml;
	private Document m_document;

	public SQLTuningXmlReport(String xml) {
		m_xml = xml;
	}

	/** Reads the report's XML; a report that does not parse leaves no document. */
	public void unmarshallXML() {
		try {
			m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(m_xml)));
		} catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
		}
	}
}
