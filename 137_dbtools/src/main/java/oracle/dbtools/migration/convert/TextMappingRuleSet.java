package oracle.dbtools.migration.convert;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rules that rewrite a text, such as a column's default value, into the target's form: each rule
 * a pattern the whole text (trimmed, in any letter case) must match and the replacement it becomes
 * ($1, ... take the pattern's groups), and whether the rewrite is logged as a warning. The first
 * rule that matches applies.
 */
public class TextMappingRuleSet {
    private final List<Pattern> m_patterns = new ArrayList<Pattern>();
    private final List<String> m_replacements = new ArrayList<String>();
    private final List<Boolean> m_warnings = new ArrayList<Boolean>();

    public void addRule(String pattern, String replacement, boolean warn) {
        m_patterns.add(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL));
        m_replacements.add(replacement);
        m_warnings.add(Boolean.valueOf(warn));
    }

    /** The text as the first matching rule rewrites it; null when no rule matches. */
    public TextMappingResult applyRules(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        for (int i = 0; i < m_patterns.size(); i++) {
            Matcher m = m_patterns.get(i).matcher(trimmed);
            if (m.matches()) {
                // the whole text as matched (replaceFirst searched again, and took the first alternative that begins it:
                // CURRENT_TIMESTAMP's CURRENT_TIME, its STAMP left)
                StringBuffer replaced = new StringBuffer();
                m.appendReplacement(replaced, m_replacements.get(i));
                return new TextMappingResult(text, replaced.toString(), m_warnings.get(i).booleanValue());
            }
        }
        return null;
    }
}
