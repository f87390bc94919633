/*
 * Offers tab-completion candidates for SET and SHOW commands, including their HELP SET and HELP
 * SHOW forms, and hands other lines to a base completer. complete cuts the line at the cursor and
 * picks the command. It tokenizes the arguments with the SQL*Plus tokenizer and routes them to a
 * SET, SET DEFAULT, SHOW or HELP branch. Those branches walk the tokens against the Settings
 * service: namespace names, top-level settings, settings inside a namespace, and then values from
 * a setting's semantic completers or its transformer. Namespaces with a custom SET syntax parse
 * and complete their own tokens, and SET completion re-enters itself after each consumed setting,
 * so one line may mix several settings and namespaces. Candidates go through a check that drops
 * values already offered.
 */
package oracle.dbtools.raptor.console.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.settings.Namespace;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingPath;
import oracle.dbtools.raptor.newscriptrunner.settings.Settings;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.Capability;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.DefaultPersistCapability;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.NamespaceCustomSetSyntax;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.SetCapability;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.ShowCapability;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.SQLPLUSTokenizer;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.util.Logger;

import org.jline.reader.Candidate;
import org.jline.reader.Completer;
import org.jline.reader.LineReader;
import org.jline.reader.ParsedLine;

class SettingsCommandCompleter implements Completer {
    private static final String HELP_COMMAND = "HELP";
    private static final String SET_COMMAND = "SET";
    private static final String SHOW_COMMAND = "SHOW";
    private static final String SHOW_COMMAND_ALIAS = "SH";
    /**
     * Keyword accepted case-insensitively as the first SET argument; it switches completion to
     * settings that carry the default-persist capability.
     */
    private static final String DEFAULT_KEYWORD = "default";

    private final ScriptRunnerContext ctx;
    /**
     * Receives lines that are blank after the leading spaces, or whose command word is none of
     * SET, SHOW or SH.
     */
    private final Completer baseCompleter;
    /**
     * One tokenizer instance is reused for every completion request on this completer.
     */
    private final SQLPLUSTokenizer tokenizer = new SQLPLUSTokenizer();

    public SettingsCommandCompleter(ScriptRunnerContext ctx, Completer baseCompleter) {
        this.ctx = ctx;
        this.baseCompleter = baseCompleter;
    }

