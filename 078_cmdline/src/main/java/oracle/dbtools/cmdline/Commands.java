/*
 * Picks a command provider by the name in the first argument and runs it, along with the startup
 * around it. The static entry point turns the container URL into a war path and resolves a
 * configuration context, prompting for and storing a configuration directory when one is required
 * but missing. It then builds an application context and hands the arguments to an injected
 * instance. That instance parses the remaining arguments against the command's annotated options
 * and arguments into a name-to-value map, then runs a new provider built by the factory. Parse
 * errors print focused help and a reason, and a non-zero status ends the JVM.
 */
package oracle.dbtools.cmdline;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
import oracle.dbtools.common.di.Dependencies;
import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.DependencyInjectionException;
import oracle.dbtools.common.di.Factory;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.Throwables;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationNotSpecifiedException;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Injected instance that holds the lookup, factory and output that command dispatch needs; the
 * static members run before any injection exists.
 */
@Provides
public class Commands {

    // return statuses for commands
    private static final int SUCCESS = 0;
    private static final int ERROR = 1;

    /**
     * Source of the classes registered as command providers, read once per call to the instance
     * main.
     */
    private final Dependencies dependencies;

    /**
     * Builds a new provider instance for each command run, so providers share no state between
     * runs.
     */
    private final Factory factory;

    /**
     * Standard output, where help, error messages and stack traces are written.
     */
    private final Appendable console;

    private final Log log;

    @Inject
    Commands(Log log, @Named("stdout") Appendable console, Dependencies dependencies, Factory factory) {
        this.log = log;
        this.dependencies = dependencies;
        this.console = console;
        this.factory = factory;
    }

