package oracle.dbtools.raptor.newscriptrunner.settings.capabilities;

import java.util.List;
import java.util.Optional;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.settings.Namespace;
import oracle.dbtools.raptor.newscriptrunner.settings.Settings;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/**
 * The words a namespace takes after "SET namespace" when they are not "name value" pairs.
 */
public interface NamespaceCustomSetSyntax extends Capability {

    /** How far the namespace's words matched. */
    final class ParseOutcome {
        /** The words the namespace's syntax took. */
        public static final class Match {
            private final int consumed;

            Match(int consumed) {
                this.consumed = consumed;
            }

            /** The number of words taken. */
            public int getConsumed() {
                return consumed;
            }
        }

        private static final ParseOutcome NOT_APPLICABLE = new ParseOutcome(null);

        private final Match match;

        private ParseOutcome(Match match) {
            this.match = match;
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
    }

    /** Reads the words from fromIndex on. */
    ParseOutcome parse(List<Token> tokens, int fromIndex, ScriptRunnerContext ctx, Settings settings,
            Namespace namespace);

    /** The words that can follow the preceding ones and start with the prefix. */
    List<CompletionItem> complete(List<Token> precedingTokens, int fromIndex, String prefix,
            ScriptRunnerContext ctx, Settings settings, Namespace namespace);
}