    @Override
    public void complete(LineReader reader, ParsedLine parsedLine, List<Candidate> candidates) {
        // Only the text before the cursor counts, so completion works mid-line; an empty prefix
        // yields no candidates at all, not even from the base completer.
        String line = parsedLine.line().substring(0, parsedLine.cursor());
        if (line.isEmpty()) {
            return;
        }

        ctx.runWithStoredContext(() -> {
            String commandLine = line.stripLeading();
            if (commandLine.isEmpty()) {
                baseCompleter.complete(reader, parsedLine, candidates);
                return;
            }

            // The split words only pick the command word and a possible HELP target; the arguments
            // are tokenized separately further down.
            String[] words = commandLine.split("\\s+");
            String commandWord = words[0].toUpperCase();
            boolean helpTargetIsSet = false;
            boolean helpTargetIsShow = false;

            // A HELP line is only redirected when its second word is SET, SHOW or SH; any other
            // HELP line falls through to the base completer below.
            if (HELP_COMMAND.equals(commandWord) && words.length >= 2) {
                String helpTarget = words[1];
                boolean supportedTarget = SET_COMMAND.equalsIgnoreCase(helpTarget)
                        || SHOW_COMMAND.equalsIgnoreCase(helpTarget)
                        || SHOW_COMMAND_ALIAS.equalsIgnoreCase(helpTarget);
                if (supportedTarget) {
                    // The line is cut to start at the help target, so "HELP SET ECHO" is then
                    // completed as "SET ECHO", with the help flags kept for routing.
                    int helpTargetIndex = commandLine.indexOf(helpTarget);
                    if (helpTargetIndex >= 0) {
                        commandLine = commandLine.substring(helpTargetIndex);
                        commandWord = helpTarget.toUpperCase();
                        helpTargetIsSet = SET_COMMAND.equalsIgnoreCase(helpTarget);
                        helpTargetIsShow = SHOW_COMMAND.equalsIgnoreCase(helpTarget)
                                || SHOW_COMMAND_ALIAS.equalsIgnoreCase(helpTarget);
                    }
                }
            }

            // Command words were upper-cased above, so "set", "Sh" and "SHOW" all match here.
            boolean isSetCommand = SET_COMMAND.equals(commandWord);
            boolean isShowCommand = SHOW_COMMAND.equals(commandWord) || SHOW_COMMAND_ALIAS.equals(commandWord);
            if (!isSetCommand && !isShowCommand) {
                baseCompleter.complete(reader, parsedLine, candidates);
                return;
            }

            // The command word ends at the first whitespace; with none, as in "SET" typed without
            // a space, the argument part is empty.
            int firstWhitespace = -1;
            for (int i = 0; i < commandLine.length(); i++) {
                if (Character.isWhitespace(commandLine.charAt(i))) {
                    firstWhitespace = i;
                    break;
                }
            }

            String argumentsPart = firstWhitespace < 0 ? "" : commandLine.substring(firstWhitespace).stripLeading();
            // commandLine is non-empty here, so its last character exists. A trailing space means
            // the last token is finished: "SET ECHO " asks for values of ECHO, while "SET ECH"
            // asks for setting names.
            boolean hasTrailingWhitespace = Character.isWhitespace(commandLine.charAt(commandLine.length() - 1));

            try {
                Settings settings = ctx.getService(Settings.class);
                List<Token> argumentTokens = tokenizeCommandArguments(argumentsPart);

                if (isSetCommand) {
                    if (helpTargetIsSet) {
                        completeHelpCommandCandidates(settings, argumentTokens, hasTrailingWhitespace, true, candidates);
                    } else {
                        completeInitialSetCandidates(settings, argumentTokens, hasTrailingWhitespace, candidates);
                    }
                    return;
                }

                if (helpTargetIsShow) {
                    completeHelpCommandCandidates(settings, argumentTokens, hasTrailingWhitespace, false, candidates);
                } else {
                    completeShowCandidates(settings, argumentTokens, hasTrailingWhitespace, candidates);
                }
            } catch (RuntimeException e) {
                // Any runtime failure, including a missing global namespace from orElseThrow, is
                // logged and leaves the candidates already added in place.
                Logger.warn(getClass(), e.getMessage(), e);
            }
        });
    }

    private List<Token> tokenizeCommandArguments(String arguments) {
        // On blank input, or on any tokenizer error, the result is an empty list, which callers
        // treat as no arguments yet and answer with top-level names.
        if (arguments.isBlank()) {
            return List.of();
        }
        List<String> errors = new ArrayList<>();
        List<Token> tokens = tokenizer.tokenize(arguments, ctx.getEnvironment().getLocale(), errors::add);
        return errors.isEmpty() ? List.copyOf(tokens) : List.of();
    }

    private void completeInitialSetCandidates(Settings settings, List<Token> tokens, boolean hasTrailingWhitespace,
            List<Candidate> candidates) {
        if (tokens.isEmpty()) {
            addInitialSetTopLevelCandidates(settings, candidates);
            return;
        }

        String first = tokens.get(0).getValue();
        if (DEFAULT_KEYWORD.equalsIgnoreCase(first)) {
            completeSetDefaultCandidates(settings, tokens, hasTrailingWhitespace, candidates);
            return;
        }

        completeSetCandidates(settings, tokens, 0, hasTrailingWhitespace, candidates);
        // While the single first token is still being typed and is a case-insensitive prefix of
        // "default", that keyword is offered next to the setting names. "SET DE" adds "default",
        // while "SET DEFAULTS" does not, because the token is longer than the keyword.
        if (!hasTrailingWhitespace && tokens.size() == 1
                && DEFAULT_KEYWORD.regionMatches(true, 0, first, 0, first.length())) {
            addCandidateIfAbsent(candidates, new Candidate(DEFAULT_KEYWORD));
        }
    }