    /**
     * Returns SUCCESS or ERROR for the static main to turn into an exit status. Exceptions thrown
     * while building a provider propagate instead of becoming ERROR.
     */
    public int main(String[] args) throws Exception {
        Iterable<Class<?>> commands = dependencies.providers(CommandProvider.class);
        // Only commands named in this set are kept from the provider scan. The chosen command name
        // is added below, so it is always looked for, even when it is not one of the fixed names.
        Set<String> requiredCmds = new HashSet<String>(9);
        String cmdName = "help"; // default command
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

        // With no arguments "install" runs; "foo --x" runs "foo" with ["--x"] as its arguments.
        if (args.length == 0) {
            cmdName = "install";
        } else if (args.length == 1 && "--help".equals(args[0])) {
            cmdName = "help";
            // "--help" is not an option of help itself: it lists all commands as "help" does.
            args = new String[0];
        }
        else {
            cmdName = args[0];
            args = Arrays.copyOfRange(args, 1, args.length);
        }      

        // If cmdName is already in the set, this changes nothing, and the scan still ends once
        // every listed name is found.
        requiredCmds.add(cmdName);
        
        Maps.Builder<String, Class<?>> builder = Maps.builder();
        // The first provider whose annotated name matches wins: removing the name stops a later
        // provider with the same name from replacing it. A provider with no Command annotation
        // makes metadata throw IllegalArgumentException here, which is not caught.
        for (Class<?> command : commands) {
            Command metadata = metadata(command);
            String name = metadata.name();
            if (requiredCmds.contains(name)) {
                builder.add(name, command);
                requiredCmds.remove(name);
            }
            // Stops the scan early once every wanted name has a class.
            if (requiredCmds.isEmpty()) {
                break;
            }
        }

        Map<String, Class<?>> commandTypes = builder.build();
        Class<?> helpCommand = commandTypes.get("help");
        // "install", "uninstall", "validate" and "schema" are only looked for when they are the
        // chosen command, so in every other case these lookups give null. A null can never equal
        // the non-null provider in the branches below.
        Class<?> defaultCommand = commandTypes.get("install");
        Class<?> configDirCommand = commandTypes.get("configdir");
        Class<?> standaloneCommand = commandTypes.get("standalone");
        Class<?> setupCommand = commandTypes.get("setup");
        Class<?> migrateCommand = commandTypes.get("migrate");
        Class<?> installerCommand = commandTypes.get("installer");
        Class<?> migrateV2Command = commandTypes.get("migrateV2");
        Class<?> verifySchemaCommand = commandTypes.get("verify-schema");
        Class<?> uninstallCommand = commandTypes.get("uninstall");
        Class<?> validateCommand = commandTypes.get("validate");
        Class<?> versionCommand = commandTypes.get("version");
        Class<?> schemaCommand = commandTypes.get("schema");
        
        // Get command to execute.
        Class<?> provider = commandTypes.get(cmdName);
        // An unknown name prints the general help followed by the invalid-command message, and
        // returns help's status rather than ERROR.
        if (provider == null) {
            int status = invalidCommand(cmdName, helpCommand);
            return status;
        }

        // Obtain the metadata of the command.
        Command metadata = null;
        try {
            metadata = metadata(provider);
        } catch (IllegalArgumentException e) {
            return invalidCommand(cmdName, helpCommand);
        }
        try {
            Map<String, Object> arguments = null;
            // Install receives the classes of the helper commands under their command names, even
            // when some lookups gave null. When there are no extra arguments, parameters is
            // skipped, so its boolean options are absent from the map instead of FALSE.
            if(defaultCommand == provider) {                
                Maps.Builder<String, Object> requiredCommands = Maps.builder();
                requiredCommands.add("configdir", configDirCommand);
                requiredCommands.add("standalone", standaloneCommand);
                requiredCommands.add("setup", setupCommand);
                requiredCommands.add("installer", installerCommand);
                requiredCommands.add("migrate", migrateCommand);
                requiredCommands.add("migrateV2", migrateV2Command);
                requiredCommands.add("verify-schema", verifySchemaCommand);
                requiredCommands.add("version", versionCommand);
                
                Maps.Builder<String, Object> requiredValues = Maps.builder();
                // The helper-class entries and the parsed option values go into one map, so an
                // option that shares a command's name lands beside that entry in the same builder.
                requiredValues.add(requiredCommands.build());
                if(args.length >= 1) {
                   arguments = parameters(metadata, args);
                   requiredValues.add(arguments);
                }
                int status = execute(defaultCommand, requiredValues.build());                
                return status;
            } else if(setupCommand == provider) {
                Maps.Builder<String, Object> requiredValues = Maps.builder();
                requiredValues.add("installer", installerCommand);
                if(args.length >= 1) {
                    arguments = parameters(metadata, args);
                    requiredValues.add(arguments);    
                }
                int status = execute(setupCommand, requiredValues.build());
                return status;
            } else if(uninstallCommand == provider || validateCommand == provider || schemaCommand == provider) {
                Maps.Builder<String, Object> requiredValues = Maps.builder();
                requiredValues.add("installer", installerCommand);
                if(args.length >= 1) {
                    arguments = parameters(metadata, args);
                    requiredValues.add(arguments);    
                }
                int status = execute(provider, requiredValues.build());
                return status;
            } else {
                // Every other command is always parsed, even with no arguments. That fills boolean
                // defaults and enforces required positional arguments.
                arguments = parameters(metadata, args);
                int status = execute(provider, arguments);
                return status;
            }
        } catch (CommandException e) {
            // Rendering prints help for the failing command and returns help's status, not ERROR.
            int status = render(metadata, helpCommand, e);
            return status;
        }
    }

    private Iterable<Argument> arguments(Command command) {
        return Iterables.iterable(command.arguments());
    }

    /**
     * A provider that does not implement CommandProvider fails the cast with ClassCastException,
     * outside the try, and that propagates. Only failures from execute itself become ERROR.
     */
    private int execute(Class<?> commandType, Map<String, Object> parameters) throws Exception {
        CommandProvider instance = CommandProvider.class.cast(factory.newInstance(commandType));
        try {
            instance.execute(parameters);
            return SUCCESS;
        } catch (Exception e) {
            // Dependency injection failures are logged at severe level, everything else at fine.
            if(e instanceof DependencyInjectionException) {
                log.severe(e);
            } else {
                log.fine(e);
            }
            // The message is framed by newlines. When the exception has no localized text, the
            // full stack trace is printed instead, so the user never sees a blank error.
            console.append("\n");
            String msg = e.getLocalizedMessage();
            if(NullOrEmpty.nullOrEmpty(msg)) {
                Throwables.stackTrace(console, e);
            } else {
                console.append(msg);
            }
            console.append("\n");
            return ERROR;
        }
    }

    /**
     * Help runs with an empty parameter map, which is the same form main uses for a bare "--help".
     */
    private int invalidCommand(String cmdName, Class<?> help) throws Exception {
        Maps.Builder<String, Object> builder = Maps.builder();
        int status = execute(help, builder.build());
        // display error message if specified command name is invalid
        console.append(CommandMessages.format("INVALIDCOMMAND", cmdName));
        console.append("\n\n");
        return status;
    }

