/*
 * Offers the fixed object types that start with the typed prefix, compared in upper case, so "ta"
 * yields TABLE and TABLE COLUMN; no connection is needed.
 */
package oracle.dbtools.extension.aienrichment.core.completers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

/** Completes the type of an annotated object. */
public class TypeCompleter implements SemanticCompleter {
	/**
	 * The list order is the order the items are offered in, and List.of makes the list immutable.
	 */
	static final List<String> TYPES = List.of("TABLE", "TABLE COLUMN", "VIEW", "VIEW COLUMN", "MATERIALIZED VIEW",
			"INDEX", "DOMAIN");

	@Override
	public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> options) {
		String typed = prefix == null ? "" : prefix.toUpperCase(Locale.ROOT);
		List<CompletionItem> items = new ArrayList<>();
		for (String type : TYPES) {
			if (type.startsWith(typed)) {
				items.add(new CompletionItem(type));
			}
		}
		return items;
	}
}
