/*
 * Offers four ISO yyyy-MM-dd dates as completions: one month ago, one week ago, yesterday and
 * today, in that order. Each date is kept only if it starts with the trimmed prefix. The match is
 * a plain case-sensitive startsWith, so an empty prefix returns all four.
 */
package oracle.dbtools.extension.apex.command.completers;

import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

public final class RelativeDateCompleter implements SemanticCompleter {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE;

    private final Clock clock;

    public RelativeDateCompleter() {
        this(Clock.systemDefaultZone());
    }

    /**
     * Takes the date from the supplied Clock, so a fixed clock gives repeatable suggestions.
     */
    RelativeDateCompleter(Clock clock) {
        this.clock = clock;
    }

    @Override
    public List<CompletionItem> complete(String prefix,
                                         ScriptRunnerContext ctx,
                                         Map<String, Object> transformedOptionsMap) {
        String normalizedPrefix = prefix == null ? "" : prefix.trim();
        // Today is read from the injected clock on every call rather than cached, so suggestions
        // move with the clock's current date.
        Set<String> suggestions = getSuggestedDates(LocalDate.now(clock));

        List<CompletionItem> completions = new ArrayList<CompletionItem>();
        for (String suggestion : suggestions) {
            if (suggestion.startsWith(normalizedPrefix)) {
                completions.add(new CompletionItem(suggestion, CompletionItem.Type.KEYWORD));
            }
        }
        return completions;
    }

    private Set<String> getSuggestedDates(LocalDate today) {
        Set<String> suggestions = new LinkedHashSet<String>();
        // minusMonths clamps to the last valid day of the earlier month when the current day does
        // not exist there. The LinkedHashSet keeps insertion order, oldest first.
        suggestions.add(FORMATTER.format(today.minusMonths(1)));
        suggestions.add(FORMATTER.format(today.minusWeeks(1)));
        suggestions.add(FORMATTER.format(today.minusDays(1)));
        suggestions.add(FORMATTER.format(today));
        return suggestions;
    }
}
