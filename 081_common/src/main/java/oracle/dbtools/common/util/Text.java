/*
 * Gathers text helpers that convert, read and write text in UTF-8, split and trim strings, load
 * resources that sit beside a class and escape HTML. One private routine serves both splitters,
 * and the shared charset constant spares callers from picking an encoding.
 */
package oracle.dbtools.common.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.servlet.ServletResponse;

public abstract class Text {

   public static String[] commaDelimited(String text) {
      final String delimiter = COMMA_DELIMITED;
      return delimited(text, COMMA_DELIMITED);
   }

   public static final Charset defaultCharset() {
      return DEFAULT_CHARSET;
   }

   public static final String defaultEncoding() {
      return DEFAULT;
   }

   public static byte[] getBytes(String text) {
      return text.getBytes(DEFAULT_CHARSET);
   }

   public static Reader reader(InputStream in) {
      return new InputStreamReader(in, DEFAULT_CHARSET);
   }

   public static void setCharacterEncoding(ServletResponse res) {
      final String contentType = res.getContentType();

      if (isText(contentType))
         res.setCharacterEncoding(DEFAULT);
   }

   /**
    * @return the text of the resource of that name beside the class (UTF-8)
    * @throws IllegalStateException when there is no such resource
    */
   public static String load(Class<?> type, String name) {
      // Try-with-resources accepts a null resource and skips closing it, so the null check inside
      // can throw the clearer error.
      try (InputStream in = type.getResourceAsStream(name)) {
         if (in == null) {
            throw new IllegalStateException("no resource " + name + " beside " + type.getName());
         }
         return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
      } catch (java.io.IOException e) {
         throw new IllegalStateException(e);
      }
   }

   public static String[] spaceDelimited(String text) {
      return delimited(text, SPACE_DELIMITED);
   }

   public static String toString(byte[] bytes) {
      return new String(bytes, DEFAULT_CHARSET);
   }

   public static Writer writer(OutputStream out) {
      return new OutputStreamWriter(out, DEFAULT_CHARSET);
   }
   
   public static String stripSuffix(String text, String suffix) {
      // Only one occurrence is removed: stripSuffix("a!!", "!") gives "a!".
      if (text.endsWith(suffix))
         return text.substring(0, text.length() - suffix.length());
      
      return text;
   }

   private static String[] delimited(String text, final String delimiter) {
      String[] values = EMPTY;

      if (text != null) {
         // Trimming first stops the split from producing empty items at the edges; with the comma
         // pattern " a , b " gives [a, b], and "a," gives [a] because split drops trailing empty
         // strings.
         values = text.trim().split(delimiter);

         // Blank or empty text splits to a single empty string, which maps to the shared empty
         // array, just as null text does.
         if (values.length == 1 && values[0].isEmpty())
            values = EMPTY;
      }

      return values;
   }

   private static boolean isText(String contentType) {
      if (null != contentType) {
         for(String type : TEXT_MIME_TYPES) {
            // matches tests the whole content type, so "text/html; charset=x" passes through
            // text/.*, while "application/xhtml+xml; charset=x" fails because +xml must end the
            // string.
            if(contentType.matches(type)) {
               return true;
            }
         }
      }

      return false;
   }

   private Text() {
      // unused
   }

   private static final String DEFAULT = "UTF-8";
   private static final Charset DEFAULT_CHARSET = Charset.forName(DEFAULT);
   private static final String[] EMPTY = new String[0];
   private static final String COMMA_DELIMITED = "\\s*,\\s*";
   private static final String SPACE_DELIMITED = "\\s+";
   /**
    * These regular expressions are matched by isText against the whole content type.
    */
   private static final String[] TEXT_MIME_TYPES = {"text/.*", "application/.*\\+xml"};

   /**
    * The text without leading and trailing occurrences of c.
    */
   public static String trim(String text, char c) {
      int start = 0;
      int end = text.length();
      while (start < end && text.charAt(start) == c)
         start++;
      // This loop stops at start, so text made only of c yields "": "///" with '/' gives "", and
      // "//a/b//" gives "a/b".
      while (end > start && text.charAt(end - 1) == c)
         end--;
      return text.substring(start, end);
   }

   /**
    * @return the text with the characters that HTML gives a meaning to (&amp; &lt; &gt; &quot; ')
    *         written as character references
    */
   public static String escapeHtml(String text) {
      if (text == null) {
         return null;
      }
      // The builder is sized to the input and grows only when a character expands into a
      // reference.
      final StringBuilder b = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); ++i) {
         final char c = text.charAt(i);
         switch (c) {
         case '&': b.append("&amp;"); break;
         case '<': b.append("&lt;"); break;
         case '>': b.append("&gt;"); break;
         case '"': b.append("&quot;"); break;
         case '\'': b.append("&#39;"); break;
         default: b.append(c);
         }
      }
      return b.toString();
   }

}
