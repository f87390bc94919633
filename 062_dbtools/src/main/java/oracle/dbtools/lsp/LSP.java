package oracle.dbtools.lsp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.app.CompletionList;
import oracle.dbtools.lsp.features.Position;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.parser.json.NamedValue;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;

/**
 * The language server's start: reads JSON-RPC messages framed by Content-Length headers from
 * standard input, hands them to {@link LanguageServer} and writes the answers and notifications
 * to standard output the same way.
 */
public class LSP {
	public static final Logger LOG = Logger.getLogger(LSP.class.getName());

	private final LanguageServer server = new LanguageServer(this);
	private int nextId = 1;

	public static void main(String[] args) throws IOException {
		// standard output carries the protocol only: what the code prints goes to standard error
		OutputStream send = System.out;
		System.setOut(System.err);
		new LSP().run(System.in, send);
		// the background parsers' threads do not end the program
		System.exit(0);
	}


	/**
	 * Serves until "exit" or the end of input.
	 */
	public void run(InputStream in, OutputStream send) throws IOException {
		String json;
		while ((json = read(in)) != null) {
			Message msg = message(json);
			if ("exit".equals(msg.method))
				return;
			if (msg.isProcessable() && msg.method != null)
				process(msg, send);
		}
	}

	static Message message(String json) {
		NamedValue root = NamedValue.parse(json);
		Message msg = new Message();
		NamedValue v = root.child("\"jsonrpc\"");
		if (v != null)
			msg.jsonrpc = Util.cleanText(v.atomic);
		v = root.child("\"id\"");
		if (v != null)
			msg.id = Integer.parseInt(Util.cleanText(v.atomic));
		v = root.child("\"method\"");
		if (v != null)
			msg.method = Util.cleanText(v.atomic);
		msg.params = root.child("\"params\"");
		msg.result = root.child("\"result\"");
		return msg;
	}

	void process(Message msg, OutputStream send) {
		Object result = null;
		try {
			NamedValue p = msg.params;
			switch (msg.method) {
			case "initialize": result = server.initialize(p); break;
			case "initialized": server.initialized(); break;
			case "shutdown":
				try {
					server.shutdown();
				} catch (RuntimeException e) {
					LOG.log(Level.FINE, e.getMessage());
				}
				break;
			case "textDocument/didOpen": publish(send, server.didOpenTextDocument(p)); break;
			case "textDocument/didChange": publish(send, server.didChangeTextDocument(p)); break;
			case "textDocument/didSave": server.didSaveTextDocument(p); break;
			case "textDocument/didClose": server.didCloseTextDocument(p); break;
			case "textDocument/completion": result = completion(server.completion(p)); break;
			case "textDocument/hover": result = server.hover(p); break;
			case "textDocument/definition": result = server.gotoDefinition(p, send); break;
			case "textDocument/documentSymbol": result = server.documentSymbol(p); break;
			case "textDocument/codeLens": result = server.codeLens(p); break;
			case "textDocument/formatting": result = server.formatting(p); break;
			case "textDocument/documentColor": result = server.documentColor(p); break;
			case "textDocument/colorPresentation": result = server.colorPresentation(p); break;
			case "textDocument/foldingRange": result = server.foldingRange(p); break;
			case "workspace/executeCommand": result = server.executeCommand(p, send); break;
			default:
				result = new ResponseError(-32601, Util.sugarcoatText("Method not found: " + msg.method), msg.method);
			}
		} catch (Throwable e) {
			LOG.log(Level.SEVERE, e.getMessage(), e);
			result = new ResponseError(-32603, Util.sugarcoatText(String.valueOf(e.getMessage())), e);
		}
		if (msg.id == -1)
			return; // a notification gets no answer
		if (result instanceof ResponseError)
			write(send, "{\"jsonrpc\":\"2.0\",\"id\":" + msg.id + ",\"error\":" + ((ResponseError) result).toJson() + "}");
		else
			write(send, "{\"jsonrpc\":\"2.0\",\"id\":" + msg.id + ",\"result\":" + json(result) + "}");
	}

	private static String completion(CompletionList list) {
		StringBuilder ret = new StringBuilder("{\"isIncomplete\":false,\"items\":[");
		int i = 0;
		for (CompletionItem item : list.entries) {
			if (0 < i++)
				ret.append(',');
			ret.append("{\"label\":\"" + Util.sugarcoatText(item.entry) + "\"}");
		}
		return ret.append("]}").toString();
	}

