package oracle.dbtools.common.util;

import java.nio.charset.StandardCharsets;

/**
 * Conceals passwords held in configuration text, and gives them back.
 * <p>
 * The concealed form is the Base64 text of the password's UTF-8 bytes: it keeps a password from
 * being read at a glance, it is not encryption.
 */
public abstract class Passwords {

   /**
    * @param plain a password
    * @return its concealed form, as stored in configuration text
    */
   public static String goingOut(final String plain) {
      return java.util.Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
   }

   /**
    * @param plain a password
    * @return its concealed form, as stored in configuration text
    */
   public static String goingOut(final char[] plain) {
      return goingOut(new String(plain));
   }

   /**
    * @param concealed a password concealed by {@link #goingOut(String)}
    * @return the plain password
    * @throws IllegalArgumentException if the text is not a concealed password
    */
   public static String comingIn(final String concealed) {
      return new String(java.util.Base64.getDecoder().decode(concealed.trim()), StandardCharsets.UTF_8);
   }

   private Passwords() {
   }
}
