/*
 * Identifies the command and its two inputs for the parser. Underscores in the default name become
 * hyphens, and help ids turn hyphens back into underscores.
 */
package oracle.dbtools.extension.nl2sql;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/**
 * Option identifiers for NL2SQL.
 */
enum Nl2SqlOptionIds implements Id {
	NL2SQL,
	QUESTION,
	SESSION_ID;

	@Override
	public String getName() {
		return Id.super.getName().replace("_", "-");
	}

	@Override
	public String getHelpId() {
		return Id.super.getHelpId().replace("-", "_");
	}
}
