/*
 * Sets a JVM system property from a SET PROPERTY key value command. The command is parsed against
 * the grammar held in _typeCommand. Parse errors are written to the context and handleEvent
 * returns false. On success it logs and writes a message naming the key, the new value and any
 * previous value, then calls System.setProperty.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParameterBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * SET PROPERTY command implementation: sets a Java system property.
 */
public class SetJavaProperty extends CommandListener
{
		private Logger logger = Logger.getLogger(getClass().getName());

		@Override
		public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
		{
		}


		@Override
		public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
		{
		}


		@Override
		public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
		{
				Parser parser = new Parser(_typeCommand, ctx.getEnvironment());
				Optional<ParsedCommand> parsedCommand = parser.parse(cmd.getSql(), (error) -> {
						ctx.write(error + "\n");
				});
				boolean correctlyParsed = parsedCommand.isPresent();
				if (correctlyParsed) {
						ParsedCommand command = parsedCommand.get();
						String KEY = (String) command.getParameterValue(TypeId.KEY);
						String VALUE = (String) command.getParameterValue(TypeId.VALUE);
						// The old value is read before setProperty so the message can show it. For
						// example, setting foo to bar when foo was baz formats the message with
						// "foo" and "bar (baz)\n".
						String old = System.getProperty(KEY);
						if (old != null) {
								old = " (" + old + ")\n";
						} else {
								old = "\n";
						}
						String message = MessageFormat.format(Messages.getString("ChangeLoggerLevel.1"), KEY, VALUE + old);
						logger.info(message);
						ctx.write(message);
						System.setProperty(KEY, VALUE);
						return true;
				} else {
						// Reports the command as unhandled when parsing fails, after the parser's
						// errors have been written.
						return false;
				}
		}

		/**
		 * The grammar is SET, then PROPERTY, then two required String parameters. The TypeId
		 * constants name the nodes and are the handles used to read KEY and VALUE from the parsed
		 * command.
		 */
		private final Type _typeCommand =
						Factory.type(TypeId.SET).name("SET")
										.add(Factory.type(TypeId.PROPERTY).name("PROPERTY")
														 .add(((ParameterBuilder) Factory.parameter(TypeId.KEY).name("KEY").dataType(String.class).required()).build())
														 .add(((ParameterBuilder) Factory.parameter(TypeId.VALUE).name("VALUE").dataType(String.class).required()).build())
														 .build())
										.build();

		public enum TypeId implements Id
		{
				SET, PROPERTY, KEY, VALUE
		}

}
