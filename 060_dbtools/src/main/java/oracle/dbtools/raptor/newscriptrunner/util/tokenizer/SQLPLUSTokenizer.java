package oracle.dbtools.raptor.newscriptrunner.util.tokenizer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Splits a command line the way the classic command line reads a command's arguments: words are separated by white
 * space; a word in single or double quotes is one literal, a doubled quote inside it standing for
 * one quote.
 */
public class SQLPLUSTokenizer implements Tokenizer
{
   @Override
   public List<Token> tokenize(String line, Locale locale, Consumer<String> errorConsumer)
   {
      List<Token> tokens = new ArrayList<>();
      int n = line.length();
      int i = 0;
      while (i < n)
      {
         char c = line.charAt(i);
         if (Character.isWhitespace(c))
         {
            i++;
            continue;
         }
         int start = i;
         if (c == '\'' || c == '"')
         {
            StringBuilder value = new StringBuilder();
            boolean closed = false;
            i++;
            while (i < n)
            {
               char d = line.charAt(i++);
               if (d == c)
               {
                  if (i < n && line.charAt(i) == c)
                  {
                     value.append(c);
                     i++;
                     continue;
                  }
                  closed = true;
                  break;
               }
               value.append(d);
            }
            if (!closed)
               errorConsumer.accept(MessageFormat.format("missing closing quote {0} for the text starting at {1}", c, start));
            tokens.add(new Token(Token.Type.LITERAL, value.toString(), line.substring(start, i), start, i, line));
         }
         else
         {
            while (i < n && !Character.isWhitespace(line.charAt(i)))
               i++;
            String word = line.substring(start, i);
            tokens.add(new Token(Token.Type.SYMBOL, word, word, start, i, line));
         }
      }
      return tokens;
   }
}