    private void addInitialSetTopLevelCandidates(Settings settings, List<Candidate> candidates) {
        addTopLevelCandidates(settings, SetCapability.class, candidates);
        addCandidateIfAbsent(candidates, new Candidate(DEFAULT_KEYWORD));
    }

    private void completeHelpCommandCandidates(Settings settings, List<Token> tokens, boolean hasTrailingWhitespace,
            boolean forSet, List<Candidate> candidates) {
        if (tokens.isEmpty()) {
            addTopLevelCandidates(settings, forSet ? SetCapability.class : ShowCapability.class, candidates);
            return;
        }

        String first = tokens.get(0).getValue();
        Optional<Namespace> namespace = settings.getNamespace(first);
        // A namespace with its own syntax gets no help candidates, and neither does a name
        // matching a top-level setting; any other first token gets the full top-level list.
        if (namespace.isPresent()) {
            Namespace ns = namespace.get();
            boolean hasCustomSyntax = forSet ? ns.getCustomSetSyntax().isPresent()
                    : ns.getCustomShowCapability().isPresent();
            if (hasCustomSyntax) {
                return;
            }
            addStructuredNamespaceCandidates(ns, tokens, 1, hasTrailingWhitespace,
                    forSet ? SetCapability.class : ShowCapability.class, candidates);
            return;
        }

        if (settings.getSetting(SettingPath.of(first)).isPresent()) {
            return;
        }

        addTopLevelCandidates(settings, forSet ? SetCapability.class : ShowCapability.class, candidates);
    }

    private void addTopLevelCandidates(Settings settings, Class<? extends Capability> capabilityType,
            List<Candidate> candidates) {
        // The LinkedHashSet keeps namespace names first, in the order returned, and drops a
        // setting name that equals a namespace name.
        Set<String> values = new LinkedHashSet<>();
        // Namespace names are listed whatever their capabilities or restriction level. Only the
        // global namespace is left out, because its settings are offered by their bare names
        // below.
        settings.getNamespaces().stream()
                .map(Namespace::getName)
                .filter(name -> !"global".equalsIgnoreCase(name))
                .forEach(values::add);

        // Only settings with an empty namespace id count as top-level. They must carry the
        // requested capability and must not be restricted at the context's current restricted
        // level.
        settings.getAllSettings().entrySet().stream()
                .filter(entry -> entry.getKey().namespaceId().isEmpty())
                .filter(entry -> entry.getValue().hasCapability(capabilityType))
                .filter(entry -> !ctx.getRestrictedLevel().isRestricted(entry.getValue().getRestrictionLevel()))
                .map(entry -> entry.getKey().last())
                .forEach(values::add);

        values.forEach(value -> addCandidateIfAbsent(candidates, new Candidate(value)));
    }

    private void completeShowCandidates(Settings settings, List<Token> tokens, boolean hasTrailingWhitespace,
            List<Candidate> candidates) {
        if (tokens.isEmpty()) {
            addTopLevelCandidates(settings, ShowCapability.class, candidates);
            return;
        }

        String first = tokens.get(0).getValue();
        Optional<Namespace> namespace = settings.getNamespace(first);
        if (namespace.isPresent()) {
            Namespace ns = namespace.get();
            // SHOW for a namespace with a custom show capability is not completed past the
            // namespace name.
            if (ns.getCustomShowCapability().isPresent()) {
                return;
            }
            addStructuredNamespaceCandidates(ns, tokens, 1, hasTrailingWhitespace, ShowCapability.class, candidates);
            return;
        }

        // A token naming a top-level setting ends completion. An unknown token, including a partly
        // typed name, gets the whole top-level list.
        if (settings.getSetting(SettingPath.of(first)).isPresent()) {
            return;
        }

        addTopLevelCandidates(settings, ShowCapability.class, candidates);
    }

