/*
 * Dumps the UnifiedRules grammar, minus two identifier productions, to a file. The output is
 * either plain text with one RuleTuple per line, or a JavaScript function that pushes {head, rhs}
 * objects into an array and returns it. The static initializer prepares the rule set once, and
 * main() passes it through copyGrammar() for each target path.
 */
package oracle.dbtools.parser.plsql;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

import oracle.dbtools.parser.RuleTuple;

public class ExportGrammar {

	private static Set<RuleTuple> origRules;

	static {
		try {
			origRules = UnifiedRules.getRules();
			// remove composite access to identifier
			origRules.remove(new RuleTuple("identifier", new String[] { "idq" })); // quoted
			origRules.remove(new RuleTuple("identifier", new String[] { "id" })); // non-quoted
		} catch (Exception e) {
		}
	}

	public static void main(String args[]) throws Exception {
		boolean forWeb = false;
		if (forWeb) {
			copyGrammar(forWeb, "C:\\AceOracle\\WebContent\\src\\parser\\sqlgrammar.js");
			copyGrammar(forWeb, "C:\\sql_developer_web\\js\\oracle\\oracle.grammar.js");
		} else {
			copyGrammar(forWeb, "C:\\Temp\\sqlgrammar.txt");
		}
	}

	private static void copyGrammar(boolean forWeb, String filename) throws IOException {
		File file = new File(filename);

		if (!file.exists()) {
			file.createNewFile();
		}

		FileWriter fw = new FileWriter(file.getAbsoluteFile());
		BufferedWriter bw = new BufferedWriter(fw);
		// Web output is wrapped in a function so that the caller receives the whole rule array
		// from a single call.
		if (forWeb) {
			bw.write("function sqlGrammar() {\n");
			bw.write("    var sql = [];\n");
		}
		for (RuleTuple r : origRules) {
			if (forWeb) {
				// Rules whose head contains xml, partition or table_properties, in any letter
				// case, are left out of the web output and echoed to standard output instead.
				if (!(r.head.toLowerCase().contains("xml") ||
						r.head.toLowerCase().contains("partition") || r.head.toLowerCase().contains("table_properties"))) {
					bw.write("sql.push({head:\"");
					// Double quotes are escaped so that symbol names stay inside the JavaScript
					// string literals.
					bw.write(r.head.replace("\"", "\\\""));
					bw.write("\",rhs:[\"");
					// i starts at -1, so the first symbol gets no separator; an rhs of a and b is
					// written as rhs:["a","b"].
					int i = -1;
					for (String n : r.rhs) {
						if (0 < ++i) {
							bw.write("\",\"");
						}
						bw.write(n.replace("\"", "\\\""));
					}
					bw.write("\"]});\n");
				} else {
					System.out.println(r.toString());
				}
			} else {
				bw.write(r.toString() + "\n");
			}
		}
		if (forWeb) {
			bw.write("  return sql;\n");
			bw.write("}\n");
		}
		bw.close();
	}
}
