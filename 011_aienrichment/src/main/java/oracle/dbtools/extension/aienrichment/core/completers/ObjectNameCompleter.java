package oracle.dbtools.extension.aienrichment.core.completers;

/** Completes the name of a table or view of the schema, or a column as TABLE.COLUMN. */
public class ObjectNameCompleter extends QueryCompleter {
	public ObjectNameCompleter() {
		super("getObjectNamesQuery");
	}
}
