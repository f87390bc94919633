package oracle.dbtools.raptor.newscriptrunner.parameterparser.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.AbstractValidatorService;

/**
 * Reads a command line against a command's model ({@link AbstractCommandConstants}) into the
 * context's parameter set of the model ({@code ctx.getParameterInstance()}):
 * {@code base command [-name value | -flag | word]...}. The base command is the model's long or
 * short name; the command is a key of its command model or an alias of one ({@code help}, alone
 * or before a command, asks for help); {@code -name} is a parameter of the command or an alias of
 * one, a flag (a boolean parameter) taking true when no true/false follows; a bare word goes to
 * the next positional parameter. The set then holds each parameter given, by its long name, as
 * text in the parameter's case, and {@link CommandParserConstants#COMMAND}, {@code HELP},
 * {@code BASE_COMMAND} (and {@code SYNTAX}/{@code EXAMPLE} when asked for).
 * Errors: an unknown command is an {@link InvalidCommandException}, an unknown parameter a
 * {@link java.security.InvalidParameterException}, a word no positional parameter takes an
 * {@link ExtraParameterException}, a value its validator refuses a
 * {@link ParameterFailedValidationException} (a database check without a connection a
 * {@link ConnectionNotValidException}), a required parameter not given (unless help is asked for)
 * a {@link MissingRequiredParameterException}.
 */
public final class CommandParser {

    private CommandParser() {
    }

    public static void loadParams(String setName, String cmd, ScriptRunnerContext ctx,
            Class<? extends AbstractCommandConstants> options) throws CommandOptionsClassException, InvalidCommandException,
            ParameterFailedValidationException, MissingRequiredParameterException, ConnectionNotValidException, ExtraParameterException {
        loadParams(setName, cmd, ctx, options, true, true, true);
    }

    public static void loadParams(String setName, String cmd, ScriptRunnerContext ctx,
            Class<? extends AbstractCommandConstants> options, boolean validate, boolean checkRequired)
            throws CommandOptionsClassException, InvalidCommandException, ParameterFailedValidationException,
            MissingRequiredParameterException, ConnectionNotValidException, ExtraParameterException {
        loadParams(setName, cmd, ctx, options, validate, checkRequired, true);
    }

