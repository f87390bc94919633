/*
 * Runs the opm metadata subcommand. run() drops the first two parsed tokens and takes the next one
 * as the verb. It checks the argument count, resolves the project root from the script context and
 * hands the work to ProjectMetadataService. It then writes a confirmation or result line to the
 * context. Dependency verbs go through handleDependency, which reads -name and -version options
 * instead of positional arguments. Values for set and for -version are cut from the raw command
 * text by token start offsets, so their inner spacing survives. A ProjectMetadataException from
 * any step, including each usage error, becomes an error message plus a debug trace instead of
 * leaving run().
 */
package oracle.dbtools.extension.opm.command.handlers;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.extension.opm.command.interfaces.CommandInterface;
import oracle.dbtools.extension.opm.project.ProjectMetadataException;
import oracle.dbtools.extension.opm.project.ProjectMetadataService;
import oracle.dbtools.extension.opm.utils.GeneralMessages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/*
 * OPMMetadataCommand handles local project metadata command verbs.
 */
public class OPMMetadataCommand implements CommandInterface {

    private final ParsedCommand parsedCommand;
    private final ScriptRunnerContext context;
    private final Connection connection;

    public OPMMetadataCommand(Connection connection, ScriptRunnerContext context, ParsedCommand parsedCommand) {
        this.parsedCommand = parsedCommand;
        this.context = context;
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            // This is empty when the command holds only its leading two tokens, so a bare command
            // reaches the usage text.
            List<Token> args = metadataTokens();
            if (args.isEmpty()) {
                throw new ProjectMetadataException(metadataUsage());
            }
            // The root is resolved only once a verb is present, so a bare command prints usage
            // before any project lookup happens.
            Path projectRoot = ProjectMetadataService.resolveProjectRoot(context);
            // Locale.ROOT keeps verb matching independent of the default locale, so upper-case
            // verbs such as INIT still fold to the expected text in locales with special casing
            // rules.
            switch (tokenValue(args, 0).toLowerCase(Locale.ROOT)) {
                case "init" -> {
                    // The count includes the verb itself: init and show take nothing else, while
                    // get and unset take exactly one dot-path.
                    requireCount(args, 1);
                    context.writeln("Created OPM metadata template: " + ProjectMetadataService.initialize(projectRoot));
                }
                case "show" -> {
                    requireCount(args, 1);
                    context.writeln(ProjectMetadataService.show(projectRoot));
                }
                case "get" -> {
                    requireCount(args, 2);
                    context.writeln(ProjectMetadataService.format(
                            ProjectMetadataService.get(projectRoot, tokenValue(args, 1))));
                }
                case "set" -> {
                    // At least three tokens are needed: the verb, the dot-path and the first value
                    // token. Everything from that token to the end of the command text becomes the
                    // value, so set a.b hello world stores hello world.
                    requireMinCount(args, 3);
                    ProjectMetadataService.set(projectRoot, tokenValue(args, 1), remainder(args, 2));
                    context.writeln("Updated metadata field: " + tokenValue(args, 1));
                }
                case "unset" -> {
                    requireCount(args, 2);
                    ProjectMetadataService.unset(projectRoot, tokenValue(args, 1));
                    context.writeln("Unset metadata field: " + tokenValue(args, 1));
                }
                case "dependency" -> handleDependency(projectRoot, args);
                case "validate" -> {
                    requireCount(args, 1);
                    ProjectMetadataService.validate(projectRoot);
                    context.writeln("Metadata file is valid: " + ProjectMetadataService.metadataPath(projectRoot));
                }
                default -> throw new ProjectMetadataException("Unsupported metadata verb: " + tokenValue(args, 0));
            }
        } catch (ProjectMetadataException e) {
            // Only ProjectMetadataException is caught here; other runtime failures still leave
            // run().
            GeneralMessages.errorMessage(context, e.getMessage());
            GeneralMessages.debugException(context, e);
        }
    }

    private void handleDependency(Path projectRoot, List<Token> args) throws ProjectMetadataException {
        // Only the sub-verb is required here. The option helpers report missing options, and
        // surplus tokens are ignored.
        if (args.size() < 2) {
            throw new ProjectMetadataException(metadataUsage());
        }
        switch (tokenValue(args, 1).toLowerCase(Locale.ROOT)) {
            case "add" -> {
                String name = requireOption(args, "-name");
                // The -version value runs to the next dash-prefixed token or to the end of the
                // text, so a constraint may contain spaces.
                String constraint = requireOptionRemainder(args, "-version");
                ProjectMetadataService.addDependency(projectRoot, name, constraint);
                context.writeln("Updated metadata dependency: " + name);
            }
            case "remove" -> {
                ProjectMetadataService.removeDependency(projectRoot, requireOption(args, "-name"));
                context.writeln("Removed metadata dependency: " + requireOption(args, "-name"));
            }
            default -> throw new ProjectMetadataException("Unsupported metadata dependency verb: " + tokenValue(args, 1));
        }
    }

    /**
     * The first two tokens are skipped as the command words that routed here. The result is a
     * subList view over the parsed token list.
     */
    private List<Token> metadataTokens() {
        List<Token> tokens = parsedCommand.getTokens();
        if (tokens != null && tokens.size() > 2) {
            return tokens.subList(2, tokens.size());
        }
        return List.of();
    }

    private static void requireCount(List<Token> args, int expected) throws ProjectMetadataException {
        if (args.size() != expected) {
            throw new ProjectMetadataException(metadataUsage());
        }
    }

    private static void requireMinCount(List<Token> args, int expected) throws ProjectMetadataException {
        if (args.size() < expected) {
            throw new ProjectMetadataException(metadataUsage());
        }
    }

    /**
     * Only the single token right after the option is returned; requireOptionIndex guarantees that
     * this token exists.
     */
    private static String requireOption(List<Token> args, String option) throws ProjectMetadataException {
        int optionIndex = requireOptionIndex(args, option);
        return tokenValue(args, optionIndex + 1);
    }

    /**
     * Example: for args dependency add -name pkg -version followed by two constraint tokens,
     * optionIndex is 4 and the value starts at token 5. Since no later token starts with a dash,
     * the value runs to the full command length.
     */
    private String requireOptionRemainder(List<Token> args, String option) throws ProjectMetadataException {
        int optionIndex = requireOptionIndex(args, option);
        int valueIndex = optionIndex + 1;
        Token valueToken = args.get(valueIndex);
        // The default end is the end of the command text, used when no later option follows the
        // value.
        int end = parsedCommand.getCommand().length();
        for (int i = valueIndex + 1; i < args.size(); i++) {
            // If -name is written after -version, the start offset of -name ends the version
            // value.
            if (tokenValue(args, i).startsWith("-")) {
                end = args.get(i).getStart();
                break;
            }
        }
        return parsedCommand.getCommand().substring(valueToken.getStart(), end).trim();
    }

    private static int requireOptionIndex(List<Token> args, String option) throws ProjectMetadataException {
        // The loop stops one short of the last token so a match always has a following value. An
        // option written as the last token is reported as missing. Matching ignores case and takes
        // the first occurrence.
        for (int i = 0; i < args.size() - 1; i++) {
            if (option.equalsIgnoreCase(tokenValue(args, i))) {
                return i;
            }
        }
        throw new ProjectMetadataException("Missing required option: " + option);
    }

    private String remainder(List<Token> args, int start) throws ProjectMetadataException {
        if (args.size() <= start) {
            throw new ProjectMetadataException(metadataUsage());
        }
        Token token = args.get(start);
        // Token start offsets index into the command text, so the substring keeps the value's
        // original spacing and punctuation, trimmed at both ends.
        return parsedCommand.getCommand().substring(token.getStart()).trim();
    }

    private static String tokenValue(List<Token> args, int index) {
        return args.get(index).getValue();
    }

    /**
     * Every count check and every empty-argument case reports this same text.
     */
    private static String metadataUsage() {
        return "Usage: opm metadata init | show | get <dot-path> | set <dot-path> <value> | unset <dot-path> | "
                + "dependency add -name <package> -version <constraint> | dependency remove -name <package> | validate";
    }
}
