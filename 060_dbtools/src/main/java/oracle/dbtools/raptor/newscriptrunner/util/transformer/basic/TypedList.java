package oracle.dbtools.raptor.newscriptrunner.util.transformer.basic;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * A Transformer for transform input String into a list of a specified type.
 * The input list must be comma separated with literal elements are quoted to prevent them from being ambiguous
 * with commas.
 *
 * @param <E> The type of list.
 */
public class TypedList<E> implements Transformer<String, List<E>>
{
    /**
     * Tokens are a single-quoted string with '' as an escaped quote, a double-quoted string with
     * "" as an escaped quote, a comma, a run of whitespace, or a run of characters that are not
     * whitespace, commas or quotes.
     */
    private static final Pattern LIST_PATTERN = Pattern.compile("(?:(?:'(?:[^']|'')*')|(?:\"(?:[^\"]|\"\")*\")|,|(?:\\s+)|(?:[^\\s,'\"]+))");
    private static final Pattern ESCAPES_SINGLE_PATTERN = Pattern.compile("''");
    private static final Pattern ESCAPES_DOUBLE_PATTERN = Pattern.compile("\"\"");
    private final Transformer<String, E> elementTransformer;

    /**
     * Create a new typed list transformer.
     *
     * @param elementTransformer The transformer for the individual elements of the list
     */
    public TypedList(final Transformer<String, E> elementTransformer)
    {
        this.elementTransformer = elementTransformer;
    }

    @Override
    public List<E> transform(final String rawValue, final TransformContext context, final Environment environment)
    {
        // Elements whose transform returns null are dropped, so the list can be shorter than the
        // input; any errors are left in the context. Empty input gives an empty list.
        final List<String> rawElements = split(rawValue);
        final List<E> elements = new ArrayList<>();
        for (String rawElement : rawElements)
        {
            final E value = elementTransformer.transform(rawElement, context, environment);
            if (value != null)
                elements.add(value);
        }
        return elements;
    }

    /**
     * Split the input line into valid parts.
     *
     * @param value The input value
     * @return a list of the pieces of the string separated by commas, each part can then be validated individually.
     */
    private List<String> split(final String value)
    {
        final List<String> elements = new ArrayList<>();
        final Matcher lineMatcher = LIST_PATTERN.matcher(value);
        // Together these flags make a leading comma, or two commas in a row, produce an empty
        // element. A trailing comma adds nothing: "a, 'b''c' ,,d" gives [a, b'c, "", d], and "a,"
        // gives [a].
        boolean firstNonWhite = true;
        boolean previousComma = false;
        while (lineMatcher.find())
        {
            final String wordMatch = lineMatcher.group(0);
            if (wordMatch.equals(","))
            { // a leading comma or two commas in a row give an empty element
                if (firstNonWhite || previousComma)
                    elements.add("");
                previousComma = true;
                firstNonWhite = false;
            }
            else if (!wordMatch.isBlank())
            {
                String reducedValue;
                Pattern escapesPattern = null;
                // Only a token that starts with a quote is dequoted; bare words are kept exactly
                // as matched.
                if (wordMatch.length() > 1)
                {
                    final char first = wordMatch.charAt(0);
                    if (first == '\'')
                        escapesPattern = ESCAPES_SINGLE_PATTERN;
                    else if (first == '"')
                        escapesPattern = ESCAPES_DOUBLE_PATTERN;
                }
                if (escapesPattern != null)
                {
                    final String dequotedWord = wordMatch.substring(1, wordMatch.length() - 1);
                    final Matcher escapesMatcher = escapesPattern.matcher(dequotedWord);
                    final StringBuilder sbuf = new StringBuilder();
                    int charNo = 0;
                    // Each doubled quote of the kind that opened the string becomes a single
                    // quote, so 'it''s' gives it's. Doubled quotes of the other kind are left as
                    // they are.
                    while (escapesMatcher.find())
                    {
                        final String escapesMatch = escapesMatcher.group();
                        final int escapesStart = escapesMatcher.start();
                        final int escapesEnd = escapesMatcher.end();
                        switch (escapesMatch)
                        {
                        case "''":
                            sbuf.append(dequotedWord.substring(charNo, escapesStart));
                            sbuf.append("'");
                            break;
                        case "\"\"":
                            sbuf.append(dequotedWord.substring(charNo, escapesStart));
                            sbuf.append("\"");
                            break;
                        }
                        charNo = escapesEnd;
                    }
                    sbuf.append(dequotedWord.substring(charNo));
                    reducedValue = sbuf.toString();
                }
                else
                    reducedValue = wordMatch;
                elements.add(reducedValue);
                previousComma = false;
                firstNonWhite = false;
            }
        }
        return elements;
    }
}
