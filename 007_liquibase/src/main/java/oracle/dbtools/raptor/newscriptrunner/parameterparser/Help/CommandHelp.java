/*
 * Builds help text for a command family from its model and its help bundles. The constructor
 * creates the model by reflection and loads the primary and backup bundles once. getCommandHelp
 * reads the command and the -syntax and -example flags from the context's parameter set. With no
 * known command it returns overview(); otherwise it assembles the title, usage, options and
 * example sections. Every text goes through text(), which asks the primary bundle first and then
 * the backup, and sorted copies of the model's maps keep the listing order stable.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.Help;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;

/**
 * The help of a command family, made from its model and the texts of its help bundle: for the
 * command that the context's parameter set names ({@code CommandParser.loadParams} put it there),
 * its description, usage, options (aliases, required, default, allowed values) and example; with
 * no command, the family's description and its commands. The bundle's keys are a name's constant
 * name ({@link AbstractCommandConstants#getConstantName}): {@code NAME} the description,
 * {@code NAME_US} the usage, {@code NAME_EX} the example, {@code NAME_P} a parameter's text; where
 * the bundle (or the key) is missing the page is made from the model alone.
 */
public class CommandHelp {
    /**
     * Platform line separator, so the help uses the console's native line ends.
     */
    private static final String NL = System.lineSeparator();

    private final ScriptRunnerContext ctx;
    private final AbstractCommandConstants model;
    private final ResourceBundle bundle;
    private final ResourceBundle backup;

    public CommandHelp(ScriptRunnerContext ctx, Class<? extends AbstractCommandConstants> options) throws CommandHelpClassException {
        this.ctx = ctx;
        try {
            // Needs a public no-argument constructor; any reflective, runtime or linkage failure
            // is rethrown as CommandHelpClassException carrying the class name.
            model = options.getConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            throw new CommandHelpClassException(ParmResources.format("BAD_HELP_CLASS", String.valueOf(options)), e);
        }
        // Both bundles may end up null (a null name or a missing bundle), and text() skips null
        // bundles.
        bundle = bundle(model.getHelpPropertiesFilename(), options);
        backup = bundle(model.getBackupHelpPropertiesFilename(), options);
    }

    public String getCommandHelp() {
        String set = model.getParameterSetName();
        ScriptRunnerContext.Parameters parameters = ctx.getParameterInstance();
        String command = parameters.getParameterAsString(set, CommandParserConstants.COMMAND);
        // A command that is absent from the model, such as an alias that was not resolved, falls
        // back to the family overview rather than failing.
        if (command == null || !model.getCommandModel().containsKey(command)) {
            return overview();
        }
        // Boolean.TRUE.equals treats an unset (null) flag as false.
        boolean syntax = Boolean.TRUE.equals(parameters.getParameterAsBoolean(set, CommandParserConstants.SYNTAX));
        boolean example = Boolean.TRUE.equals(parameters.getParameterAsBoolean(set, CommandParserConstants.EXAMPLE));
        StringBuilder sb = new StringBuilder();
        // With -syntax or -example set, the title is left out so that only the requested section
        // is printed.
        if (!syntax && !example) {
            title(sb, command, aliasOf(model.getCommandAliases(), command));
        }
        if (!example) {
            sb.append(ParmResources.getString("HELP_USAGE")).append(NL).append("  ").append(usage(command)).append(NL);
        }
        // The TreeMap copy lists options alphabetically by long name, whatever order the model's
        // map has.
        Map<String, StandardParameter> params = new TreeMap<>(model.getCommandModel().get(command));
        if (!syntax && !example && !params.isEmpty()) {
            sb.append(ParmResources.getString("HELP_OPTIONS")).append(NL);
            params.forEach((name, p) -> {
                sb.append("  ").append(p.isPositional() ? "<" + name + ">" : "-" + name);
                String alias = aliasOf(model.getParameterAliases(), name);
                if (alias != null) {
                    sb.append(" (").append(alias).append(')');
                }
                // The key is the parameter's constant name plus "_P"; for example "rollback-count"
                // looks up ROLLBACK_COUNT_P.
                String text = text(model.getConstantName(name) + "_P");
                if (text != null) {
                    sb.append("  ").append(text);
                }
                if (p.isRequired()) {
                    sb.append("  ").append(ParmResources.getString("HELP_REQUIRED"));
                }
                if (p.getDefault() != null) {
                    sb.append("  ").append(ParmResources.format("HELP_DEFAULT", p.getDefault()));
                }
                if (p.getAllowed() != null) {
                    // The comma list of allowed values is shown with bars, so "json,xml" prints as
                    // "json|xml".
                    sb.append("  ").append(ParmResources.format("HELP_VALUES", p.getAllowed().replace(',', '|')));
                }
                sb.append(NL);
            });
        }
        String ex = text(model.getConstantName(command) + "_EX");
        // The example is printed unless -syntax is set; with -example alone, it is the only
        // section.
        if (ex != null && !syntax) {
            sb.append(ParmResources.getString("HELP_EXAMPLE")).append(NL).append(ex).append(NL);
        }
        return sb.toString();
    }

