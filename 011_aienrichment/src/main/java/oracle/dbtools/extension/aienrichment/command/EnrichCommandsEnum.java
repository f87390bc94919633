package oracle.dbtools.extension.aienrichment.command;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/**
 * Ids of the annotation command and its subcommands; typed in lower case with hyphens
 * (AUTO_ANNOTATE is "auto-annotate"), each also its help key.
 */
public enum EnrichCommandsEnum implements Id {
	ANNOTATION, INSTALL, STATUS, ANNOTATE, LIST_TABLES, LIST_GROUPS, AUTO_ANNOTATE, REPORT, ADD_GROUP,
	EDIT_ANNOTATION, DELETE_GROUP, DELETE_ANNOTATION, ADD_TO_GROUP, REMOVE_FROM_GROUP, GET_ANNOTATION, STATS,
	MOST_REFERENCED_TABLES;

	@Override
	public String getName() {
		return Id.super.getName().replace("_", "-");
	}

	@Override
	public String getHelpId() {
		return Id.super.getHelpId().replace("-", "_");
	}
}
