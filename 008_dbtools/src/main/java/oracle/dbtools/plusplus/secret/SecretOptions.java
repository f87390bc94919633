/*
 * Defines the parser grammar for the SECRET command. A static block builds three subcommand types,
 * then combines them under the top-level COMMAND type: SET takes a required name and value, LIST
 * takes nothing, and UNSET takes a required name. SecretCommand uses these Type instances both to
 * parse statements and as keys for dispatch.
 */
package oracle.dbtools.plusplus.secret;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.parser.TypeBuilder;

public final class SecretOptions {

	/**
	 * Identifiers for the command, its subcommands and its parameters; each parameter's enum name
	 * also serves as its help id.
	 */
	public enum Symbol implements Id {
		SECRET,
		SET,
		LIST,
		UNSET,
		SECRET_NAME,
		SECRET_VALUE;
	}
	
	/**
	 * Package-private so SecretCommand can map them to handlers; they are assigned once in the
	 * static block below.
	 */
	static final Type SET_COMMAND;
	static final Type LIST_COMMAND;
	static final Type UNSET_COMMAND;
	static final Type COMMAND;
	
	static {
		TypeBuilder builder = Factory.type(Symbol.SET);
		builder.add(Factory.parameter(Symbol.SECRET_NAME)
				.helpId(Symbol.SECRET_NAME.name())
				.required()
				.build());
		builder.add(Factory.parameter(Symbol.SECRET_VALUE)
				.helpId(Symbol.SECRET_VALUE.name())
				.required()
				.build());
		SET_COMMAND = builder.build();
		
		TypeBuilder builder2 = Factory.type(Symbol.LIST);
		LIST_COMMAND = builder2.build();
		
		TypeBuilder builder3 = Factory.type(Symbol.UNSET);
		builder3.add(Factory.parameter(Symbol.SECRET_NAME)
				.helpId(Symbol.SECRET_NAME.name())
				.required()
				.build());
		UNSET_COMMAND = builder3.build();
		
		// Built last, because it embeds the three subcommand types created above.
		COMMAND = Factory.type(Symbol.SECRET)
				.helpId(Symbol.SECRET.name())
				.add(SET_COMMAND)
				.add(LIST_COMMAND)
				.add(UNSET_COMMAND)
				.build();
	}
}