    private String overview() {
        StringBuilder sb = new StringBuilder();
        // The short base name is preferred for the usage line and the closing hint; the long name
        // is used when there is no short name.
        String base = model.getBaseCommandShortName() == null ? model.getBaseCommandName() : model.getBaseCommandShortName();
        title(sb, model.getBaseCommandName(), model.getBaseCommandShortName());
        String us = text(model.getConstantName(model.getBaseCommandName()) + "_US");
        sb.append(ParmResources.getString("HELP_USAGE")).append(NL)
                .append("  ").append(us != null ? us : base.toLowerCase(Locale.ROOT) + " <command> [options]").append(NL);
        sb.append(ParmResources.getString("HELP_COMMANDS")).append(NL);
        new TreeMap<>(model.getCommandModel()).keySet().forEach(command -> {
            sb.append("  ").append(command);
            String alias = aliasOf(model.getCommandAliases(), command);
            if (alias != null) {
                sb.append(" (").append(alias).append(')');
            }
            String text = text(model.getConstantName(command));
            if (text != null) {
                // Only the first line of each command's description is shown, to keep the list one
                // line per command.
                sb.append("  ").append(firstLine(text));
            }
            sb.append(NL);
        });
        sb.append(ParmResources.format("HELP_MORE", base.toLowerCase(Locale.ROOT))).append(NL);
        return sb.toString();
    }

    private void title(StringBuilder sb, String name, String alias) {
        sb.append(name.toUpperCase(Locale.ROOT));
        // An alias that differs only in case from the name is not shown.
        if (alias != null && !alias.equalsIgnoreCase(name)) {
            sb.append(" (").append(alias).append(')');
        }
        sb.append(NL);
        String text = text(model.getConstantName(name));
        if (text != null) {
            sb.append(text).append(NL);
        }
        sb.append(NL);
    }

    /** The command's usage: its bundle text, or its parameters (the optional ones in brackets). */
    private String usage(String command) {
        String us = text(model.getConstantName(command) + "_US");
        if (us != null) {
            return us;
        }
        StringBuilder sb = new StringBuilder(model.getBaseCommandShortName() == null ? model.getBaseCommandName() : model.getBaseCommandShortName())
                .append(' ').append(command);
        new TreeMap<>(model.getCommandModel().get(command)).forEach((name, p) -> {
            String item = p.isPositional() ? "<" + name + ">" : p.isBoolean() ? "-" + name : "-" + name + " <value>";
            sb.append(' ').append(p.isRequired() ? item : "[" + item + "]");
        });
        return sb.toString();
    }

    private String text(String key) {
        for (ResourceBundle b : new ResourceBundle[] { bundle, backup }) {
            // containsKey is checked before getString, which would throw for a missing key; the
            // primary bundle wins over the backup.
            if (b != null && b.containsKey(key)) {
                return b.getString(key);
            }
        }
        return null;
    }

    private static String aliasOf(Map<String, String> aliases, String name) {
        if (aliases != null) {
            // The aliases are iterated in sorted order, so when several aliases map to one name
            // the alphabetically first is returned. Entries equal to the name itself are skipped,
            // so {"up"→"update", "update"→"update"} gives "up".
            for (Map.Entry<String, String> e : new TreeMap<>(aliases).entrySet()) {
                if (e.getValue().equalsIgnoreCase(name) && !e.getKey().equalsIgnoreCase(name)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    private static String firstLine(String text) {
        int nl = text.indexOf('\n');
        return nl < 0 ? text : text.substring(0, nl);
    }

    private static ResourceBundle bundle(String name, Class<?> options) {
        if (name == null) {
            return null;
        }
        try {
            // Loads through the model class's own class loader, so bundles packaged alongside the
            // model are found.
            return ResourceBundle.getBundle(name, Locale.getDefault(), options.getClassLoader());
        } catch (MissingResourceException | ClassCastException e) {
            return null;
        }
    }
}
