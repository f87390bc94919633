package oracle.dbtools.raptor.newscriptrunner.util.tokenizer;

/**
 * A word of a command line: a symbol (a bare word) or a literal (a quoted word, its value without
 * the quotes), with where it stands in the line.
 */
public final class Token
{
   public enum Type
   {
      SYMBOL,
      LITERAL
   }

   private final Type type;
   private final String value;
   private final String rawValue;
   private final int start;
   private final int end;
   private final String line;

   public Token(Type type, String value, String rawValue, int start, int end, String line)
   {
      this.type = type;
      this.value = value;
      this.rawValue = rawValue;
      this.start = start;
      this.end = end;
      this.line = line;
   }

   public Type getType()
   {
      return type;
   }

   /** The word, without the quotes of a literal. */
   public String getValue()
   {
      return value;
   }

   /** The word as typed. */
   public String getRawValue()
   {
      return rawValue;
   }

   /** The offset of the word's first character in the line. */
   public int getStart()
   {
      return start;
   }

   /** The offset just past the word's last character. */
   public int getEnd()
   {
      return end;
   }

   /** The line the word was read from. */
   public String getLine()
   {
      return line;
   }

   @Override
   public String toString()
   {
      return rawValue;
   }
}
