package oracle.dbtools.common.regex;

import java.util.regex.Pattern;

/**
 * Replaces every match of a regular expression in a text with a replacement (which may name the
 * expression's groups as <code>$1</code>, ...).
 */
public class Substitution {

    private final Pattern pattern;
    private final String replacement;

    public Substitution(String regex, String replacement) {
        this.pattern = Pattern.compile(regex);
        this.replacement = replacement;
    }

    /**
     * @param text the text to rewrite
     * @return the text with every match replaced
     */
    public String apply(String text) {
        return pattern.matcher(text).replaceAll(replacement);
    }

    @Override
    public String toString() {
        return pattern.pattern() + " -> " + replacement;
    }
}
