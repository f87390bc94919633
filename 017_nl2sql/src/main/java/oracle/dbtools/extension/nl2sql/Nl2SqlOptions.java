/*
 * Builds the parser Type for nl2sql. It has a required String parameter named question and an
 * optional Long option session-id, abbreviated sid. Both are keyed by Nl2SqlOptionIds so the
 * command handler can read their values back by id.
 */
package oracle.dbtools.extension.nl2sql;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.OptionBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parameter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParameterBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * Command options and parameters for {@code nl2sql}.
 */
final class Nl2SqlOptions {
	static final Parameter<String> QUESTION_P = Factory.parameter(Nl2SqlOptionIds.QUESTION)
			.name("question")
			.dataType(String.class)
			.required()
			.build();
	/**
	 * Without required(), this option may be left out of the command.
	 */
	static final Option<Long> SESSION_ID_O = Factory.option(Nl2SqlOptionIds.SESSION_ID)
			.name("session-id")
			.abbrevs("sid")
			.dataType(Long.class)
			.build();

	private Nl2SqlOptions() {
	}

	/**
	 * Builds a new Type on each call from the shared parameter and option instances.
	 */
	static Type commandType() {
		return Factory.type(Nl2SqlOptionIds.NL2SQL)
				.add(QUESTION_P)
				.add(SESSION_ID_O)
				.build();
	}
}