    private void completeSetCandidates(Settings settings, List<Token> tokens, int fromIndex,
            boolean hasTrailingWhitespace, List<Candidate> candidates) {
        // Reached when a custom syntax or a previous setting consumed all tokens, so the next
        // setting or namespace name is offered.
        if (fromIndex >= tokens.size()) {
            addTopLevelCandidates(settings, SetCapability.class, candidates);
            return;
        }

        String first = tokens.get(fromIndex).getValue();
        Optional<Namespace> namespace = settings.getNamespace(first);
        if (namespace.isPresent()) {
            Namespace ns = namespace.get();
            // Settings inside a namespace begin at the token after the namespace name.
            int namespaceStart = fromIndex + 1;
            if (ns.getCustomSetSyntax().isPresent()) {
                completeCustomNamespaceCandidates(settings, ns, tokens, namespaceStart, hasTrailingWhitespace,
                        candidates);
                return;
            }
            completeStructuredNamespaceSequence(settings, ns, tokens, namespaceStart, hasTrailingWhitespace, candidates);
            return;
        }

        // A bare setting name is resolved in the global namespace, starting at that same token, so
        // "SET ECHO ON" is walked as the name/value pair ECHO ON of the global namespace.
        if (settings.getSetting(SettingPath.of(first)).isPresent()) {
            Namespace global = settings.getNamespace("global").orElseThrow();
            completeStructuredNamespaceSequence(settings, global, tokens, fromIndex, hasTrailingWhitespace, candidates);
            return;
        }

        addTopLevelCandidates(settings, SetCapability.class, candidates);
    }

    private void completeSetDefaultCandidates(Settings settings, List<Token> tokens, boolean hasTrailingWhitespace,
            List<Candidate> candidates) {
        // Index 0 holds the "default" keyword itself, so names start at index 1. "SET DEFAULT"
        // with no trailing space offers nothing.
        int startIndex = 1;
        if (tokens.size() <= startIndex) {
            if (hasTrailingWhitespace) {
                addSetDefaultTopLevelCandidates(settings, candidates);
            }
            return;
        }

        String first = tokens.get(startIndex).getValue();
        Optional<Namespace> namespace = settings.getNamespace(first);
        // A namespace name is only taken as a namespace once it is finished (by a space or a later
        // token); while still being typed, namespace and global setting names are both offered.
        if (namespace.isPresent() && (hasTrailingWhitespace || tokens.size() > startIndex + 1)) {
            completeSetDefaultNamespaceCandidates(namespace.get(), tokens, startIndex + 1, hasTrailingWhitespace,
                    candidates);
            return;
        }

        // A single token that is still being typed, and is not yet a finished namespace, gets the
        // namespace list and the top-level list, so partial names of both kinds are offered.
        if (!hasTrailingWhitespace && tokens.size() == startIndex + 1) {
            addSetDefaultTopLevelCandidates(settings, candidates);
            return;
        }

        // Otherwise the token is read as a global setting name within the default-persist rules.
        Namespace global = settings.getNamespace("global").orElseThrow();
        completeSetDefaultNamespaceCandidates(global, tokens, startIndex, hasTrailingWhitespace, candidates);
    }

