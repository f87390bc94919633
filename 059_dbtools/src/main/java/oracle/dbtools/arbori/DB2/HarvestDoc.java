/*
 * Crawls an online SQL reference from one index page and collects the text of every <code> element
 * as a candidate statement. It parses each one with the PL/SQL Earley parser. crawlDocWebsite
 * fetches the start page and hands it to processReferences, which follows short relative links
 * into processDoc. processDoc harvests the statements on a page and then calls processReferences
 * on that same page, so the crawl is a depth-first mutual recursion. The static processed set
 * stops any URL from being fetched twice, and allStatements maps each distinct statement text to
 * its parse tree for the summary printed by main.
 */
package oracle.dbtools.arbori.DB2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.SqlEarley;

/*
 * Crawl DB2 Language Reference HTML document
 * Parse all SQL statements in the documentation
 */

public class HarvestDoc {
	
	public static void main(String[] args) throws Exception {
		crawlDocWebsite();
		
		System.out.println("Total Statements = " + allStatements.size());
		// Counts the parses that pass the same success test processDoc uses to send a statement to
		// stdout rather than stderr: a root with no topLevel and at least one child.
		int i = 0;
		for (String s : allStatements.keySet())
			if (allStatements.get(s).topLevel == null && 0 < allStatements.get(s).children().size())
				++i;
		System.out.println("Parsed = " + i);
	}
	
	/**
	 * Every crawled page is resolved against this prefix; processDoc appends a bare file name and
	 * the embed view parameter.
	 */
	private static String urlPrefix = 
		"https://www.ibm.com/support/knowledgecenter/SSEPGG_11.1.0/com.ibm.db2.luw.sql.ref.doc/doc/";
	/**
	 * Holds the full URLs already fetched, which is what ends the mutual recursion between
	 * processDoc and processReferences.
	 */
	private static Set<String> processed = new HashSet<String>();
	
	private static void crawlDocWebsite() {
		// Resetting here means a second crawl in the same JVM fetches pages again, while
		// allStatements keeps its earlier entries.
		processed = new HashSet<String>();
		String html = null;
		try {
			String startUrl = "r0011049.html?view=embed";
			html = readURL(urlPrefix + startUrl);			
		}
		catch (java.io.FileNotFoundException e)
		{
			System.err.println("\nFileNotFoundException " + e.getMessage());
			System.exit(0);
		}
		catch (Exception e) {
			// Network failures stop the program; other exceptions are reported and stop it too.
			if (e.getClass().getPackage().getName().contains("java.net")) {
				System.err.println("Failed to connect to " + e.getMessage());
				System.exit(0);
			} else {
				System.err.println("Failed to read start page " + e);
				System.exit(0);
			}
		}			
		processReferences(html);
	}
	
	private static void processReferences(String html) {
		

		// Process <a class="xref" href="..... title=">	
		String xrefPrefix = "<a class=\"xref\" href=\"";
		String xrefSuffix = "\" title=\"";			
		// Links are found by plain text search for the anchor prefix and the attribute that
		// follows the href, not by parsing HTML.
		int begin = html.indexOf(xrefPrefix);
		while (0 < begin) {
			int end = html.indexOf(xrefSuffix, begin + xrefPrefix.length());
			// If the suffix is missing the scan stops; hrefs longer than 20 characters are
			// skipped, so "r0000001.html" (13 characters) or "../doc/r0000001.html" (20) is
			// followed but a longer path is not.
			if (end < 0)
				break;
			else if (begin + xrefPrefix.length() + 20 < end)
				;
			else {
				String docName = html.substring(begin + xrefPrefix.length(), end);
				if (docName.startsWith("../doc/"))
					docName = docName.substring("../doc/".length());				
				// Names that still contain a slash point outside the document folder and are not
				// crawled.
				if (!docName.contains("/")) {
					try {
						if ("r0061970.html".equals(docName))
							docName += "";							
						// A failure on this page or on any page reached recursively from it is
						// printed here, and the scan of the current page continues.
						processDoc(docName);
					}					
					catch (Exception e) {
						System.err.println(docName + " " + e.getMessage() + " ");
					}
				}
			}
			// Searching again from just past the current prefix moves to the next anchor whether
			// or not this one was followed.
			begin = html.indexOf(xrefPrefix, begin + xrefPrefix.length());
		}		
		
		// Process <a class="link" href="..... ">	
		begin = html.indexOf("<a class=\"link\" href=\"");
		// The second pass applies the same rules to anchors of class link, whose href ends where
		// the tag closes.
		String linkPrefix = "<a class=\"link\" href=\"";
		String linkSuffix = "\">";
		while (0 < begin) {
			int end = html.indexOf(linkSuffix, begin + linkPrefix.length());
			if (end < 0)
				break;
			else if (begin + linkPrefix.length() + 20 < end)
				;
			else {
				String docName = html.substring(begin + linkPrefix.length(), end);
				if (docName.startsWith("../doc/"))
					docName = docName.substring("../doc/".length());				
				if (!docName.contains("/")) {
					try {
						if ("r0061970.html".equals(docName))
							docName += "";							
						processDoc(docName);
					}					
					catch (Exception e) {
						System.err.println(docName + " " + e.getMessage() + " ");
					}
				}
			}
			begin = html.indexOf(linkPrefix, begin + linkPrefix.length());
		}			
									
	}

