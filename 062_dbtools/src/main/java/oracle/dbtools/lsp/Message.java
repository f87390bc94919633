/*
 * Holds the fields of one JSON-RPC message; only messages without a result count as processable.
 */
package oracle.dbtools.lsp;

import oracle.dbtools.parser.json.NamedValue;

/**
 * NamedValue wrapper
 */
public class Message {
	String jsonrpc = null;
	int id = -1;
	String method = null;
	NamedValue params = null;
	NamedValue result = null;
	public boolean isProcessable() {
		return result == null;
	}
}