    private void addSetDefaultTopLevelCandidates(Settings settings, List<Candidate> candidates) {
        // Unlike addTopLevelCandidates, a namespace is only offered when it holds at least one
        // unrestricted setting with the default-persist capability.
        Set<String> values = new LinkedHashSet<>();
        settings.getNamespaces().stream()
                .filter(namespace -> !"global".equalsIgnoreCase(namespace.getName()))
                .filter(namespace -> hasCompletableSetting(namespace, DefaultPersistCapability.class))
                .map(Namespace::getName)
                .forEach(values::add);

        settings.getAllSettings().entrySet().stream()
                .filter(entry -> entry.getKey().namespaceId().isEmpty())
                .filter(entry -> canCompleteSetting(entry.getValue(), DefaultPersistCapability.class))
                .map(entry -> entry.getKey().last())
                .forEach(values::add);

        values.forEach(value -> addCandidateIfAbsent(candidates, new Candidate(value)));
    }

    private void completeSetDefaultNamespaceCandidates(Namespace namespace, List<Token> tokens, int fromIndex,
            boolean hasTrailingWhitespace, List<Candidate> candidates) {
        if (tokens.size() <= fromIndex) {
            if (hasTrailingWhitespace) {
                addNamespaceSettingCandidates(namespace, DefaultPersistCapability.class, candidates);
            }
            return;
        }

        String settingName = tokens.get(fromIndex).getValue();
        Option<?> option = namespace.getSetting(settingName);
        // An unknown name, a partly typed one, or a setting that cannot be persisted as a default
        // gets the list of the namespace's default-persist settings.
        if (option == null || !canCompleteSetting(option, DefaultPersistCapability.class)) {
            addNamespaceSettingCandidates(namespace, DefaultPersistCapability.class, candidates);
            return;
        }

        // Only the one value token after the setting name is completed; further tokens get
        // nothing.
        if (shouldCompleteValue(tokens, fromIndex, namespace, hasTrailingWhitespace)) {
            String prefix = hasTrailingWhitespace || tokens.isEmpty() ? ""
                    : tokens.get(tokens.size() - 1).getValue();
            addSemanticValueCandidates(namespace, settingName, prefix, candidates);
        }
    }

    private void addStructuredNamespaceCandidates(Namespace namespace, List<Token> tokens, int fromIndex,
            boolean hasTrailingWhitespace, Class<? extends Capability> capabilityType, List<Candidate> candidates) {
        // SHOW and HELP only complete setting names: after the namespace name plus a space, or
        // while one setting name is being typed. A finished setting name or further tokens get
        // nothing.
        if (tokens.size() <= fromIndex) {
            if (hasTrailingWhitespace) {
                addNamespaceSettingCandidates(namespace, capabilityType, candidates);
            }
            return;
        }

        if (tokens.size() == fromIndex + 1 && !hasTrailingWhitespace) {
            addNamespaceSettingCandidates(namespace, capabilityType, candidates);
        }
    }

    /**
     * Treats the tokens from fromIndex as name/value pairs. Take tokens ECHO, ON, FEEDBACK with a
     * trailing space: index 0 finds ECHO, which has a value and more tokens after it, so the loop
     * jumps to index 2. FEEDBACK is then the last token, followed by a space, so values of
     * FEEDBACK are offered with an empty prefix.
     */
    private void completeStructuredNamespaceSequence(Settings settings, Namespace namespace, List<Token> tokens,
            int fromIndex, boolean hasTrailingWhitespace, List<Candidate> candidates) {
        int index = fromIndex;
        while (true) {
            if (tokens.size() <= index) {
                if (hasTrailingWhitespace) {
                    addNamespaceSettingCandidates(namespace, SetCapability.class, candidates);
                }
                return;
            }

            String settingName = tokens.get(index).getValue();
            Option<?> option = namespace.getSetting(settingName);
            // An unknown or partly typed name is answered with every settable name of this
            // namespace.
            if (option == null) {
                addNamespaceSettingCandidates(namespace, SetCapability.class, candidates);
                return;
            }
            if (shouldCompleteValue(tokens, index, namespace, hasTrailingWhitespace)) {
                String prefix = hasTrailingWhitespace || tokens.isEmpty() ? ""
                        : tokens.get(tokens.size() - 1).getValue();
                addSemanticValueCandidates(namespace, settingName, prefix, candidates);
                return;
            }

            // Each setting is taken to consume exactly one value token, so the next name sits two
            // tokens further on.
            int nextStart = index + 2;
            if (nextStart >= tokens.size()) {
                // After a finished value and a space, the next setting name of the same namespace
                // is offered.
                if (hasTrailingWhitespace) {
                    addNamespaceSettingCandidates(namespace, SetCapability.class, candidates);
                }
                return;
            }

            Optional<Namespace> nextNamespace = settings.getNamespace(tokens.get(nextStart).getValue());
            // If the token after the value names a namespace, completion restarts there, so one
            // SET line can move from one namespace to another.
            if (nextNamespace.isPresent()) {
                completeSetCandidates(settings, tokens, nextStart, hasTrailingWhitespace, candidates);
                return;
            }

            index = nextStart;
        }
    }

