package oracle.ide.osgi.boot;

import java.util.ListResourceBundle;

/**
 * LauncherBundle_ja
 * This is the Japanese version of the LauncherBundle
 *
 * @hidden
 */
public class LauncherBundle_ja extends ListResourceBundle {
  /**
   * Every constant holds its own name, and that string is the key a caller passes to getString.
   */
  public static final String BAD_JDK_VER_TITLE = "BAD_JDK_VER_TITLE";
  public static final String BAD_JDK_VER = "BAD_JDK_VER";
  public static final String BAD_JDK_VER_NO_PROMPT = "BAD_JDK_VER_NO_PROMPT";
  public static final String JDK_CHECKBOX_TEXT = "JDK_CHECKBOX_TEXT";
  public static final String JDK_CHECKBOX_MNEMONIC = "JDK_CHECKBOX_MNEMONIC";
  public static final String SPLASH_SCREEN_LOADING_TITLE = "SPLASH_SCREEN_LOADING_TITLE";
  
  /**
   * Like the other language tables, BAD_JDK_VER here keeps the placeholders {0}, {1} and {2}, and
   * BAD_JDK_VER_NO_PROMPT keeps {0} and {1}, so the same arguments fill every translation. Breaks
   * are real \n newlines. The mnemonic row holds the one-character string S, the same value found
   * in the other tables.
   */
  static final Object[][] contents = {
      { BAD_JDK_VER_TITLE, "\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u306a\u3044JDK\u30d0\u30fc\u30b8\u30e7\u30f3" },
      { BAD_JDK_VER,
          "Java {0}\u3067\u5b9f\u884c\u3057\u3088\u3046\u3068\u3057\u3066\u3044\u307e\u3059\u3002\n\n\u3053\u306e\u88fd\u54c1\u306e\u5b9f\u884c\u306f\u3001Java\u30d0\u30fc\u30b8\u30e7\u30f3\u304c{1}\u4ee5\u4e0a\u3067{2}\u3088\u308a\u524d\u306e\u30d0\u30fc\u30b8\u30e7\u30f3\u3067\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u3059\u3002\n\n" +
              "\u5225\u306eJava\u3092\u6307\u5b9a\u3059\u308b\u5834\u5408\u306f\u3001jdeveloper/jdev/bin/jdev.conf\u5185\u306eSetJavaHome\u3092\u66f4\u65b0\u3057\u3066\u304f\u3060\u3055\u3044\u3002\n\n" +
              "\u3053\u306e\u88fd\u54c1\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u306a\u3044\u305f\u3081\u3001\u7d9a\u884c\u3059\u308b\u3068\u6b63\u3057\u304f\u5b9f\u884c\u3055\u308c\u306a\u3044\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059\u3002\u7d9a\u884c\u3057\u307e\u3059\u304b\u3002" },
      { BAD_JDK_VER_NO_PROMPT,
          "\u8b66\u544a: \u3053\u306e\u88fd\u54c1\u306f\u3001JDK {0}\u3067\u52d5\u4f5c\u78ba\u8a8d\u3055\u308c\u3066\u3044\u307e\u3059\u3002JDK {1}\u3067\u5b9f\u884c\u3057\u3088\u3046\u3068\u3057\u3066\u3044\u307e\u3059\u3002\u3053\u306e\u88fd\u54c1\u306f\u3053\u306e\u30d0\u30fc\u30b8\u30e7\u30f3\u306eJDK\u3067\u306f\u6b63\u3057\u304f\u5b9f\u884c\u3055\u308c\u306a\u3044\u5834\u5408\u304c\u3042\u308a\u307e\u3059\u3002" },
      
      { JDK_CHECKBOX_TEXT, "\u6b21\u56de\u3053\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u3092\u8868\u793a\u3057\u306a\u3044" },
      { JDK_CHECKBOX_MNEMONIC, "S" },
      { SPLASH_SCREEN_LOADING_TITLE, "\u30ed\u30fc\u30c9\u4e2d..." },
  };
  
  /**
   * ResourceBundle.getBundle creates the bundle reflectively and needs this public constructor
   * without arguments.
   */
  public LauncherBundle_ja() {
    super();
  }
  
  /**
   * Returns the static array itself, so all instances and callers see one table; a null key or
   * value in it makes ListResourceBundle throw NullPointerException.
   */
  public Object[][] getContents() {
    return contents;
  }
}
