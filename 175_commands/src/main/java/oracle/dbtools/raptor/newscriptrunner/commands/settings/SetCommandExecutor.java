/*
 * Carries out a parsed SET command against the Settings service and writes each error message to
 * the script runner's output. handle picks one of two paths. When the namespace has no custom
 * syntax and the parser left no literal tail, it locates one setting and its value from the
 * tokens. Otherwise handleLiteralTailSet walks the tail as a series of namespace names and
 * setting/value pairs. Both paths go through handleStructuredSet or applyAssignments, which check
 * restriction levels, and then into applySettingWithRollback, the only method here that writes
 * values; the boolean results report whether a change was applied.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.settings;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.settings.Namespace;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingPath;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingReplaySupport;
import oracle.dbtools.raptor.newscriptrunner.settings.Settings;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingsContext;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.NamespaceCustomSetSyntax;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

final class SetCommandExecutor {
    /**
     * Tokenizes the command text after the SET keyword, for both paths of handle.
     */
    private final SetCommandParserSupport parserSupport;
    /**
     * Parses a namespace's custom SET grammar during the literal tail walk.
     */
    private final SetCommandResolver resolver;

    SetCommandExecutor(SetCommandParserSupport parserSupport, SetCommandResolver resolver) {
        this.parserSupport = parserSupport;
        this.resolver = resolver;
    }

    /**
     * Returns false after printing the usage text when the structured path gets no tokens, which
     * includes any tokenizer error. In the literal path, an empty token list returns false with no
     * message.
     */
    boolean handle(Settings settings,
                          SettingsContext settingsContext,
                          ISQLCommand cmd,
                          ParsedCommand parsedCommand,
                          Namespace namespace) {
        String firstToken = (String) parsedCommand.getParameterValue(SetCommandParserSupport.FIRST_TOKEN);
        String secondToken = (String) parsedCommand.getParameterValue(SetCommandParserSupport.SECOND_TOKEN);

        String tail = parsedCommand.getGrammarValue();
        // The structured path needs both conditions: a namespace with its own SET grammar, or a
        // non-blank literal tail, must go through the token walk instead.
        if (namespace.getCustomSetSyntax().isEmpty() && (tail == null || tail.isBlank())) {
            List<Token> tokens = parserSupport.tokenizeTail(settingsContext, cmd);
            if (tokens.isEmpty()) {
                reportNotEnoughArguments(settingsContext);
                return false;
            }

            // Implicit global means that, in the global namespace, a first token that names no
            // namespace is itself the setting name. For SET pagesize 50 the setting is pagesize
            // and the value is token 1; for SET ns opt 5, where ns is a namespace, the setting is
            // the second token and the value is token 2.
            boolean implicitGlobal = "global".equalsIgnoreCase(namespace.getName())
                    && firstToken != null
                    && settings.getNamespace(firstToken).isEmpty();
            String resolvedSettingName = implicitGlobal ? firstToken : secondToken;
            if (resolvedSettingName == null) {
                reportNotEnoughArguments(settingsContext);
                return false;
            }

            // An unknown name is still passed to handleStructuredSet, with no value, so that it
            // prints the SETTING_NOT_FOUND message.
            if (namespace.getSetting(resolvedSettingName) == null) {
                return handleStructuredSet(settings, settingsContext, namespace, resolvedSettingName, null);
            }

            int resolvedValueIndex = implicitGlobal ? 1 : 2;
            // Too few tokens means the setting was named without a value: SET pagesize alone gives
            // one token, while index 1 is needed.
            if (tokens.size() <= resolvedValueIndex) {
                reportMissingSetOption(settingsContext, namespace, resolvedSettingName);
                return false;
            }
            return handleStructuredSet(settings, settingsContext, namespace, resolvedSettingName,
                    resolveStructuredValue(tokens, resolvedValueIndex));
        }

        // Tokens start at index 0 here, so the walk sees the namespace or setting name first.
        List<Token> tokens = parserSupport.tokenizeTail(settingsContext, cmd);
        if (tokens.isEmpty()) {
            return false;
        }
        return handleLiteralTailSet(settings, settingsContext, tokens);
    }

    /**
     * Returns false after writing a message when this namespace has no such setting, or when the
     * runner's restricted level blocks the setting's restriction level. Otherwise it writes
     * through the rollback helper.
     */
    private boolean handleStructuredSet(Settings settings, SettingsContext settingsContext, Namespace namespace, String settingName, Object settingValue) {
        Option<?> setting = namespace.getSetting(settingName);
        if (setting == null) {
            settingsContext.getScriptRunnerContext().writeln(SettingMessages.format("SETTING_NOT_FOUND", settingName));
            return false;
        }
        if (settingsContext.getScriptRunnerContext().getRestrictedLevel().isRestricted(setting.getRestrictionLevel())) {
            SettingsRestrictionSupport.reportRestricted(settingsContext.getScriptRunnerContext(), settingsContext.getCommand());
            return false;
        }

        // The path is built from the namespace name and the setting's own name, not from the token
        // as typed.
        SettingPath path = SettingPath.of(namespace.getName(), setting.getName());
        return applySettingWithRollback(settings, settingsContext, path, settingValue, setting);
    }

    /**
     * Builds the value from the token at valueIndex plus each following token that starts exactly
     * where the previous one ended. A lone token goes through resolveTokenValue. Joined tokens are
     * cut from the source line as raw text: tokens spanning 10-12, 12-13 and 13-15 yield the
     * substring from 10 to 15.
     */
    private Object resolveStructuredValue(List<Token> tokens, int valueIndex) {
        Token valueToken = tokens.get(valueIndex);
        int valueEnd = valueToken.getEnd();
        for (int i = valueIndex + 1; i < tokens.size(); i++) {
            Token nextToken = tokens.get(i);
            if (nextToken.getStart() != valueEnd) {
                break;
            }
            valueEnd = nextToken.getEnd();
        }
        return valueEnd == valueToken.getEnd()
                ? resolveTokenValue(valueToken)
                : valueToken.getLine().substring(valueToken.getStart(), valueEnd);
    }

    /**
     * Returns the index just past the value token and the tokens that touch it without a gap.
     */
    private int joinedEnd(List<Token> tokens, int valueIndex) {
        int next = valueIndex + 1;
        // Uses the same no-gap rule as resolveStructuredValue, so the walk resumes at the first
        // token that was not folded into the value.
        while (next < tokens.size() && tokens.get(next).getStart() == tokens.get(next - 1).getEnd()) {
            next++;
        }
        return next;
    }

    /**
     * Only a SYMBOL token spelled null, in any case, maps to Java null; any other token type keeps
     * its text even when it reads null.
     */
    private Object resolveTokenValue(Token token) {
        return token.getType() == Token.Type.SYMBOL && "null".equalsIgnoreCase(token.getValue())
                ? null
                : token.getValue();
    }

    /**
     * Walks the tokens left to right and keeps the last named namespace as context. Returns true
     * if at least one setting was applied before the walk stopped, so a later failure leaves
     * earlier changes in place.
     */
    private boolean handleLiteralTailSet(Settings settings, SettingsContext settingsContext, List<Token> tokens) {
        int index = 0;
        Optional<Namespace> activeNamespace = Optional.empty();
        boolean anyApplied = false;

        while (index < tokens.size()) {
            String tokenValue = tokens.get(index).getValue();
            // A token that names a namespace switches the context and consumes only itself, unless
            // that namespace has custom syntax.
            Optional<Namespace> namespace = settings.getNamespace(tokenValue);
            if (namespace.isPresent()) {
                Namespace currentNamespace = namespace.get();
                activeNamespace = Optional.of(currentNamespace);
                index++;
                // A custom-syntax namespace parses its own tokens, starting just after the
                // namespace name. The outcome either reports an error, does not match (which ends
                // the walk silently), or supplies assignments and a count of consumed tokens.
                if (currentNamespace.getCustomSetSyntax().isPresent()) {
                    if (index >= tokens.size()) {
                        reportMissingSetOption(settingsContext, currentNamespace, currentNamespace.getName());
                        return anyApplied;
                    }
                    NamespaceCustomSetSyntax.ParseOutcome syntaxOutcome = resolver.tryParseWithNamespaceSyntax(settings, currentNamespace, tokens, index,
                            settingsContext);
                    if (syntaxOutcome.isInvalid()) {
                        // Falls back to a fixed text when the invalid outcome carries no message.
                        settingsContext.getScriptRunnerContext().writeln(syntaxOutcome.getMessage().orElse("Invalid SET syntax"));
                        return anyApplied;
                    }
                    if (!syntaxOutcome.isMatched()) {
                        return anyApplied;
                    }
                    // Any runtime failure inside the custom assignments ends the walk with its message;
                    // rollback of the failing setting already happened in
                    // applySettingWithRollback.
                    try {
                        boolean ok = applyAssignments(settings, settingsContext, syntaxOutcome.getMatch().orElseThrow().getAssignments());
                        if (!ok) {
                            return anyApplied;
                        }
                    } catch (RuntimeException ex) {
                        settingsContext.getScriptRunnerContext().writeln(ex.getMessage() != null ? ex.getMessage() : ex.toString());
                        return anyApplied;
                    }
                    anyApplied = true;
                    // After the custom assignments, the context is cleared, so the next token must
                    // again name a namespace or a global setting.
                    index += syntaxOutcome.getMatch().orElseThrow().getConsumed();
                    activeNamespace = Optional.empty();
                }
                continue;
            }

            // With no active namespace, a token is accepted only as a global setting name;
            // anything else ends the walk without a message.
            if (activeNamespace.isEmpty()) {
                Optional<Namespace> global = settings.getNamespace("global");
                if (global.isPresent() && global.get().getSetting(tokenValue) != null) {
                    activeNamespace = global;
                } else {
                    return anyApplied;
                }
            }

            Namespace currentNamespace = activeNamespace.get();
            // Tokens are read as setting name then value. For SET a 1 b 2 in the global namespace,
            // a gets 1 from index 1, the walk jumps to index 2, and b gets 2.
            int valueIndex = index + 1;
            if (valueIndex < tokens.size()) {
                boolean ok = handleStructuredSet(settings, settingsContext, currentNamespace, tokenValue,
                        resolveStructuredValue(tokens, valueIndex));
                if (!ok) {
                    return anyApplied;
                }
                index = joinedEnd(tokens, valueIndex);
                anyApplied = true;
            } else {
                // A trailing name with no value gives SETTING_NOT_FOUND through
                // handleStructuredSet when the name is unknown, and MISSING_SET_OPTION when it is
                // known.
                if (currentNamespace.getSetting(tokenValue) == null) {
                    handleStructuredSet(settings, settingsContext, currentNamespace, tokenValue, null);
                } else {
                    reportMissingSetOption(settingsContext, currentNamespace, tokenValue);
                }
                return anyApplied;
            }
        }

        return anyApplied;
    }

    /**
     * Applies the assignments in list order and stops at the first one whose path is unknown,
     * restricted or fails to apply. Assignments made before it stay in place.
     */
    private boolean applyAssignments(Settings settings,
                                     SettingsContext settingsContext,
                                     List<NamespaceCustomSetSyntax.SettingAssignment> assignments) {
        for (NamespaceCustomSetSyntax.SettingAssignment assignment : assignments) {
            Optional<Option<?>> settingOpt = settings.getSetting(assignment.getPath());
            if (settingOpt.isEmpty()) {
                settingsContext.getScriptRunnerContext().writeln(SettingMessages.format("SETTING_NOT_FOUND", assignment.getPath().last()));
                return false;
            }
            if (settingsContext.getScriptRunnerContext().getRestrictedLevel().isRestricted(settingOpt.get().getRestrictionLevel())) {
                SettingsRestrictionSupport.reportRestricted(settingsContext.getScriptRunnerContext(), settingsContext.getCommand());
                return false;
            }
            boolean ok = applySettingWithRollback(settings, settingsContext, assignment.getPath(), assignment.getValue(), settingOpt.get());
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the value, then asks SettingReplaySupport to apply the current value, and puts the
     * old value back if that returns false. A RuntimeException from either step also restores the
     * old value before it is rethrown, so a failed value is not left in the store.
     */
    private boolean applySettingWithRollback(Settings settings,
                                             SettingsContext sqlPlus,
                                             SettingPath path,
                                             Object value,
                                             Option<?> setting) {
        Object oldValue = settings.getSettingValue(path);
        try {
            settings.setValue(path, value);
            boolean ok = SettingReplaySupport.applyCurrentValue(settings, sqlPlus, path);
            if (!ok) {
                settings.setValue(path, oldValue);
            }
            // With showmode set to BOTH, prints the old value and the requested value, even when
            // the request was rolled back.
            if ("BOTH".equalsIgnoreCase(settings.getSettingValue(SettingPath.of("showmode")))) {
                sqlPlus.getScriptRunnerContext().write("old: " + setting.getName().toLowerCase() + " " + oldValue + "\n");
                sqlPlus.getScriptRunnerContext().write("new: " + setting.getName().toLowerCase() + " " + value + "\n");
            }
            return ok;
        } catch (RuntimeException ex) {
            settings.setValue(path, oldValue);
            throw ex;
        }
    }

    private void reportNotEnoughArguments(SettingsContext settingsContext) {
        settingsContext.getScriptRunnerContext().writeln(ScriptRunnerDbArb.getString("SQLPLUS_COMMAND_USAGE"));
    }

    /**
     * Prints the setting's canonical name, lowercased with the root locale, or the typed name when
     * the namespace has no such setting.
     */
    private void reportMissingSetOption(SettingsContext settingsContext, Namespace namespace, String settingName) {
        Option<?> setting = namespace.getSetting(settingName);
        String canonicalName = (setting == null ? settingName : setting.getName()).toLowerCase(Locale.ROOT);
        settingsContext.getScriptRunnerContext().writeln(SettingMessages.format("MISSING_SET_OPTION", canonicalName));
    }
}
