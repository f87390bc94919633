/*
 * Carries a document URI with its diagnostics and writes them as the JSON params of a
 * publish-diagnostics notification. The uri is appended unchanged, so it must already be a quoted
 * JSON string, and entries are separated by commas.
 */
package oracle.dbtools.lsp;

import oracle.dbtools.lsp.features.Diagnostic;

/**
 * Params for publish diagnostics notification
 */
public class PublishDiagnosticsParams implements Jsonable {
	String uri;
	Diagnostic[] diagnostics;
	public PublishDiagnosticsParams(String uri, Diagnostic diagnostic) {
		this.uri = uri;
		this.diagnostics = new Diagnostic[]{diagnostic};
	}
	public PublishDiagnosticsParams(String uri, Diagnostic[] diagnostics) {
		this.uri = uri;
		this.diagnostics = diagnostics;
	}
	@Override
	public String toJson() {
		StringBuilder ret = new StringBuilder("{");
		ret.append("  \"uri\": "+ uri + ", \"diagnostics\": [");
		int pos = 0;
		for (Diagnostic entry: diagnostics) {
			if (0 < pos++)
				ret.append(',');
			ret.append(entry.toJson());
		}
		ret.append("]}");
		return ret.toString();
	}
}
