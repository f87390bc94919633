/*
 * Runs one plugin command chosen from the command line. The static main turns the container URL
 * into a file and resolves the configuration directory, prompting for it when the command requires
 * one. It also resolves the context path, then builds an ApplicationContext in which the war file
 * is registered as a named File dependency. From that context it acquires a Commands instance,
 * runs the instance main, and closes the context afterward. The instance main finds
 * CommandProvider classes by their @Command name and parses the remaining arguments against that
 * annotation into a map. It then executes a new factory-made instance with the map. Parse errors
 * print the command's help followed by the reason.
 */
package oracle.dbtools.cmdline;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.app.ApplicationLifeCycle;
import oracle.dbtools.common.app.Version;
import oracle.dbtools.common.config.dir.ConfigDir;
import oracle.dbtools.common.config.dir.NotSpecifiedException;
import oracle.dbtools.common.di.Dependencies;
import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.Factory;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.uri.ContextPath;
import oracle.dbtools.common.uri.ContextPaths;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class Commands {

	/**
	 * The console named "stdout" receives the invalid-command and parse-error text written by this
	 * class.
	 */
	@Inject
	Commands(@Named("stdout") final Appendable console, final Dependencies dependencies, final Factory factory) {
		this.dependencies = dependencies;
		this.console = console;
		this.factory = factory;
	}

	public void main(String[] args) throws Exception {
		final Iterable<Class<?>> commands = dependencies
				.providers(CommandProvider.class);

		// This holds the names still to be found among the providers. The lookup loop removes each
		// name as it finds it and stops early once the set is empty.
		Set<String> requiredCmds = new HashSet<String>(9);
		String cmdName = "help";
		
		requiredCmds.add("help");
		requiredCmds.add("default-cmd");
		requiredCmds.add("configdir");
		requiredCmds.add("standalone");
		requiredCmds.add("setup");
		requiredCmds.add("migrate");
		requiredCmds.add("installer");
		requiredCmds.add("migrateV2");
		requiredCmds.add("verify-schema");
		requiredCmds.add("version");
		
		// With no arguments the command is "install", and a lone "--help" selects "help".
		// Otherwise the first argument is the command name and is dropped from args, so
		// ["setup","--x"] gives "setup" with ["--x"]. "--help" followed by other arguments is
		// taken as a command name.
		if (args.length == 0) {
			cmdName = "install";
		} else if (args.length == 1 && "--help".equals(args[0])) {
			cmdName = "help";
		} else {
			cmdName = args[0];
			args = Arrays.copyOfRange(args, 1, args.length);
		}
		
		// "install", "uninstall", "validate" and "schema" are not in the fixed list, so each one
		// is looked up only when it is the requested command. In every other case its lookup below
		// returns null.
		requiredCmds.add(cmdName);

		@SuppressWarnings("unchecked")
		Maps.Builder<String, Class<?>> builder = (Maps.Builder<String, Class<?>>)Maps.builder();   
		
		// For each name, the first provider found wins, because the name leaves the set once it is
		// added. A provider without @Command makes metadata throw IllegalArgumentException, and
		// that exception leaves this method.
		for (Class<?> command : commands) {
			Command metadata = metadata(command);
			String name = metadata.name();
			if(requiredCmds.contains(name)){
				builder.add(name, command);
				requiredCmds.remove(name);
			}
			if(requiredCmds.isEmpty())break;
		}

		final Map<String, Class<?>> commandTypes = builder.build();
		final Class<?> helpCommand = commandTypes.get("help");
		final Class<?> defaultCommand = commandTypes.get("install");
		final Class<?> configDirCommand = commandTypes.get("configdir");
		final Class<?> standaloneCommand = commandTypes.get("standalone");
		final Class<?> setupCommand = commandTypes.get("setup");
		final Class<?> migrateCommand = commandTypes.get("migrate");
		final Class<?> installerCommand = commandTypes.get("installer");
		final Class<?> migrateV2Command = commandTypes.get("migrateV2");
		final Class<?> verifySchemaCommand = commandTypes.get("verify-schema"); 
		final Class<?> uninstallCommand = commandTypes.get("uninstall");
		final Class<?> validateCommand = commandTypes.get("validate");
		final Class<?> versionCommand = commandTypes.get("version");
		final Class<?> schemaCommand = commandTypes.get("schema");

		Class<?> provider = commandTypes.get(cmdName);

		// An unknown name runs the help command and then prints the invalid-command message.
		if (provider == null) {
			invalidCommand(cmdName, helpCommand);
			return;
		}

		Command metadata = null;
		try {
			metadata = metadata(provider);
		} catch (final IllegalArgumentException e) {
			invalidCommand(cmdName, helpCommand);
			return;
		}

		try {
			Map<String, Object> arguments = null;
			// install receives the classes of the other commands under their names. Its arguments
			// are parsed only when some are given, so a bare invocation skips option and argument
			// checks.
			if (defaultCommand == provider) {

				// Commands handed to the install command
				@SuppressWarnings("unchecked")
				Maps.Builder<String, Object> requiredCommands = (Maps.Builder<String, Object>) Maps.builder();

				requiredCommands.add("configdir", configDirCommand);
				requiredCommands.add("standalone", standaloneCommand);
				requiredCommands.add("setup", setupCommand);
				requiredCommands.add("installer", installerCommand);
				requiredCommands.add("migrate", migrateCommand);
				requiredCommands.add("migrateV2", migrateV2Command);
				requiredCommands.add("verify-schema",  verifySchemaCommand);
				requiredCommands.add("version",  versionCommand);
				
				@SuppressWarnings("unchecked")
				Maps.Builder<String, Object> requiredValues = (Maps.Builder<String, Object>) Maps.builder();
				requiredValues.add(requiredCommands.build());

				if (args.length >= 1) {
					arguments = parameters(metadata, args);
					requiredValues.add(arguments);
				}

				execute(defaultCommand,	requiredValues.build());

			} else if (setupCommand == provider) {
				@SuppressWarnings("unchecked")
				Maps.Builder<String, Object> requiredValues = (Maps.Builder<String, Object>) Maps.builder();
				requiredValues.add("installer", installerCommand);

				if (args.length >= 1) {
					arguments = parameters(metadata, args);
					requiredValues.add(arguments);
				}
				execute(setupCommand, requiredValues.build());
			} else if (uninstallCommand == provider || validateCommand == provider || schemaCommand == provider) {
				@SuppressWarnings("unchecked")
				Maps.Builder<String, Object> requiredValues = (Maps.Builder<String, Object>) Maps.builder();
				requiredValues.add("installer", installerCommand);

				if (args.length >= 1) {
					arguments = parameters(metadata, args);
					requiredValues.add(arguments);
				}
				execute(provider, requiredValues.build());
			}  else {
				// Every other command is parsed even with no arguments. Missing required
				// positional arguments therefore raise CommandException here.
				arguments = parameters(metadata, args);
				execute(provider, arguments);
			}
		} catch (final CommandException e) {
			render(metadata, helpCommand, e);
		}
	}

	private Iterable<Argument> arguments(final Command command) {
		return Iterables.iterable(command.arguments());
	}

	/**
	 * The factory builds the command, and the cast fails if the class is not a CommandProvider. An
	 * exception from the command is logged at finest level, and only its localized message reaches
	 * the console. It is not rethrown, so the caller carries on normally.
	 */
	private void execute(Class<?> commandType,
			Map<String, Object> parameters) throws Exception {
		final CommandProvider instance = CommandProvider.class
				.cast(factory.newInstance(commandType));
		try {
			instance.execute(parameters);
		} catch (Exception e) {
			LOG.finest(e);
			LOG.console(e.getLocalizedMessage());
		}
	}

	/**
	 * The help command runs first with an empty map, so the general help text appears before the
	 * invalid-command message and its blank line.
	 */
	private void invalidCommand(String cmdName, Class<?> help)
			throws Exception {
		@SuppressWarnings("unchecked")
		final Maps.Builder<String, Object> builder = (Maps.Builder<String, Object>) Maps.builder();
		execute(help, builder.build());
		console.append(CommandMessages.format("INVALIDCOMMAND", cmdName));
		console.append("\n\n");
	}

	private boolean isArray(final Argument arg) {
		return arg.type().isArray();
	}

	private Command metadata(Class<?> command) {
		final Command metadata = command.getAnnotation(Command.class);
		if (metadata == null)
			throw new IllegalArgumentException(command.getName());
		return metadata;
	}

	/**
	 * @param command
	 *            the command.
	 * @param text
	 *            the possible option text, prefixed with <code>--</code>.
	 * @return the option or <code>null</code> if not found with matching name.
	 */
	private Option option(Command command, String text) {
		// Callers pass only text that starts with "--", so "--port" is matched as "port". Returns
		// null when no option has that name.
		final String name = text.substring(2);
		for (final Option option : command.options()) {
			if (name.equals(option.name()))
				return option;
		}
		return null;
	}

	/**
	 * First, every flag option defaults to FALSE. Then the tokens are scanned: a "--name" token
	 * that takes a value consumes the next token, converted to the option's type, while a flag
	 * becomes TRUE. All other tokens are kept as positional values in order. For example, with a
	 * valued option port and a flag secure, ["--port","8080","db"] gives port from "8080", secure
	 * FALSE, and the positional list ["db"].
	 */
	private Map<String, Object> parameters(Command command,
			String... commandArgs) {
		@SuppressWarnings("unchecked")
		Maps.Builder<String, Object> values = (Maps.Builder<String, Object>) Maps.builder();
		for (Option option : command.options()) {
			if (!option.hasArgument())
				values.put(option.name(), Boolean.FALSE);
		}

		final List<String> arguments = new ArrayList<String>();
		for (int i = 0; i < commandArgs.length; i++) {
			String text = commandArgs[i];

			final Object value;
			if (text.startsWith("--")) {
				Option option = option(command, text);
				if (option == null)
					throw CommandException.reason(command,
							CommandException.Reason.UNKNOWN_OPTION, text);
				String name = option.name();
				if (option.hasArgument()) {
					// The value is the token after the option. If the option is the last token,
					// that is a missing value.
					i++;
					if (commandArgs.length == i)
						throw CommandException.reason(command,
								CommandException.Reason.MISSING_OPTION_VALUE, text);
					text = commandArgs[i];
					if (text == null)
						throw CommandException.reason(command,
								CommandException.Reason.MISSING_OPTION_VALUE, text);
					value = PrimitiveTypes.valueOf(text, option.type());
				} else
					value = Boolean.TRUE;
				values.put(name, value);
			} else
				arguments.add(text);
		}

		// Positional values fill the declared arguments in order. Values left over after the last
		// non-array argument are ignored.
		final Iterator<Argument> args = arguments(command).iterator();
		final Iterator<String> iter = arguments.iterator();
		while (args.hasNext()) {
			Argument arg = args.next();
			Object value;

			// An array argument must be the last one declared and takes every remaining positional
			// value. With none left, it becomes an empty array.
			if (isArray(arg)) {
				if (args.hasNext())
					throw CommandException.reason(command,
							CommandException.Reason.ARRAY_ARGUMENT_NOT_LAST, arg.name());
				final List<String> elements = new ArrayList<String>();
				while (iter.hasNext())
					elements.add(iter.next());
				final Object[] array = (Object[]) Array.newInstance(arg.type().getComponentType(),
						elements.size());
				for (int i = 0; i < array.length; i++)
					array[i] = elements.get(i);
				value = array;
			} else if (iter.hasNext()) {
				final String text = iter.next();
				value = PrimitiveTypes.valueOf(text, arg.type());
			} else {
				// install and uninstall may omit trailing arguments. The missing argument is then
				// simply absent from the map.
				if (COMMANDS_NOT_REQUIRING_ARGS.contains(command.name()))
					continue;
				throw CommandException.reason(command,
						CommandException.Reason.MISSING_ARGUMENT_VALUE, arg.name());
			}

			values.put(arg.name(), value);
		}

		return values.build();
	}

	/**
	 * Runs help with "command" set to this command's name, so the help shown is specific to it. It
	 * then prints the exception's reason, formatted with the offending parameter name.
	 */
	private void render(Command cmd, Class<?> help,
			CommandException e) throws Exception {
		@SuppressWarnings("unchecked")
		final Maps.Builder<String, Object> builder = (Maps.Builder<String, Object>) Maps.builder();
		builder.add("command", new String[] { cmd.name() });
		execute(help, builder.build());
		final String parameterName = e.parameterName();
		console.append(e.reason().format(parameterName));
		console.append("\n\n");
	}

	/**
	 * The configuration directory is resolved, and possibly prompted for, before the context
	 * exists. The finally block closes the context even when the command or the service lookup
	 * fails.
	 */
	public static void main(URL container, String... args) throws Exception {
		final Appendable out = System.out;
		final File war = Files.file(container.toURI());
		final File conf = configDir(out, war, args);
		final String contextPath = contextPath(war, args);
		final ContextPath ctxPath = ContextPaths.instance().contextPath(
				contextPath);
		final ClassLoader classLoader = Thread.currentThread()
				.getContextClassLoader();
		final ApplicationContext appContext = new ApplicationContext(ctxPath, conf,
				out, System.err, 
				addWarDependency(
						ApplicationContext.loadServices(classLoader).ignore(ApplicationLifeCycle.class), war));
		try {
			final Commands template = appContext.services().acquire(
					Commands.class);
			template.main(args);
		} finally {
			appContext.close();
		}
	}

	private static Services.Builder addWarDependency(
			Services.Builder services, File war) {
		// Registers the war file as a File constrained by the name "war" (NAMED_WAR), so injection
		// points can ask for it by that name.
		return services.add(File.class, war, NAMED_WAR);
	}

	private static File configDir(Appendable out, File war, String... args)
			throws IOException {
		final ModifyConfigDir modifyConfigDir = new ModifyConfigDir(
				new ConsoleLog(out, Level.INFO), war);
		final String contextPath = contextPath(war, args);
		// Settings from ModifyConfigDir's map are merged with the JVM system properties before
		// ConfigDir looks for a location.
		final Map<String, String> initParameters = modifyConfigDir.asMap();
		final Map<String, String> env = Maps.merge(initParameters,
				Maps.asMap(System.getProperties()));
		File conf = null;
		try {
			final ConfigDir configDir = new ConfigDir(contextPath, env);

			conf = configDir.location();
		} catch (final NotSpecifiedException e) {
			if (configDirRequired(args)) {
				conf = promptForConfigDir(out, war, modifyConfigDir);
				modifyConfigDir.modify(conf.getAbsolutePath());
				ConfigDir configDir = new ConfigDir(contextPath,
						conf.getAbsolutePath());
				conf = configDir.location();
			} else {
				conf = Files.file(war.getParentFile(), "conf/")
						.getCanonicalFile();
			}
		}
		return conf;
	}

	/**
	 * No arguments means install, which needs a directory. "setup" needs none when "--schemaOnly"
	 * appears anywhere after it. Otherwise only the commands in COMMANDS_NOT_NEEDING_CONFIG_DIR
	 * skip it, so ["version"] gives false and ["setup"] gives true.
	 */
	private static boolean configDirRequired(String[] args) {
		if (NullOrEmpty.nullOrEmpty(args))
			return true;
		String command = args[0];
		if (command.equals("setup")) {
			if (args.length > 1) {
				for (int i = 1; i < args.length; i++) {
					if (args[i].equals("--schemaOnly"))
						return false;
				}
			}
		}
		return !COMMANDS_NOT_NEEDING_CONFIG_DIR.contains(command);
	}

	private static String contextPath(File war) {
		// For a file, everything from the last dot on is dropped: "ords.war" gives "ords",
		// "a.b.war" gives "a.b", and a name with no dot is kept whole. Anything that is not a file
		// uses the product abbreviation.
		if (war.isFile()) {
			String name = war.getName();
			int lastDot = name.lastIndexOf('.');
			if (lastDot == -1)
				return name;
			return name.substring(0, lastDot);
		}
		return Version.INSTANCE.getProductAbbreviation();
	}

	private static String contextPath(File war, String... args) {
		String contextPath = contextPath(war);
		// Every argument is scanned, whatever the command, and the first "--context-path" that has
		// a value wins.
		for (int i = 0; i < args.length; i++) {
			if ("--context-path".equals(args[i]) && i + 1 < args.length) {
				// Leading slashes are stripped, so "/ords" becomes "ords". A trailing
				// "--context-path" with no value is ignored here and left to command parsing.
				contextPath = args[i + 1];
				while (contextPath.startsWith("/"))
					contextPath = contextPath.substring(1);
				break;
			}
		}
		return contextPath;
	}

	private static File promptForConfigDir(Appendable out, File war,
			ModifyConfigDir configDir) throws IOException {
		out.append(CommandMessages.format("PROMPT_NOT_CONFIGURED", Version.INSTANCE.getProductName()));
		Console console = System.console();
		String location;
		// The prompt repeats until it gets a non-empty answer. The answer is used as a path
		// without further checks.
		for (location = ""; NullOrEmpty.nullOrEmpty(location);)
			location = CONFIG_DIR.prompt(console);
		return Files.file(location);
	}

	/**
	 * These commands skip the configuration-directory prompt. A missing location then falls back
	 * to "conf" beside the war.
	 */
	private static final Set<String> COMMANDS_NOT_NEEDING_CONFIG_DIR = Immutables.sets()
			.builder()
			.add(Iterables.iterable(new String[] { "oam-config", "configdir", "help",
					"plugin", "static", "uninstall", "ords-scripts", "version", "schema" }))
			.build();
	/**
	 * Commands whose trailing positional arguments may be left out in parameters.
	 */
	private static final Set<String> COMMANDS_NOT_REQUIRING_ARGS = Immutables.sets()
			.builder().add(Iterables.iterable(new String[] { "install", "uninstall" }))
			.build();
	private static final Prompt CONFIG_DIR = Prompt.prompt(
			"PROMPT_CONFIG_DIR", null);
	private static final Log LOG = Log.get(Commands.class);
	private static final DependencyConstraints NAMED_WAR = DependencyConstraints.builder().named(
			"war").build();

	private final Appendable console;

	private final Dependencies dependencies;

	private final Factory factory;

}
