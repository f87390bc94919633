package oracle.dbtools.extension.aienrichment.core.completers;

/** Completes a label already used by an annotation of the schema. */
public class ExistingLabelCompleter extends QueryCompleter {
	public ExistingLabelCompleter() {
		super("getAnnotationLabelsQuery");
	}
}