    private boolean isArray(Argument arg) {
        return arg.type().isArray();
    }

    /**
     * Throws IllegalArgumentException naming the class when it lacks the Command annotation.
     */
    private Command metadata(Class<?> command) {
        Command metadata = command.getAnnotation(Command.class);
        if (metadata == null) {
            throw new IllegalArgumentException(command.getName());
        }
        return metadata;
    }

    /**
     * Strips the first two characters, so "--port" matches an option named "port". A bare "--"
     * looks for an option with an empty name. Returns null when nothing matches.
     */
    private Option option(Command command, String text) {
        String name = text.substring(2);
        for (Option option : command.options()) {
            if (name.equals(option.name())) {
                return option;
            }
        }
        return null;
    }

    /**
     * Builds the name-to-value map a provider receives. Options become their typed values or TRUE,
     * and positional tokens are matched to the declared arguments in order. Example: for options
     * "port" (takes an Integer) and "debug" (flag) and one argument "file", the tokens ["--port",
     * "8080", "a.txt"] give port=8080, debug=FALSE, file="a.txt".
     */
    private Map<String, Object> parameters(Command command, String... commandArgs) {
        Maps.Builder<String, Object> values = Maps.builder();

        // Flag options start as FALSE so providers can read every flag without a null check. A
        // flag given on the command line is set to TRUE below.
        for (Option option : command.options()) {
           // initialize boolean values to avoid NPE in execution
           if(!option.hasArgument()) { 
                values.put(option.name(), Boolean.FALSE);
           }
        }
        
        List<String> arguments = new ArrayList<String>();
        for (int i = 0; i < commandArgs.length; i++) {
            String text = commandArgs[i];
            // Any token starting with "--" is taken as an option, so a positional value cannot
            // begin with two hyphens.
            if (text.startsWith("--")) {
                Option option = option(command, text);
                if (option == null) {
                    throw CommandException.reason(command, CommandException.Reason.UNKNOWN_OPTION, text);
                }
                String name = option.name();
                Object value;
                // The next token is consumed as the value even if it starts with "--". That is why
                // "--port --debug" sets port from the text "--debug".
                if (option.hasArgument()) {
                    i++;
                    // Reaching the end of the array right after an option that needs a value is an
                    // error, not a default.
                    if (commandArgs.length == i) {
                        throw CommandException.reason(command, CommandException.Reason.MISSING_OPTION_VALUE, text);
                    }
                    text = commandArgs[i];
                    if (text == null) {
                        throw CommandException.reason(command, CommandException.Reason.MISSING_OPTION_VALUE, text);
                    }
                    // Conversion of the text is delegated by the option's declared type, and any
                    // failure there propagates rather than becoming a CommandException.
                    value = PrimitiveTypes.valueOf(text, option.type());
                } else {
                    value = Boolean.TRUE;
                }
                values.put(name, value);
            } else {
                // Positional tokens keep their order; tokens beyond the declared arguments are
                // ignored later without error.
                arguments.add(text);
            }
        }

        // Walks the declared arguments and the collected tokens in parallel, one token per
        // argument.
        Iterator<Argument> args = arguments(command).iterator();
        Iterator<String> iter = arguments.iterator();
        while (args.hasNext()) {
            Argument arg = args.next();
            // An array argument takes every remaining token, possibly none, which is why it must
            // be declared last.
            if (isArray(arg)) {
                if (args.hasNext()) {
                    throw CommandException.reason(command, CommandException.Reason.ARRAY_ARGUMENT_NOT_LAST, arg.name());
                }

                List<String> elements = new ArrayList<String>();
                while (iter.hasNext()) {
                    elements.add(iter.next());
                }

                // The array is created with the declared component type, but each element is
                // stored as the raw token string without conversion.
                Object[] value = (Object[]) Array.newInstance(arg.type().getComponentType(), elements.size());
                for (int i = 0; i < value.length; i++) {
                    value[i] = elements.get(i);
                }
                values.put(arg.name(), value);
            } else if (!iter.hasNext()) {
                // Install and uninstall may omit their positional arguments; the argument is then
                // simply left out of the map.
                if (COMMANDS_NOT_REQUIRING_ARGS.contains(command.name())) {
                    // don't apply checks below
                    continue;
                }
                throw CommandException.reason(command, CommandException.Reason.MISSING_ARGUMENT_VALUE, arg.name());
            } else {
                // A single argument takes the next token converted to its declared type, e.g.
                // "8080" with an Integer type.
                String text = iter.next();
                Object value = PrimitiveTypes.valueOf(text, arg.type());
                values.put(arg.name(), value);
            }
        }

        return values.build();
    }
    
