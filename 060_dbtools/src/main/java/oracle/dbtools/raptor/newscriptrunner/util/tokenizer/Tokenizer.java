package oracle.dbtools.raptor.newscriptrunner.util.tokenizer;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Splits a command line into its words.
 */
public interface Tokenizer
{
   /**
    * @param errorConsumer takes a message for each fault in the line (an unclosed quote)
    */
   List<Token> tokenize(String line, Locale locale, Consumer<String> errorConsumer);
}