    private void completeCustomNamespaceCandidates(Settings settings, Namespace namespace, List<Token> tokens,
            int fromIndex, boolean hasTrailingWhitespace, List<Candidate> candidates) {
        // The namespace's custom syntax parses its tokens first; getConsumed tells how many tokens
        // from fromIndex it took.
        NamespaceCustomSetSyntax.ParseOutcome outcome = tryParseNamespaceSyntax(namespace, settings, tokens, fromIndex);
        if (outcome.isMatched()) {
            int consumed = outcome.getMatch().orElseThrow().getConsumed();
            int suffixStart = fromIndex + consumed;
            // When the syntax consumed every token, its own continuations are offered. After a
            // space the top-level SET names are offered too, because another setting may follow.
            if (suffixStart >= tokens.size()) {
                getNamespaceSyntaxCandidates(namespace, tokens, fromIndex, hasTrailingWhitespace, settings)
                        .forEach(candidate -> addCandidateIfAbsent(candidates, candidate));
                if (hasTrailingWhitespace) {
                    addTopLevelCandidates(settings, SetCapability.class, candidates);
                }
                return;
            }

            // Tokens left over after the custom part are completed as a fresh SET argument list.
            completeSetCandidates(settings, tokens, suffixStart, hasTrailingWhitespace, candidates);
            return;
        }

        // An unmatched parse still gets the syntax's own candidates for the token being typed.
        candidates.addAll(getNamespaceSyntaxCandidates(namespace, tokens, fromIndex, hasTrailingWhitespace, settings));
    }

    private boolean shouldCompleteValue(List<Token> tokens, int tokenIndex, Namespace namespace,
            boolean hasTrailingWhitespace) {
        // Decides whether the token at tokenIndex is a known setting whose value is being asked
        // for. It is true for "ECHO" plus a trailing space, or for "ECHO O" without one, and false
        // when the value is finished or more tokens follow.
        if (tokens.size() <= tokenIndex) {
            return false;
        }

        String settingName = tokens.get(tokenIndex).getValue();
        if (namespace.getSetting(settingName) == null) {
            return false;
        }

        if (tokens.size() == tokenIndex + 1) {
            return hasTrailingWhitespace;
        }

        return tokens.size() == tokenIndex + 2 && !hasTrailingWhitespace;
    }

    private void addNamespaceSettingCandidates(Namespace namespace, Class<? extends Capability> capabilityType,
            List<Candidate> candidates) {
        namespace.getSettings().entrySet().stream()
                .filter(entry -> canCompleteSetting(entry.getValue(), capabilityType))
                .map(Map.Entry::getKey)
                .forEach(name -> addCandidateIfAbsent(candidates, new Candidate(name)));
    }

    private boolean hasCompletableSetting(Namespace namespace, Class<? extends Capability> capabilityType) {
        return namespace.getSettings().values().stream()
                .anyMatch(option -> canCompleteSetting(option, capabilityType));
    }

