package oracle.dbtools.parser.plsql.doc;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import oracle.dbtools.parser.plsql.DocURL;
import oracle.dbtools.parser.plsql.Substr;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Service;

/**
 * Read doc URLs, templates, substring frequencies and railroad diagram numbers.
 * <br>Fields are:
 * <ul><li>doc/templates.txt: first part is simply ref numbers and the SQL string to match
 *      second part provides one line per concrete usage
 */
public class HarvestDoc {
	/**
	 * Subfolder name for resources shared across the doc files, kept public so other classes can
	 * build paths under the doc resource root.
	 */
	public static final String common = "common/";
	
	private static final String templatesFN = "templates.txt";
	private static final String frequenciesFN = "frequencies.txt";
	private static final String railroadsFN = "railroad.txt";
	static final String path = "/oracle/dbtools/parser/plsql/doc/";
	
	/**
	 * Filled lazily on the first call; an empty map also means "not loaded yet", so a file that
	 * fails to parse is read again on the next call.
	 */
	private static Map<Long, Set<Substr>> templates = new HashMap<Long,Set<Substr>>();
	public static Map<Long,Set<Substr>> getTemplates() {
		if (0 == templates.size()) {
			URL u = HarvestDoc.class.getResource(path + templatesFN);
			try (InputStream is = u.openStream()) {
				// Keeps newline tokens (returnDelims=true) so that multi-line template bodies are
				// rebuilt with their line breaks intact.
				StringTokenizer st = new StringTokenizer(Service.readFile(is), "\n", true);
				// template bodies can have embedded newlines so only split out the '=', number, newline portion and concatenate the rest
				int pos = 0;
				Map<Integer,String> refs = new HashMap<Integer,String>(); // need to know template key number to tie body & list together
				StringBuilder sb = new StringBuilder();
				while(st.hasMoreTokens()) {
					String token = st.nextToken();
					token = token.replace("\r", "");
					// The "===" line ends the body section; the template still being collected is
					// stored before switching to the usage lines.
					if (token.equals("===")) {
						refs.put(pos-1, sb.toString());
						break;
					}
					// Bodies must be numbered in sequence from 0: a line counts as a new body only
					// if it starts with the next expected "n=", so "5=" seen while expecting "3="
					// stays body text.
					String prefix = pos + "=";
					if (token.startsWith(prefix)) {
						if (pos != 0) {
							// Saves the previous body under the index it was opened with, since
							// pos has already moved past it.
							refs.put(pos-1, sb.toString()); 
							sb = new StringBuilder();
						}
						++pos;
						sb.append(token.substring(prefix.length()));
					} else
						sb.append(token);
				}
				// when a trailing '=' template start encounterd this is updated so can add to it
				long num = -1;
				while(st.hasMoreTokens()) {
					String token = st.nextToken();
					token = token.trim();
					// Newline delimiters come back as tokens here too, so they and blank lines are
					// skipped.
					if ("\n".equals(token) || "".equals(token))
						;
					// template num encountered
					else if (token.endsWith("=")) {
						num = Long.parseLong(token.substring(0, token.length() - 1));
						Set<Substr> substrs = new HashSet<Substr>();
						templates.put(num, substrs);
					} else {
						int from = -1;
						int to = -1;
						int ref = -1;
						String man = null;
						String doc = null;
						long weight = -1;
						// Usage line fields are: from, to, ref, manual, doc, weight, separated by
						// spaces; fields left out keep -1 or null, and any extra fields are
						// ignored.
						StringTokenizer st1 = new StringTokenizer(token, " ");
						while(st1.hasMoreTokens()) {
							String s = st1.nextToken();
							if (-1 == from)
								from = Integer.parseInt(s);
							else if (-1 == to)
								to = Integer.parseInt(s);
							else if (-1 == ref)
								ref = Integer.parseInt(s);
							else if (null == man)
								man = s;
							else if (null == doc)
								doc = s;
							else if (-1 == weight)
								weight = Long.parseLong(s);
						}
						// skip lines missing the position or the manual
						if (-1 != from && null != man) {
							// ref selects a body from the first section; an unknown ref gives a
							// null body.
							Substr substr = new Substr(from, to, refs.get(ref), weight, new DocURL(man, doc));
							templates.get(num).add(substr);
						}
					}
				}
				is.close();
			} catch (Exception e) {
				Logger.severe(HarvestDoc.class, "Failed to read templates: " + e.getMessage());
			}
		}
		return templates;
	}
	