    /**
     * Help receives a one-element "command" array, the same shape an array argument would produce
     * from the command line.
     */
    private int render(Command cmd, Class<?> help, CommandException e) throws Exception {
        Maps.Builder<String, Object> builder = Maps.builder();
        // Focus the help output on the command that has the error.
        builder.add("command", new String[] { cmd.name() });
        int status = execute(help, builder.build());
        // Show the Exception message to the user.
        String parameterName = e.parameterName();
        // The reason text is printed after the help and can include the offending option or
        // argument name.
        console.append(e.reason().format(parameterName));
        console.append("\n\n");
        return status;
    }
    
    // id (name) of war file setting
    private static final DependencyConstraints NAMED_WAR = DependencyConstraints.builder().named("war").build();

    /**
     * Checked by configDirRequired against the first raw argument. "--help" is listed because a
     * lone "--help" arrives there unchanged.
     */
    private static final Set<String> COMMANDS_NOT_NEEDING_CONFIG_DIR = //
                  Immutables.sets().builder() //
                            .add(Iterables.iterable("oam-config", "configdir", "help", "--help", "plugin", "static", "uninstall", "version", "schema")) //
                            .build();

    /**
     * Positional arguments are optional for these command names, checked against the annotated
     * command name.
     */
    private static final Set<String> COMMANDS_NOT_REQUIRING_ARGS = //
                  Immutables.sets().builder() //
                            .add(Iterables.iterable("install", "uninstall")) //
                            .build();

