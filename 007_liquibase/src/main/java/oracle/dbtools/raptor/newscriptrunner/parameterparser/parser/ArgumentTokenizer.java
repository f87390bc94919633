package oracle.dbtools.raptor.newscriptrunner.parameterparser.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.SQLPLUSTokenizer;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/**
 * Splits a command line into its words as the command parser's tokenizer does (white space
 * separates words, a quoted text is one word).
 */
public final class ArgumentTokenizer {
    private ArgumentTokenizer() {
    }

    public static List<String> tokenize(String arguments, boolean stringify) {
        return tokenize(arguments, stringify, false);
    }

    /**
     * @param stringify each word is given in double quotes (a quote in it doubled)
     * @param keepQuotes a quoted word keeps its quotes as typed
     */
    public static List<String> tokenize(String arguments, boolean stringify, boolean keepQuotes) {
        List<String> words = new ArrayList<>();
        for (Token token : new SQLPLUSTokenizer().tokenize(arguments, Locale.getDefault(), error -> {
        })) {
            String word = keepQuotes ? token.getRawValue() : token.getValue();
            words.add(stringify ? '"' + word.replace("\"", "\"\"") + '"' : word);
        }
        return words;
    }
}
