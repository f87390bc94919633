/*
 * Builds, as in-memory StringBuffers, the two HTML pages around a generated report: an index page
 * that splits the window into a TOC frame and a details frame, and the TOC page itself. TOC
 * entries come from a caller-supplied bookmark list or, when that list is empty, from the text of
 * every element with a given tag name in the raw XML report. Each entry links to an anchor in the
 * report and opens in the details frame, and an embedded script filters the entries as the user
 * types.
 */
package oracle.dbtools.crest.swingui.wizards.reports;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.string.ToStringComparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is used to manage and generate reports' TOC and Index pages
 */
public class ReportsHTMLTOC {
	private static final Logger LOGGER = new Logger(ReportsHTMLTOC.class);

	/**
	 * Wraps the two pages in a 20%/80% frameset; the TOC links target the frame named "details",
	 * so that name must match the one createHTMLTOCPage writes.
	 */
	public static StringBuffer createHTMLIndexPage(String TOCFileName,
			String reportFileName) {
		StringBuffer buffer = new StringBuffer();
		// HTML page header
		buffer.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		buffer.append("\n");
		buffer.append("<head>");
		buffer.append("\n");
		buffer
				.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
		buffer.append("\n");
		// The title is the report name up to its first dot, so "report.html" gives "report"; with
		// no dot, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		buffer.append("<title>"
				+ reportFileName.substring(0, reportFileName.indexOf(".")) + "</title>");
		buffer.append("\n");
		buffer.append("</head>");
		buffer.append("\n");
		buffer.append("<frameset cols=\"20%,80%\">");
		buffer.append("\n");
		buffer.append("<frame name=\"toc\" src=\"" + TOCFileName + "\">");
		buffer.append("\n");
		buffer.append("<frame name=\"details\" src=\"" + reportFileName + "\"></frameset>");
		buffer.append("\n");
		buffer.append("</html>");
		return buffer;
	}

	/**
	 * Create TOC HTML based on 1. object bookmarkList or 2. report data
	 */
	public static StringBuffer createHTMLTOCPage(String reportFileName,
			File rawXMLFile, String tocTagName, List objectsBookmarksNamesList) {
		StringBuffer buffer = new StringBuffer();
		// HTML page header
		buffer.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		buffer.append("\n");
		buffer.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></head>");
		buffer.append("\n");
		// tag style and script info
		buffer.append("<style>");
		buffer.append("\n");
		buffer
				.append("div.tab div{height:21px;float:left;margin:0;}");
		buffer.append("\n");
		buffer
				.append("div.tab div a{margin:0 8px;height:21px;line-height:21px;display:block;text-decoration:none;vertical-align:middle;float:left;}");
		buffer.append("\n");
		buffer.append("</style>");
		buffer.append("\n");
		// $d_Find hides the container, shows only the child elements of the given tag whose inner
		// HTML matches the typed text as a case-insensitive regular expression, collapses the rest
		// to zero height, then shows the container again.
		buffer.append("<script>\nfunction $x(pNd){\n\tvar lThis;\n\tswitch(typeof (pNd)){\n\t\tcase 'string':lThis = document.getElementById(pNd);break;\n\t\tcase 'object':lThis = pNd;break;\n\t\tdefault:return false;break;\n\t}\n\treturn (lThis.nodeType == 1)?lThis:false;\n}\nvar gRegex=false;\nvar gHeight=0;\nfunction $d_Find(pThis,pString,pTags,pClass){\n       if(!pTags){pTags = 'DIV';}\n       pThis = $x(pThis);\n       if(pThis){\n           var d=pThis.getElementsByTagName(pTags);\n           pThis.style.display=\"none\";\n           if(!gRegex){gRegex =new RegExp(\"test\");}\n           gRegex.compile(pString,\"i\");\n           for(var i=0,len=d.length ;i<len;i++){\n               if(gRegex.test(d[i].innerHTML)){\n                   d[i].style.display=\"table-row\";\n                   d[i].style.visiblilty=\"visible\";\n                   d[i].style.height=gHeight;\n               } else{\n                   if ( gHeight==0)  gHeight=d[i].style.height;\n                   d[i].style.height='0';\n                   d[i].style.display=\"none\";\n                   d[i].style.visiblilty=\"hidden\";\n               }\n           }\n       pThis.style.display=\"block\";\n   }\n   return;\n}\n</script>");
		buffer.append("\n");
		// HTML page body
		buffer.append("<body>");
		buffer.append("\n");
		buffer.append("<table id=\"toc_table\" width=\"100%\" style=\"empty-cells:show; font-family:Tahoma; font-size:small; " +
						"text-align:left; vertical-align:top; word-wrap:break-word;\">");
		buffer.append("\n");
		buffer
				.append("<tr><td style=\"color:navy; font-family:Tahoma; font-size:small; font-style:italic; font-weight:bold;\">Content</td></tr>");
		buffer.append("\n");
		// Each keystroke filters the links inside the div with id toc_list opened below, so that
		// id must match here and there.
		buffer.append("<tr><td style=\"color:navy; font-family:Tahoma; font-size:small; font-style:italic; font-weight:bold;\"><input type=\"text\" onkeyup=\"$d_Find('toc_list',this.value,'a')\"/></td></tr>");
		buffer.append("\n");
		buffer.append("<tr><td>&nbsp;</td></tr>");
		buffer.append("\n");
		buffer.append("</table>");

		buffer.append("<div id=\"toc_list\">");
		// xml document handling
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		ArrayList list = new ArrayList();
		// A non-empty bookmark list wins and is copied as given, duplicates included; the XML file
		// is parsed only when the list is empty, and a null list throws NullPointerException here.
		if (objectsBookmarksNamesList.size() > 0) {
			list.addAll(objectsBookmarksNamesList);
		} else {
			try {
				// do not resolve external entities from the report data
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setExpandEntityReferences(false);
				db = dbf.newDocumentBuilder();
				Document dom = db.parse(rawXMLFile);
				Element docEle = dom.getDocumentElement();
				// getElementsByTagName returns matching elements at any depth in document order;
				// repeated text is kept once, at its first occurrence.
				NodeList nl = docEle.getElementsByTagName(tocTagName);
				if (nl != null && nl.getLength() > 0) {
					for (int i = 0; i < nl.getLength(); i++) {
						Element el = (Element) nl.item(i);
						String tc = el.getTextContent();
						if (!list.contains(tc)) {
							list.add(tc);
						}
					}
				}
			} catch (ParserConfigurationException e) {
				LOGGER
						.error("Exception during report generation createHTMLTOCPage() "
								+ e);
			} catch (SAXException e) {
				LOGGER
						.error("Exception during report generation createHTMLTOCPage() "
								+ e);
			} catch (IOException e) {
				LOGGER
						.error("Exception during report generation createHTMLTOCPage() "
								+ e);
			}
		}
		// TOC List building
		Collections.sort(list, new ToStringComparator());
		Iterator it = list.iterator();
		while (it.hasNext()) {
			// Each entry must be a String or the cast throws ClassCastException; the escaped value
			// is both the anchor name after '#' and the link text, so "A&B" appears as "A&amp;B"
			// in both places.
			String item = escapeHTML((String) it.next());
			buffer.append("\n");
			buffer.append("<div><a href=\"" + reportFileName + "#" + item +
					"\" target=\"details\">" + item + "</a></div>");
		}
		buffer.append("</div>");
		// HTML page footer
		buffer.append("\n");
		buffer.append("</body>");
		buffer.append("</html>");
		return buffer;
	}

	// escapes the characters '&','<','>','"' for use in HTML text and attributes
	private static String escapeHTML(String text) {
		// Null comes back as null, which the caller's concatenation prints as "null"; otherwise
		// each listed character becomes its entity, so a<b gives a&lt;b, and the builder grows
		// past its initial capacity as entities expand.
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
