package oracle.dbtools.raptor.newscriptrunner.settings.capabilities;

import java.util.List;
import java.util.Optional;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.settings.Namespace;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingPath;
import oracle.dbtools.raptor.newscriptrunner.settings.Settings;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/**
 * The words a namespace takes after "SET namespace" when they are not "name value" pairs.
 */
public interface NamespaceCustomSetSyntax extends Capability {

    /** A value the namespace's words give a setting. */
    final class SettingAssignment {
        private final SettingPath path;
        private final Object value;

        SettingAssignment(SettingPath path, Object value) {
            this.path = path;
            this.value = value;
        }

        public SettingPath getPath() {
            return path;
        }

        public Object getValue() {
            return value;
        }
    }

    /** How far the namespace's words matched. */
    final class ParseOutcome {
        /** The words the namespace's syntax took, and the settings they set. */
        public static final class Match {
            private final int consumed;
            private final List<SettingAssignment> assignments;

            Match(int consumed, List<SettingAssignment> assignments) {
                this.consumed = consumed;
                this.assignments = List.copyOf(assignments);
            }

            /** The number of words taken. */
            public int getConsumed() {
                return consumed;
            }

            public List<SettingAssignment> getAssignments() {
                return assignments;
            }
        }

        private static final ParseOutcome NOT_APPLICABLE = new ParseOutcome(null, null);

        private final Match match;
        /** Why the words are wrong for the namespace's syntax (null when they are not). */
        private final String message;

        private ParseOutcome(Match match, String message) {
            this.match = match;
            this.message = message;
        }

        /** The namespace has no syntax of its own for these words. */
        public static ParseOutcome notApplicable() {
            return NOT_APPLICABLE;
        }

        public boolean isMatched() {
            return match != null;
        }

        public Optional<Match> getMatch() {
            return Optional.ofNullable(match);
        }

        /** The words belong to the namespace's syntax but are wrong. */
        public boolean isInvalid() {
            return message != null;
        }

        public Optional<String> getMessage() {
            return Optional.ofNullable(message);
        }
    }

    /** Reads the words from fromIndex on. */
    ParseOutcome parse(List<Token> tokens, int fromIndex, ScriptRunnerContext ctx, Settings settings,
            Namespace namespace);

    /** The words that can follow the preceding ones and start with the prefix. */
    List<CompletionItem> complete(List<Token> precedingTokens, int fromIndex, String prefix,
            ScriptRunnerContext ctx, Settings settings, Namespace namespace);
}