    /**
     * @param validate each value given is checked by its parameter's validator
     * @param checkRequired a required parameter not given (nor in the set) is an error; a parameter not
     *        given (nor in the set) takes its default value either way
     * @param reset the set is emptied first; otherwise the values given are put over those it holds
     */
    public static void loadParams(String setName, String cmd, ScriptRunnerContext ctx,
            Class<? extends AbstractCommandConstants> options, boolean validate, boolean checkRequired, boolean reset)
            throws CommandOptionsClassException, InvalidCommandException, ParameterFailedValidationException,
            MissingRequiredParameterException, ConnectionNotValidException, ExtraParameterException {
        AbstractCommandConstants model = createModel(options);
        ScriptRunnerContext.Parameters parameters = ctx.getParameterInstance();
        if (reset || parameters.getParameters(setName) == null) {
            parameters.resetParameters(setName);
        }
        List<String> words = ArgumentTokenizer.tokenize(stripTerminator(cmd), false);
        if (words.isEmpty() || !(words.get(0).equalsIgnoreCase(model.getBaseCommandName())
                || words.get(0).equalsIgnoreCase(model.getBaseCommandShortName()))) {
            throw new InvalidCommandException(ParmResources.format("INVALID_BASE_COMMAND",
                    words.isEmpty() ? "" : words.get(0), model.getBaseCommandName()));
        }
        Map<String, Object> values = new LinkedHashMap<>();
        values.put(CommandParserConstants.BASE_COMMAND, words.get(0).toLowerCase(Locale.ROOT));
        boolean help = false;
        String command = null;
        int i = 1;
        if (i < words.size() && isHelpWord(words.get(i))) {
            help = true;
            i++;
        }
        if (i < words.size() && !words.get(i).startsWith("-")) {
            command = commandName(model, words.get(i));
            if (command == null) {
                if (!help) {
                    throw new InvalidCommandException(ParmResources.format("INVALID_COMMAND", words.get(i),
                            model.getBaseCommandName()));
                }
            }
            i++;
        }
        Map<String, StandardParameter> params = command == null ? new HashMap<>() : caseInsensitive(model.getCommandModel().get(command));
        List<String> positionals = new ArrayList<>();
        new TreeMap<>(params).forEach((name, p) -> {
            if (p.isPositional()) {
                positionals.add(name);
            }
        });
        for (; i < words.size(); i++) {
            String word = words.get(i);
            if (!word.startsWith("-") || word.length() == 1) {
                if (positionals.isEmpty()) {
                    throw new ExtraParameterException(ParmResources.format("EXTRA_PARM", word, command));
                }
                String name = positionals.remove(0);
                values.put(name, params.get(name).applyCase(word));
                continue;
            }
            String name = word.replaceFirst("^-+", "").toLowerCase(Locale.ROOT);
            if (isHelpWord(name)) {
                help = true;
                continue;
            }
            if (name.equals(CommandParserConstants.SYNTAX) || name.equals(CommandParserConstants.EXAMPLE)) {
                help = true;
                values.put(name, Boolean.TRUE);
                continue;
            }
            String longName = model.getParameterAliases().getOrDefault(name, name);
            StandardParameter p = params.get(longName);
            if (p == null) {
                p = params.get(name);
                longName = name;
            }
            if (p == null || p.isPositional()) {
                throw new java.security.InvalidParameterException(ParmResources.format("UNKNOWN_PARM", word,
                        command == null ? model.getBaseCommandName() : command));
            }
            String next = i + 1 < words.size() ? words.get(i + 1) : null;
            String value;
            if (p.isBoolean()) {
                value = next != null && next.toLowerCase(Locale.ROOT).matches("true|false|on|off|yes|no") ? words.get(++i) : "true";
            } else if (next != null && (!next.startsWith("-") || next.matches("-[0-9.].*"))) {
                value = words.get(++i);
            } else if (p.isNullable()) {
                value = "";
            } else {
                throw new ParameterFailedValidationException(ParmResources.format("MISSING_PARM_VALUE", word));
            }
            values.put(modelName(params, longName), p.applyCase(value));
        }
        if (command == null && !help) {
            // the base command alone: its help
            help = true;
        }
        values.put(CommandParserConstants.COMMAND, command);
        values.put(CommandParserConstants.HELP, help);
        if (!help) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                StandardParameter p = params.get(e.getKey());
                if (p != null && validate) {
                    validator(p, e.getKey(), ctx).validate((String) e.getValue());
                }
            }
            for (Map.Entry<String, StandardParameter> e : params.entrySet()) {
                if (checkRequired && e.getValue().isRequired() && !values.containsKey(e.getKey()) && parameters.getParameter(setName, e.getKey()) == null) {
                    throw new MissingRequiredParameterException(ParmResources.format("REQUIRED_PARM_MISSING", e.getKey()));
                }
            }
        }
        for (Map.Entry<String, StandardParameter> e : params.entrySet()) {
            String dflt = e.getValue().getDefault();
            if (dflt != null && !values.containsKey(e.getKey()) && parameters.getParameter(setName, e.getKey()) == null) {
                values.put(e.getKey(), e.getValue().applyCase(dflt));
            }
        }
        values.forEach((name, value) -> parameters.putParameter(setName, name, value));
    }

    /** A new instance of the model class. */
    static AbstractCommandConstants createModel(Class<? extends AbstractCommandConstants> options) throws CommandOptionsClassException {
        try {
            return options.getConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            throw new CommandOptionsClassException(ParmResources.format("BAD_OPTIONS_CLASS", String.valueOf(options)), e);
        }
    }

    /** The command's long name for the word typed (an alias resolved), or null. */
    static String commandName(AbstractCommandConstants model, String word) {
        String name = word.toLowerCase(Locale.ROOT);
        name = model.getCommandAliases() == null ? name : model.getCommandAliases().getOrDefault(name, name);
        for (String command : model.getCommandModel().keySet()) {
            if (command.equalsIgnoreCase(name)) {
                return command;
            }
        }
        return null;
    }

    /** The parameter's validator, set up for it. */
    static AbstractValidatorService<?> validator(StandardParameter p, String name, ScriptRunnerContext ctx) {
        try {
            AbstractValidatorService<?> v = p.getValidator().getConstructor().newInstance();
            v.setupValidator(p.isNullable(), p.getAllowed(), p.getDateFormat(), name, ctx);
            return v;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isHelpWord(String word) {
        String w = word.replaceFirst("^-+", "").toLowerCase(Locale.ROOT);
        return w.equals("help") || w.equals("h") || w.equals("?");
    }

    /** The parameter's name as the model spells it. */
    private static String modelName(Map<String, StandardParameter> params, String name) {
        for (String key : params.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return name;
    }

    private static Map<String, StandardParameter> caseInsensitive(Map<String, StandardParameter> params) {
        Map<String, StandardParameter> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (params != null) {
            result.putAll(params);
        }
        return result;
    }

    /** The command line without the ';' that may end it. */
    private static String stripTerminator(String cmd) {
        String text = cmd == null ? "" : cmd.trim();
        return text.endsWith(";") ? text.substring(0, text.length() - 1) : text;
    }
}