	private static String json(Object result) {
		if (result == null)
			return "null";
		if (result instanceof Jsonable)
			return ((Jsonable) result).toJson();
		if (result instanceof Jsonable[]) {
			StringBuilder ret = new StringBuilder("[");
			int i = 0;
			for (Jsonable j : (Jsonable[]) result) {
				if (0 < i++)
					ret.append(',');
				ret.append(j.toJson());
			}
			return ret.append(']').toString();
		}
		// handlers answer JSON text, or a plain word such as a command's "OK", sent as a JSON string
		if (result instanceof String && !((String) result).startsWith("{") && !((String) result).startsWith("["))
			return "\"" + Util.sugarcoatText((String) result) + "\"";
		return result.toString();
	}

	private void publish(OutputStream send, PublishDiagnosticsParams params) {
		if (params != null)
			notify(send, "textDocument/publishDiagnostics", params.toJson());
	}

	private void notify(OutputStream send, String method, String params) {
		write(send, "{\"jsonrpc\":\"2.0\",\"method\":\"" + method + "\",\"params\":" + params + "}");
	}

	/**
	 * Sends the client a notification whose params are the text given.
	 */
	public void notifyClient(OutputStream send, String method, String text) {
		notify(send, method, "\"" + Util.sugarcoatText(text) + "\"");
	}

	private void request(OutputStream send, String method, String params) {
		int id;
		synchronized (this) {
			id = nextId++;
		}
		write(send, "{\"jsonrpc\":\"2.0\",\"id\":" + id + ",\"method\":\"" + method + "\",\"params\":" + params + "}");
	}

	/**
	 * Asks the client to create the file (unquoted url) holding the content (already escaped).
	 */
	public void createFile(OutputStream send, String url, String content) {
		String uri = "\"" + url + "\"";
		Position zero = new Position(0, 0);
		request(send, "workspace/applyEdit", "{\"edit\":{\"documentChanges\":["
				+ "{\"kind\":\"create\",\"uri\":" + uri + ",\"options\":{\"overwrite\":true}},"
				+ "{\"textDocument\":{\"uri\":" + uri + ",\"version\":null},\"edits\":[{\"range\":"
				+ new Range(zero, zero).toJson() + ",\"newText\":\"" + content + "\"}]}]}}");
	}

	/**
	 * Asks the client to replace the text in the first range and insert the text at the second
	 * (texts already escaped) in the document at the unquoted url.
	 */
	public void documentInsert(Range replace, Range insert, OutputStream send, String url, String replacement, String text) {
		request(send, "workspace/applyEdit", "{\"edit\":{\"changes\":{\"" + url + "\":["
				+ "{\"range\":" + replace.toJson() + ",\"newText\":\"" + replacement + "\"},"
				+ "{\"range\":" + insert.toJson() + ",\"newText\":\"" + text + "\"}]}}}");
	}

	/**
	 * After a command changed what a document shows: its diagnostics again, and a code lens refresh.
	 */
	public void documentBump(OutputStream send, String url, BackgroundParser parser) {
		publish(send, parser.publishDiagnostics());
		request(send, "workspace/codeLens/refresh", "null");
	}

	synchronized void write(OutputStream send, String json) {
		try {
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			send.write(("Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			send.write(body);
			send.flush();
		} catch (IOException e) {
			LOG.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * One message body, or null at the end of input.
	 */
	static String read(InputStream in) throws IOException {
		int length = -1;
		while (true) {
			String header = line(in);
			if (header == null)
				return null;
			if (header.isEmpty()) {
				if (length < 0)
					continue;
				break;
			}
			if (header.toLowerCase().startsWith("content-length:"))
				length = Integer.parseInt(header.substring(15).trim());
		}
		byte[] body = in.readNBytes(length);
		if (body.length < length)
			return null;
		return new String(body, StandardCharsets.UTF_8);
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream ret = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c == -1)
				return ret.size() == 0 ? null : ret.toString(StandardCharsets.US_ASCII);
			if (c != '\r')
				ret.write(c);
		}
		return ret.toString(StandardCharsets.US_ASCII);
	}
}
