/*
 * Refreshes a dictionary tree-view node by querying the catalog again and sending its children as
 * "- name" lines through documentInsert. The steps match ExpandTreeNode: it waits for the parse,
 * chooses between the schema skeleton and a typed catalog query, and uses the same query strings
 * and indentation. The difference is the second range. It runs from the line after the node's
 * first line to the start of the line after its last token, so the node's current child lines are
 * what gets sent along with the new text.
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

public class RefreshTreeNode extends CodeLens {
	
	public RefreshTreeNode(ParseNode node, BackgroundParser parser) {
		super(node, "Refresh tree node", parser);
	}
	
	@Override
	public Object executeCommand(OutputStream send) {
		int from = node.from;
		int to = node.to;
		LanguageServer server = parser.languageServer;		
		
		boolean done = parser.waitForParsingFinish();		
		if (!done) {
			return new ResponseError(-32603, 
					"Parsing failed to complete", server.getLastUrl()); 
		}
		
		// prepare narrow replacement
		int line1 = parser.charPos2LineNo1(parser.src.get(from).begin);
		int character1 = parser.src.get(from).begin - parser.lineNo2CharPos1(line1) + 1;
		Range range1 = new Range(
				new Position(line1 - 1, character1 - 1), 	
			    new Position(line1 - 1, character1)); 		
		
		// The end of token to - 1 is used because node.to is exclusive, so line2 is the line
		// holding the node's last character.
		int line2 = parser.charPos2LineNo1(parser.src.get(to - 1).end);
		int character2 = parser.src.get(to - 1).end - parser.lineNo2CharPos1(line2) + 1;
		Range range2 = new Range(
				new Position(line1, 0), 
				new Position(line2, 0));
		
		String uri = server.getLastUrl().substring(1, server.getLastUrl().length() - 1);
		
		// determine items to be expanded (root vs. objType)
		ParseNode node = parser.root.locate(from, to);
		// A user node gets the whole schema skeleton instead of a query, with range2 as its second
		// range.
		if (node.contains("user_node")) {
	    // That is, you must be in the root of tree view and insert the schema scheleton.
		// For scheleton definition, see @{link Catalog#dictionaryScheleton}.
			String indenetedDict = Catalog.indent(Catalog.dictionaryScheleton
					.replace("\n\n", "\n").replace("\n\r\n", "\n")
					, 2);
			server.getLSP().documentInsert(
					range1, range2,	send, uri, "+", Util.sugarcoatText(indenetedDict));			
			return "OK";
		}
		
		ParseNode parent = node.parent();
		ParseNode grandParent = parent.parent();
		
		// With no grandparent, the SQL USER function selects the current schema. Otherwise the
		// grandparent's first token, upper-cased and with single quotes doubled, becomes the
		// literal.
		String schema = "USER";
		if (grandParent != null) {
			// quotes are doubled to keep the name a single SQL literal
			schema = "'" + parser.src.get(grandParent.from).content.toUpperCase().replace("'", "''") + "'";
		}
		
				
		// synthesize object type from node name
		int nodePayload = node.content()[0];
		// The object type is the upper-cased symbol before "_NODE", so table_node queries TABLE.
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
			// OTHER_USERS takes the ALL_USERS query, and every other type fills both placeholders
			// of the all_objects query.
			if (objType.equals("OTHER_USERS")) { 
				query = ExpandTreeNode.otherUsersQuery;
			} else {
				query = ExpandTreeNode.allObjectsQuery;
				query = query.replace("`objType`", "'" + objType + "'");
				query = query.replace("`schema`", schema);
			}
			List<Item> items = Catalog.query(query, conn);

			// synthesize insert text
			StringBuilder aggr = new StringBuilder();
			for (Item item : items) {
				// The indentation matches ExpandTreeNode, so refreshed lines line up with the
				// expanded ones: 3 levels under a schema, 1 at the top.
				aggr.append(Catalog.indent("- " + item.name + "\n", grandParent != null ? 3 : 1)); 
			}
			
			// replace node
			server.getLSP().documentInsert(
					range1, range2,	send, uri, "+", Util.sugarcoatText(aggr.toString()));			
			
			return "OK";
		} catch (SQLException e) {
			LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
		    return new ResponseError(-32603, 
		    		Util.sugarcoatText(e.getMessage()), 
		    		conn); 
		}
	}

}
