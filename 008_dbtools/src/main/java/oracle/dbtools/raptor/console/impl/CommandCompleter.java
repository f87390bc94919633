/*
 * Offers JLine tab-completion candidates for the text before the cursor. On first use it builds a
 * table from every command synonym to its listener, plus a set of lowercase primary command names,
 * from the listeners in CommandRegistry. If the first token (or the token after HELP) names a
 * known command, that listener's parser type completes the whole line. If it doesn't, primary
 * names starting with the token are offered. Aliases that match the token are always added, and
 * the matched command token is stored in the shared CompletionProperties.
 */
package oracle.dbtools.raptor.console.impl;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.extension.SQLCLServices;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.alias.Aliases;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Synonyms;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.util.Logger;

import org.jline.reader.Candidate;
import org.jline.reader.Completer;
import org.jline.reader.LineReader;
import org.jline.reader.ParsedLine;

/** Provides tab command line completion. */
class CommandCompleter implements Completer {

    /**
     * Used both to run the completion body and to look up listeners and the parser environment.
     */
    private final ScriptRunnerContext scriptRunnerContext;
    /**
     * Receives the matched command token so other holders of this object can read it; it keeps its
     * previous value when no listener matches.
     */
    private final CompletionProperties completionProperties;
    /**
     * Maps each synonym to the first listener that registered it; null until first needed.
     */
    private Map<String, CommandListener> typeLookup;
    /**
     * Lowercase primary names of the commands, completed when the typed token matches no synonym.
     */
    private Set<String> primaryTokens;

    CommandCompleter(ScriptRunnerContext scriptRunnerContext, CompletionProperties completionProperties) {
        this.scriptRunnerContext = scriptRunnerContext;
        this.completionProperties = completionProperties;
    }

    @Override
    public void complete(LineReader reader, ParsedLine parsedLine, List<Candidate> candidates) {
        // Only the text up to the cursor counts, so characters after the cursor never affect the
        // candidates.
        String line = parsedLine.line().substring(0, parsedLine.cursor());
        // An empty prefix yields no candidates at all, not even aliases.
        if (!line.isEmpty()) {
            scriptRunnerContext.runWithStoredContext(() -> {
                String trimmedLine = line.stripLeading();
                // Leading whitespace is already gone, so words[0] is the first real token.
                // Example: "  help con" becomes "help con", giving words ["help", "con"].
                String[] words = trimmedLine.split("\\s");
                String commandToken = words[0].toUpperCase();
                // "HELP" with nothing after it splits to a single word, because split drops
                // trailing empty strings, so it is completed as an ordinary token.
                if (commandToken.equals("HELP") && words.length >= 2) {
                    // The cut is made just after the HELP token, and any whitespace that follows it
                    // is skipped so the line starts at the named command.
                    int helpPrefixEnd = words[0].length();
                    trimmedLine = trimmedLine.substring(helpPrefixEnd).stripLeading();
                    // Continuing the example, trimmedLine becomes "con" and commandToken becomes
                    // "CON".
                    commandToken = trimmedLine.split("\\s")[0].toUpperCase();
                }
                CommandListener listener = getTypeLookup().get(commandToken);
                if (listener == null) {
                    // try to complete what we have already got so far
                    for (String primaryToken : getPrimaryTokens()) {
                        // The match is case-insensitive, but the candidate keeps the stored
                        // lowercase name.
                        if (primaryToken.toUpperCase().startsWith(commandToken)) {
                            candidates.add(new Candidate(primaryToken));
                        }
                    }
                }
                else {
                    completionProperties.setCommandToken(commandToken);
                    Type type = listener.getParserType();
                    if (type != null) {
                        Parser parser = new Parser(type, scriptRunnerContext.getEnvironment());
                        // The parser receives the whole trimmed line, not just the token, so it
                        // can complete later arguments.
                        for (String completion : parser.getCompletions(trimmedLine)) {
                            // A completion ending in the file separator is marked not complete, so
                            // JLine adds no trailing space and the user can keep typing a path
                            // inside that directory.
                            candidates.add(
                                new Candidate(
                                    completion, completion,
                                    null, null, null, null,
                                    !completion.endsWith(File.separator),
                                    0
                                )
                            );
                        }
                    }
                }
                // also complete any aliases
                for (String alias : Aliases.getInstance().getAliases()) {
                    if (alias.toUpperCase().startsWith(commandToken)) {
                        candidates.add(new Candidate(alias));
                    }
                }
            });
        }
    }

    /**
     * Both getters build the two collections together on first use, so either one can be called
     * first.
     */
    private Collection<String> getPrimaryTokens() {
        if (primaryTokens == null) {
            buildTypeLookup();
        }
        return primaryTokens;
    }

    private Map<String, CommandListener> getTypeLookup() {
        if (typeLookup == null) {
            buildTypeLookup();
        }
        return typeLookup;
    }

    private void buildTypeLookup() {
        // Runs before the registry is queried.
        SQLCLServices.getInstance().registerServices();
        typeLookup = new HashMap<>();
        primaryTokens = new HashSet<>();
        Map<SQLCommand.StmtSubType, List<CommandListener>> listenersMap = CommandRegistry.getListeners(null, scriptRunnerContext);
        for (List<CommandListener> listeners : listenersMap.values()) {
            for (CommandListener listener : listeners) {
                Type type = listener.getParserType();
                if (type != null) {
                    Synonyms synonyms = type.getSynonyms();
                    for (String synonym : synonyms.get()) {
                        // When two listeners give the same synonym, the first one stays mapped. A
                        // warning is logged only if their classes differ.
                        CommandListener other = typeLookup.get(synonym);
                        if (other == null) {
                            typeLookup.put(synonym, listener);
                        }
                        else if (!listener.getClass().equals(other.getClass())) {
                            Logger.warn(CommandCompleter.class, "duplicate command symbol '" + synonym + "' provided by listener class '" + listener.getClass().getName() + "'");
                        }
                        if (!typeLookup.containsKey(synonym)) {
                            typeLookup.put(synonym, listener);
                        }
                    }
                    // Each listener with a parser type adds its primary name once; the set removes
                    // repeats across listeners.
                    primaryTokens.add(synonyms.getPrimaryName().toLowerCase());
                }
            }
        }
    }
}
