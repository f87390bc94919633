/*
 * Serves Language Server Protocol requests for SQL documents by reading the JSON request
 * parameters, keeping one BackgroundParser per open document and answering from that parser's
 * results. Documents are keyed by their URI atom with its JSON quotes kept. A document may be tied
 * to a connection string, and the Catalog cached under that string supplies database lookups for
 * hover, completion and go-to-definition. Most handlers first record their document in lastUrl,
 * and the connection, command and history methods later act on that document. Several feature
 * requests block until the document's parse finishes; code lenses also wait for a second analysis
 * phase. Executed statements can be appended to a size-bounded history.sql file in the last
 * document's directory.
 */
package oracle.dbtools.lsp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.dbtools.app.CompletionList;
import oracle.dbtools.app.Format;
import oracle.dbtools.app.SqlCompleter;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.dictionary.Catalog;
import oracle.dbtools.lsp.dictionary.Item;
import oracle.dbtools.lsp.dictionary.SymbolContext;
import oracle.dbtools.lsp.features.Color;
import oracle.dbtools.lsp.features.ColorInformation;
import oracle.dbtools.lsp.features.ColorPresentation;
import oracle.dbtools.lsp.features.DocumentSymbol;
import oracle.dbtools.lsp.features.FoldingRange;
import oracle.dbtools.lsp.features.Location;
import oracle.dbtools.lsp.features.Position;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.lsp.features.SymbolInformation;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.NamedValue;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;

/**
 * Implements the Language Server Protocol "core".
 * 
 * Plus:
 * - caching of Catalog (per connection string)
 * - association of open documents with Catalog
 */
public class LanguageServer {
	/**
	 * Outgoing side used to create files, insert text and refresh documents on the client.
	 */
	private LSP lsp;
	
	public LSP getLSP() {
		return lsp;
	}
	
	/**
	 * Connect each document with old or new parser instance.
	 */
	public HashMap<String,BackgroundParser> parsers = new HashMap<String, BackgroundParser>();

	/**
	 * Associate each document with connection string (or not).
	 */
	private HashMap<String,String> filename2connstr = new HashMap<String, String>();

	/**
	 * Connection string is actually "key" to catalog here (per Language Server).
	 */
	HashMap<String, Catalog> connstr2catalog = new HashMap<String, Catalog>();
	
	/**
	 * The completer is created for each document.
	 */
	HashMap<String,SqlCompleter> completers = new HashMap<String, SqlCompleter>();
	
	/**
	 * The document most recently addressed by a request.
	 */
	String lastUrl = null;
	
	public String getLastUrl() {
		return lastUrl;
	}
	
	/**
	 * Follows the last document to its connection string, then to the cached Catalog's connection,
	 * and returns null as soon as any link in that chain is missing.
	 */
	public Connection getLastConnection() {
		String url = getLastUrl();
		if (url == null) 
			return null;
		String connstr = getAssociatedConnstr(url);
		if (connstr == null)
			return null;
		return getConnection(connstr);
	}
	
	/**
	 * Returns the map's live key view, so later opens and closes show through it.
	 */
	public Set<String> getOpenConnections() {
		return connstr2catalog.keySet();
	}
	
	public String getAssociatedConnstr(String url) {
		return filename2connstr.get(url);
	}
	
	public Catalog getAssociatedCatalog(String url) {
		String conn = filename2connstr.get(url);
		if (conn == null)
			return null;
		return connstr2catalog.get(conn);
	}
	
	/**
	 * Null when no Catalog is cached under exactly this string.
	 */
	public Connection getConnection(String connectionString) {
		Catalog catalog = connstr2catalog.get(connectionString);
		if (catalog == null)
			return null;
		return catalog.getConnection();
	}
	
	/**
	 * Only the last addressed document loses its association; the Catalog and its connection stay
	 * cached for other documents.
	 */
	public void dissociateConnection() {
		filename2connstr.remove(getLastUrl());
	}
	
