/*
 * Option identifiers whose displayed names use hyphens in place of underscores.
 */
package oracle.dbtools.extension.aienrichment.command;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

public enum EnrichOptionsEnum implements Id {
	DEBUG, VERBOSE, TYPE, NAME, LABEL, VALUE, GROUP, PROMPT, PROMPT_FILE, REFERENCES, LIST, IGNORE_LIST, OUTPUT;

	/**
	 * If the inherited name is "PROMPT_FILE", this returns "PROMPT-FILE"; getHelpId turns hyphens
	 * back into underscores.
	 */
	@Override
	public String getName() {
		return Id.super.getName().replace("_", "-");
	}

	@Override
	public String getHelpId() {
		return Id.super.getHelpId().replace("-", "_");
	}
}
