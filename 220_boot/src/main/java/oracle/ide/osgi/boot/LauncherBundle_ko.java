package oracle.ide.osgi.boot;

import java.util.ListResourceBundle;

/**
 * LauncherBundle_ko.
 * This is the Korean version of the LauncherBundle
 *
 * @hidden
 */
public class LauncherBundle_ko extends ListResourceBundle {
  /**
   * Constant values equal their names and serve directly as lookup keys.
   */
  public static final String BAD_JDK_VER_TITLE = "BAD_JDK_VER_TITLE";
  public static final String BAD_JDK_VER = "BAD_JDK_VER";
  public static final String BAD_JDK_VER_NO_PROMPT = "BAD_JDK_VER_NO_PROMPT";
  public static final String JDK_CHECKBOX_TEXT = "JDK_CHECKBOX_TEXT";
  public static final String JDK_CHECKBOX_MNEMONIC = "JDK_CHECKBOX_MNEMONIC";
  public static final String SPLASH_SCREEN_LOADING_TITLE = "SPLASH_SCREEN_LOADING_TITLE";
  
  /**
   * BAD_JDK_VER keeps the placeholders {0}, {1} and {2}, and BAD_JDK_VER_NO_PROMPT keeps {0} and
   * {1}, so a caller can format any translation with the same arguments. The breaks are real \n
   * newlines. SPLASH_SCREEN_LOADING_TITLE is the one row spelled with plain characters instead of
   * escapes.
   */
  static final Object[][] contents = {
      {BAD_JDK_VER_TITLE, "\uc9c0\uc6d0\ub418\uc9c0 \uc54a\ub294 JDK \ubc84\uc804"},
      {BAD_JDK_VER,
          "Java {0}\uc744(\ub97c) \uc0ac\uc6a9\ud558\uc5ec \uc2e4\ud589\ud558\ub824\uace0 \uc2dc\ub3c4\ud569\ub2c8\ub2e4.\n\n\uc774 \uc81c\ud488\uc744 \uc2e4\ud589\ud558\uae30 " +
                  "\uc704\ud55c \ucd5c\uc18c Java \ubc84\uc804\uc740 {1}\uc774\uace0 \ucd5c\ub300 \ubc84\uc804\uc740 {2}\uc785\ub2c8\ub2e4.\n\n\ub2e4\ub978 Java\ub97c \uac00\ub9ac\ud0a4\ub3c4\ub85d jdeveloper/jdev/bin/jdev" +
                  ".conf\uc758 " +
                  "SetJavaHome\uc744 \uc5c5\ub370\uc774\ud2b8\ud558\uc2ed\uc2dc\uc624.\n\n\uc774 \uc81c\ud488\uc740 \uc9c0\uc6d0\ub418\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \ub530\ub77c\uc11c " +
          "\uacc4\uc18d\ud560 \uacbd\uc6b0 \uc62c\ubc14\ub974\uac8c \uc2e4\ud589\ub418\uc9c0 \uc54a\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4. \uacc4\uc18d\ud558\uaca0\uc2b5\ub2c8\uae4c?"},
      {BAD_JDK_VER_NO_PROMPT,
          "\uacbd\uace0: \uc774 \uc81c\ud488\uc740 JDK {0}\uc5d0\uc11c \uc778\uc99d\ub418\uc5c8\ub294\ub370 JDK {1}\uc5d0\uc11c " +
                  "\uc2e4\ud589\ud558\ub824\uace0 \uc2dc\ub3c4\ud588\uc2b5\ub2c8\ub2e4. \uc774 JDK \ubc84\uc804\uc5d0\uc11c\ub294 \uc774 \uc81c\ud488\uc774 \uc62c\ubc14\ub974\uac8c " +
          "\uc2e4\ud589\ub418\uc9c0 \uc54a\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4."},
      {JDK_CHECKBOX_TEXT, "\ub2e4\uc74c\uc5d0 \uc774 \uba54\uc2dc\uc9c0 \uac74\ub108\ub6f0\uae30"},
      {JDK_CHECKBOX_MNEMONIC, "S"},
      { SPLASH_SCREEN_LOADING_TITLE, "로드 중..." },
  };
  
  /**
   * Needed public and without arguments so that getBundle can instantiate the class.
   */
  public LauncherBundle_ko() {
    super();
  }
  
  /**
   * Hands the superclass the shared static array, not a copy.
   */
  public Object[][] getContents() {
    return contents;
  }
}