	/**
	 * Binds the last addressed document, so some request must already have set lastUrl.
	 */
	public void associateConnection(String connstr) {
		associateConnection(getLastUrl(), connstr);
	}
	public void associateConnection(String url, String connstr) {
		filename2connstr.put(url, connstr);
	}
	
	/**
	 * Closes the database connection, then removes every document association to this string, and
	 * finally drops the Catalog. Keys are collected first because removing entries while iterating
	 * keySet would throw ConcurrentModificationException.
	 */
	public void closeConnection(String connstr) throws SQLException {
		Catalog catalog = connstr2catalog.get(connstr);
		catalog.closeConnection();
		LinkedList<String> remove = new LinkedList<>();
		for (String key: filename2connstr.keySet()) {
			if (filename2connstr.get(key).equals(connstr))
				remove.add(key);
		}
		for (String key: remove) {
			filename2connstr.remove(key);
		}
		connstr2catalog.remove(connstr);
	}
	
	/**
	 * Opens a JDBC connection, derives the cache key from user, password and URL, binds the last
	 * addressed document to that key, and caches a new Catalog, replacing any earlier one under
	 * the same key. A failed connect throws before any state changes.
	 */
	public void openConnection(String conn, String user, String pwd) throws SQLException {
		Connection connection = DriverManager.getConnection(conn, user, pwd);
		String connStr = Catalog.connectionString(user, pwd, conn);
		associateConnection(connStr);
		connstr2catalog.put(connStr, new Catalog(connection, user));
	}
	
	/**
	 * Returns the parser whose document path ends with the given path, or null when none matches.
	 * The first match in hash-map order wins, so two open files with the same name give either
	 * one.
	 */
	public BackgroundParser getParser(String filename) {
		File file = new File(filename);
		String path = file.getPath();
		for (String u: parsers.keySet()) {
			try { 
				// Keys carry their surrounding JSON quotes, which are stripped before the URI is
				// parsed.
				URI url = new URI(u.substring(1, u.length()-1));
				// File(URI) throws IllegalArgumentException for URIs that are not absolute file
				// URIs; those documents are skipped.
				File cmp = new File(url);
				String cmpath = cmp.getPath();
				if (!cmpath.endsWith(path)) continue;
				return parsers.get(u);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				continue;
			}
		}
		return null;
	}
	
	/**
	 * See if the earlier created connection is still present and alive.
	 * 
	 * @param connStr
	 */
	public boolean isAlive(String connStr) {
		// User, password and connection are read from the tokens at indices 1, 3 and 5. A shorter
		// token list, or any other failure, yields false instead of throwing.
		List<LexerToken> src = LexerToken.parse(connStr);
		try {
			String user = src.get(1).content;
			String pwd = src.get(3).content;
			String conn = src.get(5).content.trim();
			// A quoted connection part is unquoted so that the rebuilt key matches the one
			// openConnection stored.
			if (conn.startsWith("\"")) 
				conn = conn.substring(1, conn.length()-1);
			Connection connection = getConnection(Catalog.connectionString(user, pwd, conn));
			if (connection == null) 
				return false;
			// isValid waits at most one second for the database to answer.
			return connection.isValid(1);
		} catch (Exception e) {
			return false;
		}
	}
	
	public LanguageServer(LSP lsp) {
		this.lsp = lsp;
	}

	/**
	 * Server capabilities.
	 */
	public String initialize(NamedValue param) {
		String capabilities;
	    // textDocumentSync 1 asks the client for full-text sync, which didChangeTextDocument
	    // relies on by reading only whole texts.
	    capabilities = "{" + 
	    		"\"capabilities\": "+
	    		"{ \"completionProvider\": {"+
	    		"\"triggerCharacters\":[\".\"],"+
	    		"\"hoverProvider\":true}" +
	    		" , \"codeLensProvider\": {"+
	    		"\"resolveProvider\":true}"+
    			"  ,\"dynamicRegistration\": true"+  
	    		"  ,\"hoverProvider\" : true" + 
	    		"  ,\"definitionProvider\" : true" + 
	    		"  ,\"documentFormattingProvider\": true" + 
	    		"  ,\"foldingRangeProvider\": true" + 
	            "  ,\"hasDiagnosticRelatedInformationCapability\": true" +
	            " , \"hasConfigurationCapability\": true" + 
	            "  ,\"colorProvider\": true" + 
	            "  ,\"documentSymbolProvider\": true" +          
	            "  ,  \"textDocumentSync\": 1" +
	            "   ,  \"executeCommandProvider\": {\"commands\":[\"workspace/executeCommand\",\"run-command\"]}" +
	    		"  } }" ;            			
		return capabilities;
	}