	/**
	 * Uses null rather than empty as the "not loaded" marker, so even a failed or empty read is
	 * tried only once.
	 */
	private static Map<Long,Integer> frequencies = null;
	public static Map<Long,Integer> getFrequencies() {
		if (null == frequencies) {
			frequencies = new HashMap<Long,Integer>();
			URL u = HarvestDoc.class.getResource(path + frequenciesFN);
			try {
				if (null == u)
					u = Service.fileNameGitResource(HarvestDoc.class, path + frequenciesFN);
				InputStream is = u.openStream();
				StringTokenizer st = new StringTokenizer(Service.readFile(is), "\n");
				while(st.hasMoreTokens()) {
					String token = st.nextToken();
					token = token.trim();
					// Each line is "key=count"; Long.decode/Integer.decode also accept hex
					// ("0x..") and '#' forms. A line without '=' gives pos -1, and substring then
					// throws, which stops the rest of the file.
					int pos = token.indexOf('=');
					String head = token.substring(0, pos);
					String tail = token.substring(pos+1);
					frequencies.put(Long.decode(head), Integer.decode(tail));
				}
				is.close();
			} catch (Exception e) {
				Logger.severe(HarvestDoc.class, "Failed to read frequnecies: " + e.getMessage());
			}
		}
		return frequencies;
	}
	
	/**
	 * Loaded lazily like templates; an empty map triggers a reload on every call.
	 */
	private static Map<Integer, DocURL> railroads = new HashMap<Integer, DocURL>();
	public static Map<Integer,DocURL> getRailroads() {
		if (0 == railroads.size()) {
			URL u = HarvestDoc.class.getResource(path + railroadsFN);
			try (InputStream is = u.openStream()) {
				StringTokenizer st = new StringTokenizer(Service.readFile(is), "\n");
				while(st.hasMoreTokens()) {
					String token = st.nextToken();
					token = token.trim();
					int pos = token.indexOf('=');
					String head = token.substring(0, pos);
					String tail = token.substring(pos+1);
					// The SQL test includes the trailing comma, so "SQLPLUS,..." is not taken by
					// the SQL branch and reaches the SQLPLUS branch.
					if (tail.startsWith("SQL,")) 
						railroads.put(Integer.decode(head), new DocURL(DocURL.Manual.SQL, tail.substring(4)));// 4 = "SQL,".length()
					else if (tail.startsWith("PLSQL"))
						railroads.put(Integer.decode(head), new DocURL(DocURL.Manual.PLSQL, tail.substring(6)));	// 6 = "PLSQL,".length()
					else if (tail.startsWith("SQLPLUS"))
						railroads.put(Integer.decode(head), new DocURL(DocURL.Manual.SQLPLUS, tail.substring("SQLPLUS".length() + 1)));
					else
						Logger.severe(HarvestDoc.class, "Unknown doc url: " + tail);
				}
				is.close();
			} catch (Exception e) {
				Logger.severe(HarvestDoc.class, "Failed to read railroad diagram URLs: " + e.getMessage());
			}
		}
		return railroads;
	}
	
	static String readURL(String masterBNFurl) throws Exception {
		// Binary ebook/PDF formats give no usable text, so an empty string is returned without
		// fetching.
		if (masterBNFurl.endsWith(".pdf") || masterBNFurl.endsWith(".mobi") || masterBNFurl.endsWith(".epub"))
			return "";
		byte []  bytes = new byte [4096] ;
		int      bytesRead = 0 ;
		URL url = new URL( masterBNFurl ) ;
		// Prints one progress dot for each URL fetched.
		System.out.print('.');
		BufferedInputStream bin = new BufferedInputStream( url.openStream() ) ;
		try {
			bytesRead = bin.read( bytes, 0 , bytes.length ) ;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			while ( bytesRead != -1) {
				// Collects only the bytes read; they are decoded once with the default charset
				// at the end, so a multi-byte character split at a chunk edge stays whole.
				bout.write(bytes, 0, bytesRead);
				bytesRead = bin.read( bytes, 0, bytes.length); 
			}
			return bout.toString();
		} finally {
			bin.close() ;
		}
	}
}