	private static void processDoc(String docName) throws java.io.FileNotFoundException, IOException {
		String html = null;
		try {
			String url = urlPrefix + docName + "?view=embed";
			// The URL is marked as processed before it is read, so a page that fails to load is
			// never retried.
			if (processed.contains(url))
				return;
			else
				processed.add(url);
			html = readURL(url);
		}
		catch (java.io.FileNotFoundException e)
		{
			System.err.println("\nFileNotFoundException " + e.getMessage());
		}
		catch (Exception e) {
			if (e.getClass().getPackage().getName().contains("java.net")) {
				System.err.println("URL=" + docName);
				System.err.println("Failed to connect to " + e.getMessage());
				System.exit(0);
			}
		}
		
		// Process <code> SQL Statements </code> found in html
		String stmtStart = "<code>";
		String stmtEnd = "</code>";
		int start = html.indexOf(stmtStart);
		// Each <code> element is treated as one statement, and the search resumes just after its
		// opening tag.
		while (0 < start) {
			int end = html.indexOf(stmtEnd, start + stmtStart.length());
			
			// Unescape entities and strip markup from the statement
			String stmt = html.substring(start + stmtStart.length(), end);
			stmt = stmt.replace("&gt;", ">");
			stmt = stmt.replace("&lt;", "<");
			stmt = stmt.replace("<strong class=\"ph b\">", "");
			stmt = stmt.replace("</strong>", "");
			stmt = stmt.replace("<em class=\"ph i\">", "");
			stmt = stmt.replace("</em>", "");
			
			// Fragments starting with a storage tag, NAME or 123 are not parsed, and neither is
			// any text already in the map, so each distinct statement is parsed once.
			if (stmt.startsWith("<storage") || stmt.startsWith("NAME") || stmt.startsWith("123") || allStatements.containsKey(stmt)) ;
			else {
				List<LexerToken> tokens = LexerToken.parse(stmt);
				ParseNode p = SqlEarley.getInstance().parse(tokens);
				allStatements.put(stmt, p);
				// Statements that pass the success test go to stdout and the others to stderr,
				// each followed by a separator line on stdout.
				if (p.topLevel == null && 0 != p.children().size())
					System.out.println(stmt);
				else
					System.err.println(stmt);
				System.out.println("------------------------------");
			}
			start = html.indexOf(stmtStart, start + stmtStart.length());
		}	
		
		// The links on this page are followed only after all of its statements have been
		// harvested.
		processReferences(html);
	}
	
	/**
	 * Keyed by the statement text after entities and markup are removed; each value is the Earley
	 * parse root.
	 */
	static Map<String, ParseNode> allStatements = new HashMap<String, ParseNode>();
	
	static String readURL(String url) throws Exception {
		// Document downloads are not fetched, and the empty result leaves processDoc with no
		// <code> elements or links to follow.
		if (url.endsWith(".pdf") || url.endsWith(".mobi") || url.endsWith(".epub"))
			return ""; 
		
		//open a connection to the site
		byte[] buffer = new byte[4096];
		int bytes_read = 0;
		URL site = new URL(url);
		System.out.print("opening " + url + "...");
		BufferedInputStream bis = new BufferedInputStream(site.openStream());
		System.out.println("done.");

		try {
			//read the first 4k of data
			bytes_read = bis.read(buffer, 0, buffer.length);

			//instantiate a byte buffer to store the result
			ByteArrayOutputStream s = new ByteArrayOutputStream();

			// read returns -1 at end of stream; each chunk of up to 4096 bytes is appended, and
			// toString decodes the bytes with the platform default charset.
			while (bytes_read != -1) {

				//append the bytes to the byte buffer
				s.write(buffer, 0, bytes_read);

				//get another 4k of data
				bytes_read = bis.read(buffer, 0, buffer.length);
			}

			//return the string
			return s.toString();
		} finally {
			//close the connection
			bis.close();
		}
	}
}