	/**
	 * Notification 
	 */
	public void initialized() {}

	public void shutdown() { 
		throw new RuntimeException("VT: shutdown");
	}

	public void didChangeConfiguration(NamedValue param) { 
		throw new AssertionError("Unimplemented"); 
    }

	/**
	 * Notification
	 */
	public PublishDiagnosticsParams didOpenTextDocument(NamedValue param) { 
    	// The uri atom keeps its JSON quotes and is used unchanged as the key in every document
    	// map.
    	NamedValue doc = param.child("\"textDocument\"");
    	NamedValue uri = doc.child("\"uri\"");
    	lastUrl = uri.atomic;
    	NamedValue text = doc.child("\"text\"");
    	String input = Util.cleanText(text.atomic);
		try {
			// Creates the document's parser from the cleaned text; an IOException is rethrown as
			// an AssertionError.
			BackgroundParser parser = BackgroundParser.factory(input, lastUrl, this);
			parsers.put(uri.atomic, parser);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
    	// Blocks until the new parse ends, so the diagnostics returned match the opened text.
    	PublishDiagnosticsParams ret = checkErrors(lastUrl);
        return ret;
    }

	/**
	 * Notification: full document update (not incremental).
	 */
	public PublishDiagnosticsParams didChangeTextDocument(NamedValue param) { 
    	NamedValue doc = param.child("\"textDocument\"");
    	NamedValue contentChanges = param.child("\"contentChanges\"");
    	// With full sync the first content change carries the whole new text; any further changes
    	// are ignored.
    	NamedValue text = contentChanges.firstChild().child("\"text\"");
    	NamedValue uri = doc.child("\"uri\"");
    	lastUrl = uri.atomic;
    	String input = Util.cleanText(text.atomic);
    	// The document must have been opened first; its existing parser is reused and given the
    	// new text.
    	BackgroundParser parser = parsers.get(lastUrl);
    	parser.updateText(input);
    	return checkErrors(lastUrl);
    }
    
    /**
     * Waits for the document's parser and collects its diagnostics.
     * 
     * @param url document to check for errors
     * @return diagnostics, or null if parsing didn't finish
     */
    private PublishDiagnosticsParams checkErrors(String url) {
       	BackgroundParser parser = parsers.get(url);
       	boolean done = parser.waitForParsingFinish();
       	if (!done) {
       		return null;
       	}
    	return parser.publishDiagnostics();
    }
   
	public void willSaveTextDocument(NamedValue param) {
		throw new AssertionError("Unimplemented"); 
	}

	public String willSaveWaitUntilTextDocument(NamedValue param) { 
		throw new AssertionError("Unimplemented"); 
	}

	public void didSaveTextDocument(NamedValue param) { 
	}

    /**
     * Notification
     */
	public void didCloseTextDocument(NamedValue param) {
    	NamedValue doc = param.child("\"textDocument\"");
    	NamedValue uri = doc.child("\"uri\"");
    	// Drops the connection association and the cached completer together with the parser.
    	filename2connstr.remove(uri.atomic);
    	completers.remove(uri.atomic);
    	BackgroundParser parser = parsers.get(uri.atomic);
    	if (parser != null) {
    	   	// Sets the quit flag for the parser's background work before the map loses its
    	   	// reference.
    	   	parser.quit = true;
        	parsers.remove(uri.atomic);
       	}
	}
	
	public void didChangeWatchedFiles(NamedValue param) { 
		throw new AssertionError("Unimplemented");
    }

	public CompletionList completion(NamedValue param) throws SQLException { 
		// Raises the completer's static limits on listed users and objects; being static, they
		// apply to every completer.
		SqlCompleter.maxUsers = 999;
		SqlCompleter.maxObjects = 999;
		
    	NamedValue doc = param.child("\"textDocument\"");
    	NamedValue uri = doc.child("\"uri\"");
    	lastUrl = uri.atomic;
    	// Uses a cached completer when one exists; otherwise it builds one from the document's
    	// connection, and a document with no connection gets an empty list.
    	SqlCompleter  completer = completers.get(lastUrl);
    	if (completer == null) {
    		Connection conn = getConnection(getAssociatedConnstr(lastUrl));
    		if (conn == null) {
    			return new CompletionList();
    		}
    		completer = new SqlCompleter(conn);
    	}
    	// A completer whose connection is gone is rebuilt if the document's connection string
    	// still maps to a cached Catalog.
    	if (completer.getConnection() == null) {
    		Connection conn = getConnection(getAssociatedConnstr(lastUrl)); // connection might have been cut off
    		if (conn != null) {
        		completer = new SqlCompleter(conn);
    		}
    	}
    	if (completer != null) {
        	BackgroundParser parser = parsers.get(uri.atomic);
        	// Completes against the latest text without waiting for a reparse.
        	String input = parser.text;
            NamedValue position = param.child("\"position\"");
            int line = Integer.parseInt(position.child("\"line\"").atomic);
            int character = Integer.parseInt(position.child("\"character\"").atomic);
            int pos = parser.lineNo2CharPos1(line+1) + character;  // LSP3.0: 0-based
            return completer.complete(input, pos);
    	}
    	return new CompletionList();
    }

	public String resolveCompletionItem(NamedValue param) { 
		throw new AssertionError("Unimplemented"); 
    }

	public String hover(NamedValue param) { 
    	NamedValue doc = param.child("\"textDocument\"");
    	NamedValue uri = doc.child("\"uri\"");
    	lastUrl = uri.atomic;
    	
       	BackgroundParser parser = parsers.get(uri.atomic);
       	// Hover answers nothing while a parse is running, instead of waiting for it.
       	if (parser.isParsing()) 
       		return null;

    	NamedValue position = param.child("\"position\"");
		int line = Integer.parseInt(position.child("\"line\"").atomic);
		int character = Integer.parseInt(position.child("\"character\"").atomic);
	    	
    	Catalog catalog = getAssociatedCatalog(lastUrl);
    	if (catalog == null) 
    		return null;

    	int pos = parser.lineNo2CharPos1(line+1) + character;  // LSP3.0: 0-based
        // The character offset is turned into a token index for the Catalog's symbol lookup.
        int from = LexerToken.char2lex(parser.src, pos);
		SymbolContext symbol = catalog.getSymbol(parser, from);
    	if (null==symbol)
    		return null;
		// Several possible types are shown as the first one followed by a question mark; for
		// example, types TABLE and VIEW for EMP give "EMP   TABLE?".
		String type = symbol.types[0];
		if (1 < symbol.types.length) type = type+"?";
		return "{\"contents\":\"" + symbol.name + "   " + type + "\"}";
    }

    public String signatureHelp(NamedValue param) { 
		throw new AssertionError("Unimplemented");
    }

     
    /**
     * Retrieves the DDL of an object via DBMS_METADATA.GET_DDL.
     */
    final String definitionQuery =
		"select DBMS_METADATA.GET_DDL(?,?,?) FROM dual\n"; 
	
    /**
     * VS Code calls this "go to declaration", method name is "definition" in query and request. 
     */
    public/* Location */Object gotoDefinition(NamedValue param, OutputStream send) { 
    	NamedValue doc = param.child("\"textDocument\"");
    	NamedValue uri = doc.child("\"uri\"");
    	lastUrl = uri.atomic;
        NamedValue position = param.child("\"position\"");
        int line = Integer.parseInt(position.child("\"line\"").atomic);
        int character = Integer.parseInt(position.child("\"character\"").atomic);

       	BackgroundParser parser = parsers.get(uri.atomic);
       	// Without an associated Catalog nothing can be resolved, so the error is returned before
       	// waiting for the parse.
       	Catalog catalog = getAssociatedCatalog(lastUrl);
    	if (catalog == null)
    		return new ResponseError(-32099, Util.sugarcoatText("Document is not associated with connection"), "");
    	
		// Waits so that the text, tokens and parse used below all belong to the current text.
		parser.waitForParsingFinish();

		String input = parser.text;
		int pos = parser.lineNo2CharPos1(line+1) + character;  // LSP 3.0: 0-based
        int from = LexerToken.char2lex(parser.src, pos);
		SymbolContext symbol = catalog.getSymbol(parser, from);
		// When no symbol is found, the message names the token under the cursor, and a syntax
		// check appends its detailed message if the text has an error.
		if (null == symbol) {
			SyntaxError err = SyntaxError.checkSyntax(parser.text, new String[]{parser.topSymbol}, parser.src, parser.earley, parser.matrix);
			String msg = "Didn't find the object " + LexerToken.getTokenAtCharOffset(parser.src,pos).content;
			if (err != null) 
				msg += ". " + err.getDetailedMessage();
			LSP.LOG.log(Level.WARNING, msg, "");
			return new ResponseError(-32601, Util.sugarcoatText(msg), "");
		}
		
		// Database objects are fetched through the Catalog and opened as a generated file; any
		// other symbol points to its declaring token in this document.
		if (symbol.isDbObject()) {
			try {
				Item object = catalog.getObject(symbol);
				if (object == null) 
					return new ResponseError(-32601, Util.sugarcoatText("Object " + symbol.name + " not found"), "");

				return locate(send, object);
			} catch (SQLException e) {
				LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
				// -32603 is the JSON-RPC internal error code.
				return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), e);
			} 
		} else {
			int offset = parser.src.get(symbol.declaration).begin;
			line = parser.charPos2LineNo1(offset);
			character = offset-parser.lineNo2CharPos1(line);
			Range range = new Range(new Position(line-1, character), 
									new Position(line-1, character+parser.src.get(symbol.declaration).content.length()));
			return new Location(Util.cleanText(lastUrl), range);
		}
    }
    
    /**
     * Writes the object's definition into a new file named after the object, next to the current
     * document, and returns a location at its start. An empty definition yields null.
     */
    private Object locate(OutputStream send, Item object) {
		Catalog catalog = getAssociatedCatalog(lastUrl);
		try {
			String content = catalog.queryObjectDefinition(object);
			if (content.length() == 0) return null;  // object not found
			String url = lastUrl.substring(1, lastUrl.length()-1);
			int dirLen = url.lastIndexOf('/');
			url = url.substring(0, dirLen+1) + object.name + ".sql";
        	lsp.createFile(send, url, Util.sugarcoatText(content.toString()));
        	// The generated file inherits the current document's connection under a quoted key,
        	// like other documents, so requests made in it resolve against the same Catalog.
        	filename2connstr.put('"' + url + '"', filename2connstr.get(lastUrl));
			Range zero = new Range(new Position(0, 0), new Position(0, 0));
			return new Location(url, zero);
		} catch (SQLException | IOException e) {
			LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
			return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), object.toString());
		}
    }

	public String findReferences(NamedValue param) { 
		throw new AssertionError("Unimplemented"); 
    }

	public DocumentSymbol[] documentSymbol(NamedValue param) { 
    	NamedValue doc = param.child("\"textDocument\"");
    	NamedValue uri = doc.child("\"uri\"");
    	lastUrl = uri.atomic;
    	
       	BackgroundParser parser = parsers.get(uri.atomic);
       	boolean done = parser.waitForParsingFinish();
       	if (!done) {
       		return new DocumentSymbol[0];
       	}
       	// An empty text has no tokens, so there is nothing to outline.
       	if (parser.src.size() == 0)  // expression: text == ""
			return new DocumentSymbol[0];
       	
    	// The nodes parser.filter yields, starting from the root, become the document outline.
    	DocumentSymbol[] ret = parser.filter(parser.root).toArray(new DocumentSymbol[0]);
		return ret;
    }

	public SymbolInformation[] workspaceSymbols(NamedValue param) { 
		throw new AssertionError("Unimplemented"); 
    }

	public String codeAction(NamedValue param) { 
		throw new AssertionError("Unimplemented"); 
    }

    public CodeLens[] codeLens(NamedValue param) { 
    	NamedValue doc = param.child("\"textDocument\"");
    	NamedValue uri = doc.child("\"uri\"");
    	lastUrl = uri.atomic;

    	BackgroundParser parser = parsers.get(uri.atomic);
       	boolean done = parser.waitForParsingFinish();
       	if (!done) {
       		return new CodeLens[0];
       	}
       	// Lenses exist only after the second phase, so both waits must succeed; if either fails,
       	// an empty array is returned.
       	done = parser.waitForArboriFinish();
       	if (!done) {
       		return new CodeLens[0];
       	}
       	
    	return parser.codeLens;
    }

    public CodeLens resolveCodeLens(NamedValue param) { 
		throw new AssertionError("Unimplemented"); 
    }

	public String prepareRename(NamedValue param) { 
		throw new AssertionError("Unimplemented"); 
    }

	public String rename(NamedValue param) { 
		throw new AssertionError("Unimplemented"); 
    }

	public void didChangeWorkspaceFolders(NamedValue param) { 
		throw new AssertionError("Unimplemented");
	}

	/**
	 * Formats the whole document and returns a single text edit replacing it.
	 */
	public String formatting(NamedValue param) throws IOException {
    	NamedValue doc = param.child("\"textDocument\"");
    	NamedValue uri = doc.child("\"uri\"");
    	lastUrl = uri.atomic;
		BackgroundParser parser = parsers.get(uri.atomic);
       	String input = parser.text;
    	// Formats the latest text without waiting for a reparse.
    	String formatted = new Format().format(input);
    	// line far beyond the document end, so the edit covers the whole text
    	int lastLine = 999999;
    	String result = Util.sugarcoatText(formatted);
    	return "[{"+
    			   "\"range\":{"+
    			       "\"start\":{\"line\":0,\"character\":0},"+
    			       "\"end\":{\"line\":"+lastLine+",\"character\":0}"+
    			   "}, "+
    			   "\"newText\":\"" + result + "\""+
    		    "}]"	;		
	}
	
	public ColorInformation[] documentColor(NamedValue param) { 
    	NamedValue doc = param.child("\"textDocument\"");
    	NamedValue uri = doc.child("\"uri\"");
    	lastUrl = uri.atomic;
    	
       	BackgroundParser parser = parsers.get(uri.atomic);
       	boolean done = parser.waitForParsingFinish();
   		if (!done) {
   			return new ColorInformation[0];
   		}
    	
    	Set<ColorInformation> ret = new HashSet<>();
    	// Visits nodes from the root in the order next() gives, and stops at the first node that
    	// covers no tokens.
    	for (ParseNode p = parser.root; p != null; p = p.next()) {	    			
    		if (p.from == p.to) 
    			return ret.toArray(new ColorInformation[0]);
			// The colour marker covers only the first character of the node's first token.
			int pos = parser.src.get(p.from).begin;
			int line = parser.charPos2LineNo1(pos);
			int lineStart = parser.lineNo2CharPos1(line);
			Position start = new Position(line-1, pos-lineStart);
			Position end = new Position(line-1, pos-lineStart+1);
    		Range range = new Range(start, end);
    		// Only CONNECT commands with at least six tokens are marked, taking user, password and
    		// connection from indices 1, 3 and 5 and unquoting the connection as isAlive does.
    		if (p.contains(SqlEarley.getInstance().CONNECT)) {
    			List<LexerToken> command = parser.src.subList(p.from, p.to);
    			if (command.size() >= 6) {
    				String user = command.get(1).content;
    				String pwd = command.get(3).content;
    				String conn = command.get(5).content.trim();
    				if (conn.startsWith("\"")) 
    					conn = conn.substring(1, conn.length()-1);
    				// The marker shows whether a Catalog is cached under the rebuilt connection
    				// string; it does not test the connection itself.
    				boolean isConnected = connstr2catalog.containsKey(Catalog.connectionString(user, pwd, conn));
    				ret.add(new ColorInformation(range, isConnected ? Color.connected : Color.disconnected));
    			}
    		}
    	}
    	return ret.toArray(new ColorInformation[0]);
    }

    public Jsonable[] colorPresentation(NamedValue params) { 
    	// Every colour gets the same single presentation label.
    	return new ColorPresentation[]{new ColorPresentation("(+)")};
    }

	public FoldingRange[] foldingRange(NamedValue param) { 
    	NamedValue doc = param.child("\"textDocument\"");
    	NamedValue uri = doc.child("\"uri\"");
    	lastUrl = uri.atomic;
    	
       	BackgroundParser parser = parsers.get(uri.atomic);
       	boolean done = parser.waitForParsingFinish();
   		if (!done) {
   			return new FoldingRange[0];
   		}
    	// Returns the folding ranges the parser collected, once its parse has finished.
    	return parser.foldingRanges.toArray(new FoldingRange[0]);
    }

	public String documentLink(NamedValue param) { 
		throw new AssertionError("Unimplemented"); 
    }

    public void doAsyncWork() {
    }

    public Object executeCommand(NamedValue params, OutputStream send) { 
    	NamedValue args = params.child("\"arguments\"");
    	NamedValue cmd = args.firstChild();
    	String cmdPlusArg = Util.cleanText(cmd.atomic);
    	
    	List<LexerToken> src = LexerToken.parse(cmdPlusArg, "`");
    	
    	// Each token's first and last characters are delimiters that the substrings strip. The
    	// first token is the lens class name, the second its node, and an optional third its
    	// argument, which defaults to "empty".
    	String className = src.get(0).content.substring(1, src.get(0).content.length()-1);
    	String node = src.get(1).content.substring(1, src.get(1).content.length()-1);
    	String argument = "empty";
    	if (2 < src.size())
    		argument = src.get(2).content.substring(1, src.get(2).content.length()-1);
    	
    	// Uses the last addressed document's parser, not one named by the request.
    	BackgroundParser parser = parsers.get(getLastUrl());
	   	parser.waitForParsingFinish();
	   	parser.waitForArboriFinish(); // an edit clears the lenses until the new text's are made
	   	
	   	// Looks up the lens by class, node and argument among the current lenses, and lets it run
	   	// the command, writing its output to send.
	   	CodeLens codeLens = CodeLens.find(parser.codeLens, className, node, argument);
    	return codeLens.executeCommand(send);
    }

    /**
     * Sends a refresh for every non-empty open document.
     */
    public void documentsBump(OutputStream send) {
 		for (String u: parsers.keySet()) {
   			BackgroundParser bp = parsers.get(u);
   			// Documents with empty text get no refresh.
   			if (0 < bp.text.length()) {
   				lsp.documentBump(send, u, bp);
   			}
		}
    }

	/**
	 * Renderer for result grids; it is a CsvRenderer until setRenderer replaces it.
	 */
	GridRenderer renderer = new CsvRenderer();

	public GridRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(GridRenderer newValue) {
		renderer = newValue;
	}


	/**
	 * Path of history.sql, fixed from the document of the first logged statement and kept
	 * afterwards.
	 */
	private String historyUrl = null;
	private final int defaultHistoryLength = 200;
	/**
	 * Size that setHistory ON restores; OFF saves the current size here first.
	 */
	private int lastHistoryLength = defaultHistoryLength;
	/**
	 * Number of history lenses allowed before the oldest entry is trimmed; below 1, nothing is
	 * logged.
	 */
	private int historyLength = -1; // no history

	/**
	 * ON restores the remembered size, OFF remembers the size and disables history, and any other
	 * mode must parse as an integer or a NumberFormatException is thrown. Example: 50, then OFF,
	 * then ON gives 50 again. A number does not become the remembered size until OFF is used.
	 */
	public void setHistory(OutputStream send, String mode) {
		if ("ON".equalsIgnoreCase(mode)) {
			historyLength = lastHistoryLength;
		} else if ("OFF".equalsIgnoreCase(mode)) {
			if (historyLength != -1) lastHistoryLength = historyLength;
			historyLength = -1; // no history
		} else {
			int len = Integer.parseInt(mode);
			historyLength = len; // (re)size history
		}
	}


	public void logStatement(String sql, OutputStream send) {
		// A length of 0 disables logging just as -1 does.
		if (historyLength < 1) return;
		if (historyUrl == null) {
			int cut = getLastUrl().lastIndexOf('/');
			historyUrl = getLastUrl().substring(1, cut+1) + "history.sql";
		}
		String connStr = getAssociatedConnstr(getLastUrl());
		// The history file shares the current document's connection.
		associateConnection('"' + historyUrl + '"', connStr);
		
		String connectCmd = "connect " + connStr;

		Date date = new Date(); 
		// When history.sql is not open as a document, a file is created holding the connect line,
		// a dated comment and the statement, and trimming is skipped.
		BackgroundParser historyParser = parsers.get('"' + historyUrl + '"');
		if (historyParser == null) {
			getLSP().createFile(send, historyUrl, Util.sugarcoatText(connectCmd + "\n\n/* " + date + " */\n" + sql + ";\n\n"));
			return;
		}
			
		Position zero = new Position(0, 0);
		Range delete = new Range(zero, zero);

       	// Trimming depends on the lenses, so the second analysis phase must finish; if it does
       	// not, the statement is not logged.
       	boolean done = historyParser.waitForArboriFinish();
   		if (!done) {
   			System.err.println("**** historyParser.waitForArboriFinish()=false");
   			System.err.println("historyParser.text=" + historyParser.text + ".");
   			return;
   		} 

		// Once there are more lenses than historyLength, the oldest entry is deleted in the same
		// edit that appends the new one.
		if (historyLength < historyParser.codeLens.length) {
   			CodeLens command2 = CodeLens.rangedCommandAt(historyParser.codeLens, 2);
   			// If the ranged command at index 2 is a CONNECT, the first CONNECT has no statement
   			// after its first one, so both go, up to the line after that statement.
   			if (command2.node.contains("CONNECT")) {
   				// delete the leading CONNECT together with the command after it
   				Range r0 = CodeLens.rangedCommandAt(historyParser.codeLens, 0).getRange();
   				Range r1 = CodeLens.rangedCommandAt(historyParser.codeLens, 1).getRange();
   				Position end = new Position(r1.end.line+1, 0);
   				delete = new Range(r0.start, end);
   			} else {
   				// regular command
   				// delete first command (after CONNECT commands)
   				Range r1 = CodeLens.rangedCommandAt(historyParser.codeLens, 1).getRange();
   				Position start = new Position(r1.start.line - 2, 0);
   				Position end = new Position(r1.end.line + 1, 0);
   				delete = new Range(start, end);
   			}
		}
   		// last CONNECT
   		String lastConnect = "";
   		// Scans the lenses from the end for the most recent CONNECT and takes its exact source
   		// text, from its first token to its last.
   		for (int i = historyParser.codeLens.length-1 ; 0 <= i; i--) {
   			CodeLens command = historyParser.codeLens[i];
   			if (command.node.contains("CONNECT")) {
   				lastConnect = historyParser.text.substring(historyParser.src.get(command.node.from).begin, historyParser.src.get(command.node.to-1).end);
   				break;
   			}
   		}
   		// The connect line is repeated only when the connection differs from the last one in the
   		// file, compared ignoring case.
   		if (lastConnect.equalsIgnoreCase(connectCmd)) 
   			connectCmd = "";
   		else 
   			connectCmd += "\n\n";

		// Deletes the trim range, which is empty at 0,0 when nothing is trimmed, and appends at a
		// line far past the end of the file.
		getLSP().documentInsert(delete, 
								new Range(new Position(999999, 0), new Position(999999, 0)), 
								send, 
								historyUrl, 
								"", 
								Util.sugarcoatText(connectCmd + "/* " + date + " */\n" + sql + ";\n\n"));
	}
}
