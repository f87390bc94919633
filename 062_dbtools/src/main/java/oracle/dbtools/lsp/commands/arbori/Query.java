/*
 * Runs an Arbori program built from the whole document text and writes one of its result
 * predicates as CSV to a new ".output.csv" file on the client. The predicate is picked by the text
 * of the lens node's first token. The anonymous SqlProgram answers every boolean bind variable
 * with true, so evaluation never asks for input. render turns the predicate into CSV, and
 * assertion or I/O failures become -32603 errors that carry the lens statement.
 */
package oracle.dbtools.lsp.commands.arbori;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;

public class Query extends CodeLens {
	
	static final String normalTitle = "Query:";

	public Query(ParseNode node, BackgroundParser parser) {
		super(node, normalTitle, parser);
	}
	
	@Override
	public Object executeCommand(OutputStream send) {
		// The statement is only used as data in the error responses below; evaluation always runs
		// on the full text.
		String statement = parser.text.
				substring(parser.src.get(node.from).begin, parser.src.get(node.to - 1).end);
		
		LanguageServer server = parser.languageServer;
		try {
			SqlProgram r = 
					new SqlProgram(this.parser.text) {
						@Override
						public Boolean getBoolBindVar(String v) { return true; }
					};
			// eval yields every predicate by name, so a lens whose first token is X selects
			// output.get(X).
			Map<String, MaterializedPredicate> output = r.eval();
			
			MaterializedPredicate p = output.get(parser.src.get(node.from).content);
			
			String content = Util.sugarcoatText(render(p));
			String fileExt = ".output.csv";
			// The file is named after the server's last URL, trimmed at both ends, not after this
			// parser's document.
			String uri = server.getLastUrl().substring(1, server.getLastUrl().length() - 1) + fileExt;
			server.getLSP().createFile(send, uri, content);
			parser.languageServer.getLSP().notifyClient(send, "telemetry/event",  "{Query finished}");
			
			return "OK";
		} catch (AssertionError e) {
			return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), statement);
		} catch (IOException e) {
			return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), statement);
		}
	}
	
	private String render(MaterializedPredicate rs) {
		StringBuilder ret = new StringBuilder();
		// The header row lists the attribute names comma-separated, and each tuple then gives one
		// row in the same column order: with attributes a and b, the output is a,b followed by
		// rows such as "n1","n2".
		int cols = rs.arity();
		for (int i = 0; i < cols; i++) {
			if (0 < i) {
				ret.append(",");
			}
			ret.append(rs.getAttribute(i));
		}		
		ret.append("\n");		
		
		for (oracle.dbtools.arbori.Tuple tu : rs.getTuples()) {
			for (int i = 0; i < cols; i++) {
				String attr = rs.getAttribute(i);
				ParseNode pn = rs.getAttribute(tu, attr);
				if (0 < i) {
					ret.append(",");
				}
				// Values are wrapped in double quotes; header names are not.
				ret.append('"' + pn.toString() + '"');
			}		
			ret.append("\n");
		}
		return ret.toString();
	}

}
