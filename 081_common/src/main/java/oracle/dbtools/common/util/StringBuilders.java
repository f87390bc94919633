/*
 * Encodes a builder's text with Text's default charset (null stays null), or empties the builder
 * in place.
 */
package oracle.dbtools.common.util;

public abstract class StringBuilders {
    
   public static byte[] bytes(StringBuilder b) {
      if (null == b)
         return null;

      return b.toString().getBytes(Text.defaultCharset());
   }
   
   public static void reset(StringBuilder b) {
      b.delete(0, b.length());
   }

}
