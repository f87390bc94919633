package oracle.dbtools.extension.aienrichment.core.completers;

/** Completes the name of an existing annotation group. */
public class GroupCompleter extends QueryCompleter {
	public GroupCompleter() {
		super("getAllGroupsQuery");
	}
}
