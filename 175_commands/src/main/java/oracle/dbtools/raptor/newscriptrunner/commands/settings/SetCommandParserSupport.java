/*
 * Defines the SET command grammar and the token helpers that SetCommandExecutor relies on. The
 * grammar takes a required first token, optional second and third tokens and a literal tail; the
 * executor reads these back through the FIRST_TOKEN and SECOND_TOKEN keys. tokenizeTail tokenizes
 * the raw command text again after its first four characters. tryParseWithNamespaceSyntax hands
 * those tokens to a namespace's own SET grammar when it has one.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.settings.Namespace;
import oracle.dbtools.raptor.newscriptrunner.settings.Settings;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingsContext;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.NamespaceCustomSetSyntax;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parameter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParameterBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.SQLPLUSTokenizer;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

final class SetCommandParserSupport {
    /**
     * Keys shared with the executor for reading parameter values back from a ParsedCommand.
     */
    static final SettingOptions FIRST_TOKEN = SettingOptions.of("FIRST_TOKEN");
    static final SettingOptions SECOND_TOKEN = SettingOptions.of("SECOND_TOKEN");
    static final SettingOptions THIRD_TOKEN = SettingOptions.of("THIRD_TOKEN");
    static final SettingOptions TAIL = SettingOptions.of("TAIL");

    /**
     * Only the first token is marked required; the second and third may be absent, and the
     * executor checks for that.
     */
    private static final Parameter<String> FIRST_TOKEN_P = ((ParameterBuilder) Factory.parameter(FIRST_TOKEN)
            .dataType(String.class)
            .required()).build();

    private static final Parameter<String> SECOND_TOKEN_P = ((ParameterBuilder) Factory.parameter(SECOND_TOKEN)
            .dataType(String.class)).build();

    private static final Parameter<String> THIRD_TOKEN_P = ((ParameterBuilder) Factory.parameter(THIRD_TOKEN)
            .dataType(String.class)).build();

    /**
     * Three string parameters followed by a literal grammar keyed by TAIL.
     */
    static final Type COMMAND_TYPE = Factory.type(SettingOptions.of("SET"))
            .add(FIRST_TOKEN_P)
            .add(SECOND_TOKEN_P)
            .add(THIRD_TOKEN_P)
            .setLiteralGrammar(TAIL).build();

    /**
     * Parses the cleaned command text against COMMAND_TYPE in the runner's environment. Parser
     * errors are gathered only into a local list, and the parser's Optional is returned unchanged.
     */
    Optional<ParsedCommand> parse(SettingsContext settingsContext, ISQLCommand cmd) {
        List<String> errors = new ArrayList<>();
        Parser parser = new Parser(COMMAND_TYPE, settingsContext.getScriptRunnerContext().getEnvironment());
        return parser.parse(SQLPLUSUtil.cleanCommand(cmd).getSql(), errors::add);
    }

    List<Token> tokenizeTail(SettingsContext settingsContext, ISQLCommand cmd) {
        List<String> tokenErrors = new ArrayList<>();
        // Tokenizes the raw SQL from its fifth character on, using the environment's locale;
        // unlike parse, the text is not cleaned first.
        List<Token> tokens = new SQLPLUSTokenizer().tokenize(cmd.getSql().substring(4),
                settingsContext.getScriptRunnerContext().getEnvironment().getLocale(),
                tokenErrors::add);
        // Any tokenizer error discards all tokens, so callers get an empty list and treat it as an
        // empty tail.
        return tokenErrors.isEmpty() ? tokens : List.of();
    }

    NamespaceCustomSetSyntax.ParseOutcome tryParseWithNamespaceSyntax(Namespace namespace,
                                                                      List<Token> tokens,
                                                                      int fromIndex,
                                                                      ScriptRunnerContext ctx,
                                                                      Settings settings) {
        // Returns notApplicable for a namespace without custom syntax. Otherwise the syntax
        // receives a read-only view, so it cannot alter the caller's token list.
        if (namespace.getCustomSetSyntax().isEmpty()) {
            return NamespaceCustomSetSyntax.ParseOutcome.notApplicable();
        }
        return namespace.getCustomSetSyntax()
                .get()
                .parse(Collections.unmodifiableList(tokens), fromIndex, ctx, settings, namespace);
    }
}