    /**
     * Prompt used when asking the user where the configuration directory is.
     */
    private static final Prompt CONFIG_DIR = Prompt.prompt("PROMPT_CONFIG_DIR", null);
 
    
    /**
     * Entry point given the location of the running war. A non-zero command status exits the JVM
     * with that status, while success returns normally.
     */
    public static void main(URL container, String... args) throws Exception {
        final Appendable out = System.out;
        // toURI fails with URISyntaxException for a URL that is not a valid URI, and that is
        // thrown from here.
        final Path war = Paths.get(container.toURI());
        // Get the configuration context.
        ConfigurationContext conf = configurationContext(out, war, args);
        // Create the application context.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        ApplicationContext appContext = new ApplicationContext(conf, //
                      addWarDependency(ApplicationContext.using(classLoader) //
                                    .ignore(ApplicationLifeCycle.class), war));
        // Starts at SUCCESS so that, if the command throws, the exception propagates after close
        // and no exit call is made.
        int status = SUCCESS;
        try {
            // The full argument array is passed on, so "--context-path" and its value reach the
            // command parser too. The command must declare that option, or parsing reports it as
            // unknown.
            status = appContext.services().acquire(Commands.class).main(args);
        } finally {
            appContext.close();
        }
        // exit with the status of a failed command
        if (status != SUCCESS) {
            // Runs only after the application context has been closed in the finally block.
            System.exit(status);
        }

    }

    /**
     * Registers the war under the "war" constraint as a Path, and also as a File when the path can
     * be converted.
     */
    private static Services.Builder addWarDependency(Services.Builder services, Path war) {
        services.set(Path.class, // type
                      war, // implementation
                      NAMED_WAR); // constraints
        try {
            // not all paths can be converted to a file.
            File file = war.toFile();
            // For a path from a non-default file system, toFile throws, and only the Path
            // registration is kept.
            services.set(File.class, // type
                          file, // implementation
                          NAMED_WAR); // constraints
        } catch (Throwable okay) {

        }
        return services;
    }

    /**
     * Null or empty arguments mean the default install command, which needs the directory.
     */
    private static boolean configDirRequired(String[] args) {
        if (NullOrEmpty.nullOrEmpty(args)) {
            return true;
        }
        String command = args[0];
        // "setup" with --schemaOnly does not require the configuration directory
        if (command.equals("setup") && args.length > 1) {  
                // "--schemaOnly" counts anywhere after "setup", e.g. "setup --x --schemaOnly"
                // needs no directory.
                for(int i = 1; i < args.length; i++){
                    if (args[i].equals("--schemaOnly")) {
                        return false;
                    }
                }
        }
        // Only the first argument is compared, so options placed before the command name are
        // treated as the command.
        return !COMMANDS_NOT_NEEDING_CONFIG_DIR.contains(command);
    }

    /*
     * Build a context configuration
     */
    private static ConfigurationContext configurationContext(Appendable out, final Path war, String... args) throws IOException {
        // access to the configuration location setting.
        ModifyConfigDir modifyConfigDir = new ModifyConfigDir(new ConsoleLog(out, Level.INFO), war.toFile());
        // resolve context path
        final String contextPath = contextPath(war, args);
        // add access to the values the user modified
        Map<String, String> initParameters = modifyConfigDir.asMap();
        // Values saved through ModifyConfigDir are combined with the JVM system properties to form
        // the environment the context is resolved from.
        Map<String, String> env = Maps.merge(initParameters, Maps.asMap(System.getProperties()));

        try {
            // With requireConfiguration(true), a missing configuration directory raises
            // ConfigurationNotSpecifiedException instead of building a partial context.
            ConfigurationContext ctx = ConfigurationContext.builder() //
                          .requireConfiguration(true) //
                          .using(contextPath, env) //
                          .build();
            return ctx;
        } catch (ConfigurationNotSpecifiedException e) {
            // After the location is stored, LinkageError is thrown. Being an Error, it passes
            // catch(Exception) blocks, so no application context is created and no command runs in
            // this execution.
            if (configDirRequired(args)) {
                // Prompt the user for the location of the application data.
                Path conf = promptForConfigDir(out, war, modifyConfigDir);
                // A relative answer is resolved against the working directory before it is stored.
                String path = conf.toAbsolutePath().toString();
                // store the new configuration location.
                modifyConfigDir.modify(path);
                // stop the current execution.
                throw new LinkageError();
            } else {
                // commands like help should not be blocked because the application data is not defined.
                Path conf = war.getParent().resolve("conf/").toAbsolutePath();
                // For commands that need no directory, a context is built over "conf" beside the
                // war. For /opt/app/x.war that is /opt/app/conf, and configuration is not
                // required.
                ConfigurationContext none = ConfigurationContext.builder().using(conf).build();
                return none;
            }
        }

    }

    // derive the context path from the war file name.
    private static String contextPath(Path war) {
        // A war file named "app-1.2.war" gives "app": the extension is dropped, then the text from
        // the first hyphen on. The hyphen is searched for in the name without its extension.
        if (Files.isRegularFile(war)) {
            // A name with no dot is returned whole, hyphens included, e.g. "my-app" stays
            // "my-app".
            String name = war.getFileName().toString();
            int lastDot = name.lastIndexOf('.');
            if (lastDot == -1) {
                return name;
            }
            String fileName = name.substring(0, lastDot);
            int firstHyphen = fileName.indexOf('-');
            if (firstHyphen == -1) {
                return fileName;
            }
            return fileName.substring(0, firstHyphen);
        } else {
            // A war path that is not a regular file, such as a directory, uses the product
            // abbreviation.
            return Version.INSTANCE.getProductAbbreviation();
        }

    }

    // support use of --context-path
    private static String contextPath(Path war, String[] args) {
        String contextPath = contextPath(war);
        // Starts from the name derived from the war, so without the option that derived name is
        // returned.
        for (int i = 0; i < args.length; i++) {
            // Only the first "--context-path" counts, and it scans all arguments, including any
            // command name; a final one without a value is skipped here.
            if ("--context-path".equals(args[i]) && i + 1 < args.length) {
                contextPath = args[i + 1];
                // ensure leading / is removed
                while (contextPath.startsWith("/")) {
                    // Strips every leading slash, e.g. "//api" becomes "api".
                    contextPath = contextPath.substring(1);
                }
                break;
            }
        }
        return contextPath;
    }

    private static Path promptForConfigDir(Appendable out, Path war, ModifyConfigDir configDir) throws IOException {
        // The message names the product so the user knows which application lacks configuration.
        out.append(CommandMessages.format("PROMPT_NOT_CONFIGURED", Version.INSTANCE.getProductName()));
        Console console = Console.instance();
        String location = "";
        // Keeps asking until a non-empty answer is given; there is no default and no way to skip.
        while (NullOrEmpty.nullOrEmpty(location)) {
            location = CONFIG_DIR.prompt(console);
        }
        // The raw text becomes a Path without any check that it exists.
        return Paths.get(location);
    }

}
