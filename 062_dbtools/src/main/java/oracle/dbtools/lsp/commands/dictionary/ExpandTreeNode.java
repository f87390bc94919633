/*
 * Expands a node of the dictionary tree-view document by inserting child lines read from the
 * database. It waits for background parsing, finds the parse node under the lens, and either
 * inserts the indented schema skeleton for a user node or derives an object type from the node's
 * grammar symbol and lists catalog objects of that type. Each result becomes a "- name" line
 * passed to documentInsert with an empty range at the start of the following line. An unfinished
 * parse, a missing connection or a SQL error returns a -32603 error. RefreshTreeNode reuses both
 * query strings.
 */
package oracle.dbtools.lsp.commands.dictionary;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LSP;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.dictionary.Catalog;
import oracle.dbtools.lsp.dictionary.Item;
import oracle.dbtools.lsp.features.Position;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;

public class ExpandTreeNode extends CodeLens {
	
	/**
	 * All Users are not in all_objects, hence a special view.
	 */
	static final String otherUsersQuery = "SELECT USERNAME object_name, null object_type, null owner from ALL_USERS where USERNAME != USER order by USERNAME";

	/**
	 * All simple use cases (VIEW, etc.) use all_objects for object listing
	 */
	static final String allObjectsQuery = "select object_name, object_type, null owner from all_objects \n" +
                                          "where object_type = `objType` and owner=`schema`\n" +
                                          "order by object_name";
    
	public ExpandTreeNode(ParseNode node, BackgroundParser parser) {
		super(node, "Expand tree node", parser);
	}
	
	@Override
	public Object executeCommand(OutputStream send) {
		int from = node.from;
		int to = node.to;
		LanguageServer server = parser.languageServer;		
		
		// Token offsets in parser.src are read next, so the parse must be complete before
		// positions are computed.
		boolean done = parser.waitForParsingFinish();		
		if (!done) {
			return new ResponseError(-32603, 
					"Parsing failed to complete", server.getLastUrl()); 
		}
		
		// prepare narrow replacement
		int line = parser.charPos2LineNo1(parser.src.get(from).begin);
		int character = parser.src.get(from).begin - parser.lineNo2CharPos1(line) + 1;
		Range pos1 = new Range(
				new Position(line - 1, character - 1), 	
			    new Position(line - 1, character)); 		
		
		// The 1-based line used as a 0-based index points at the line after the token's line,
		// giving an empty range at its column 0.
		Range pos2 = new Range(
				new Position(line, 0), 
				new Position(line, 0));
		
		String uri = server.getLastUrl().substring(1, server.getLastUrl().length() - 1);
		
		// determine items to be expanded (root vs. objType)
		ParseNode node = parser.root.locate(from, to);
		if (node.contains("user_node")) {
	    // That is, you must be in the root of tree view and insert the schema scheleton.
		// For scheleton definition, see @{link Catalog#dictionaryScheleton}.
			String indenetedDict = Catalog.indent(Catalog.dictionaryScheleton
					.replace("\n\n", "\n").replace("\n\r\n", "\n")
					, 2);
			server.getLSP().documentInsert(
					pos1, pos2,	send, uri, "+", Util.sugarcoatText(indenetedDict));			
			return "OK";
		}
		
		ParseNode parent = node.parent();
		ParseNode grandParent = parent.parent();
		
		// With no grandparent, the SQL USER function selects the current schema. Otherwise the
		// grandparent's first token, upper-cased, becomes a quoted literal.
		String schema = "USER";
		if (grandParent != null) {
			// quotes are doubled to keep the name a single SQL literal
			schema = "'" + parser.src.get(grandParent.from).content.toUpperCase().replace("'", "''") + "'";
		}
		
				
		// synthesize object type from node name
		int nodePayload = node.content()[0];
		// For the symbol view_node, upper-casing gives VIEW_NODE, and cutting at "_NODE" leaves
		// the object type VIEW.
		String symbol = parser.earley.allSymbols[nodePayload].toUpperCase();
		int chop = symbol.indexOf("_NODE");
		String objType = symbol.substring(0, chop);

		Connection conn = server.getLastConnection();		
		if (conn == null) {
			return new ResponseError(-32603, 
					"Not connected", server.getLastUrl()); 			
		}
    
		try { 
			String query;
			// OTHER_USERS lists the other database users from ALL_USERS and needs no substitution.
			if (objType.equals("OTHER_USERS")) { 
				query = otherUsersQuery;
			} else {
				query = allObjectsQuery;
				// Placeholders are replaced as text: objType is quoted here, while schema was
				// quoted earlier or is the bare word USER.
				query = query.replace("`objType`", "'" + objType + "'");
				query = query.replace("`schema`", schema);
			}
			List<Item> items = Catalog.query(query, conn);

			// synthesize insert text
			StringBuilder aggr = new StringBuilder();
			for (Item item : items) {
				// Items are indented 3 levels under a named schema and 1 level at the top of the
				// tree.
				aggr.append(Catalog.indent("- " + item.name + "\n", grandParent != null ? 3 : 1)); 
			}
			
			// update node
			server.getLSP().documentInsert(
					pos1, pos2,	send, uri, "+", Util.sugarcoatText(aggr.toString()));			
			
			return "OK";
		} catch (SQLException e) {
			LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
		    return new ResponseError(-32603, 
		    		Util.sugarcoatText(e.getMessage()), 
		    		conn); 
		}
	}
 
}
