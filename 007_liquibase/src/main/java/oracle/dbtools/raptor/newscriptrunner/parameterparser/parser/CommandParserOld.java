/*
 * Fills the context's named parameter set from one command line in a single pass over its words.
 * The set is emptied first, and each option is stored as soon as it is read. So an exception
 * part-way through leaves the earlier options in the set with no COMMAND entry. The first word is
 * taken as the base command without any check and is used only in error messages.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.AbstractValidatorService;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.ValidatorServiceLoader;

/**
 * The older form of the command parser: the command words after the base command (those of the
 * sub-command list) are joined with ',' into {@link CommandParserConstants#COMMAND}
 * ("create,queue,table"), and each {@code -option value} is checked by the validator that the
 * options map names for it (by simple name, see {@link ValidatorServiceLoader}) and stored under the
 * option as typed.
 */
public final class CommandParserOld {

    private CommandParserOld() {
    }

    public static void loadParams(String setName, String cmd, ScriptRunnerContext ctx, List<String> subCommands,
            Map<String, String> options) throws ParameterFailedValidationException, ConnectionNotValidException {
        ScriptRunnerContext.Parameters parameters = ctx.getParameterInstance();
        parameters.resetParameters(setName);
        // A trailing ';' is dropped before splitting, and the words come back without their
        // quotes, e.g. "aq create queue -name q1;" gives aq, create, queue, -name, q1.
        List<String> words = ArgumentTokenizer.tokenize(cmd == null ? "" : cmd.trim().replaceFirst(";$", ""), false);
        List<String> command = new ArrayList<>();
        for (int i = 1; i < words.size(); i++) {
            String word = words.get(i);
            // Any bare word counts as a command word wherever it stands. An option's value is not
            // seen here, because the index has already moved past it.
            if (!word.startsWith("-")) {
                // The word is lower-cased before the lookup, so entries in subCommands match only
                // if they are written in lower case.
                if (!subCommands.contains(word.toLowerCase(Locale.ROOT))) {
                    throw new java.security.InvalidParameterException(ParmResources.format("EXTRA_PARM", word, words.get(0)));
                }
                command.add(word.toLowerCase(Locale.ROOT));
                continue;
            }
            // Only one leading '-' is removed, so "--name" is looked up as "-name".
            String name = word.substring(1).toLowerCase(Locale.ROOT);
            String validatorName = options.get(name);
            if (validatorName == null) {
                throw new java.security.InvalidParameterException(ParmResources.format("UNKNOWN_PARM", word, words.get(0)));
            }
            // The next word is always taken as the value, even one starting with '-'. At the end
            // of the line the value is null.
            String value = i + 1 < words.size() ? words.get(++i) : null;
            Class<? extends AbstractValidatorService<?>> cls = ValidatorServiceLoader.getInstance().getValidator(validatorName);
            // When the loader finds no class for the name, the value is stored without any check.
            if (cls != null) {
                try {
                    AbstractValidatorService<?> validator = cls.getConstructor().newInstance();
                    // Set up with nullable false, so the base getCleanParm rejects a null or empty
                    // value with MISSING_PARM_VALUE.
                    validator.setupValidator(false, null, null, name, ctx);
                    validator.validate(value);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            parameters.putParameter(setName, name, value);
        }
        // E.g. "aq create queue table -x 1" stores COMMAND as "create,queue,table". With no
        // command words it stores null.
        parameters.putParameter(setName, CommandParserConstants.COMMAND, command.isEmpty() ? null : String.join(",", command));
    }
}