    /**
     * A setting qualifies only if it has the capability and the context's restricted level does
     * not forbid its restriction level.
     */
    private boolean canCompleteSetting(Option<?> option, Class<? extends Capability> capabilityType) {
        return option.hasCapability(capabilityType)
                && !ctx.getRestrictedLevel().isRestricted(option.getRestrictionLevel());
    }

    private void addSemanticValueCandidates(Namespace namespace, String settingName, String prefix,
            List<Candidate> candidates) {
        // The setting is looked up again through the Settings service by namespace and name;
        // nothing is added if it is not found there.
        SettingPath fullPath = SettingPath.of(namespace.getName(), settingName);
        ctx.getService(Settings.class).getSetting(fullPath).ifPresent(option -> {
            // Settings without semantic completers fall back to the completions their value
            // transformer produces for the prefix.
            if (option.getSemanticCompleters().isEmpty()) {
                addTransformerValueCandidates(option, prefix, candidates);
                return;
            }
            // Each semantic completer gets the prefix, the context and an empty map, and the entry
            // of every completion becomes a candidate.
            option.getSemanticCompleters().forEach(completer -> completer.complete(prefix, ctx, Map.of()).stream()
                    .map(completion -> completion.entry)
                    .forEach(entry -> addCandidateIfAbsent(candidates, new Candidate(entry))));
        });
    }

    private void addTransformerValueCandidates(Option<?> option, String prefix, List<Candidate> candidates) {
        List<String> completions = new ArrayList<>();
        // The transformer is run only for its completions: errors about the partial value are
        // dropped, and requiresCompletions returns true so completions are requested.
        option.getTransformer().transform(prefix, new TransformContext() {
            @Override
            public void addError(String message) {
            }

            public void addCompletion(String value) {
                completions.add(value);
            }

            public boolean requiresCompletions() {
                return true;
            }
        }, ctx.getEnvironment());
        completions.forEach(value -> addCandidateIfAbsent(candidates, new Candidate(value)));
    }

    private List<Candidate> getNamespaceSyntaxCandidates(Namespace namespace, List<Token> tokens, int fromIndex,
            boolean hasTrailingWhitespace, Settings settings) {
        // When the last token is still being typed, it is left out of the preceding tokens and
        // becomes the prefix, but the cut never goes below fromIndex. With tokens NS, A, B,
        // fromIndex 1 and no trailing space, the preceding tokens are NS, A and the prefix is B.
        // With only NS, the preceding tokens stay NS and the prefix is empty.
        List<Token> precedingTokens = hasTrailingWhitespace ? tokens
                : tokens.subList(0, Math.max(fromIndex, tokens.size() - 1));
        String prefix = hasTrailingWhitespace || tokens.size() <= fromIndex ? ""
                : tokens.get(tokens.size() - 1).getValue();

        List<Candidate> candidates = new ArrayList<>();
        namespace.getCustomSetSyntax().ifPresent(syntax -> syntax
                .complete(precedingTokens, fromIndex, prefix, ctx, settings, namespace).stream()
                .map(completion -> new Candidate(completion.entry))
                .forEach(candidate -> addCandidateIfAbsent(candidates, candidate)));
        return candidates;
    }

    private NamespaceCustomSetSyntax.ParseOutcome tryParseNamespaceSyntax(Namespace namespace, Settings settings,
            List<Token> tokens, int fromIndex) {
        // Without a custom syntax the outcome is notApplicable.
        return namespace.getCustomSetSyntax()
                .map(syntax -> syntax.parse(tokens, fromIndex, ctx, settings, namespace))
                .orElseGet(NamespaceCustomSetSyntax.ParseOutcome::notApplicable);
    }

    /**
     * Candidates are compared by value alone in a linear scan, so the first candidate added for a
     * value is the one kept.
     */
    private void addCandidateIfAbsent(List<Candidate> candidates, Candidate candidate) {
        String value = candidate.value();
        for (Candidate existing : candidates) {
            if (existing.value().equals(value)) {
                return;
            }
        }
        candidates.add(candidate);
    }
}
