package oracle.ide.osgi.boot;

import java.util.ListResourceBundle;

/**
 * LauncherBundle_zh_CN.
 * This is the Chinese version of the LauncherBundle.
 *
 * @hidden
 */
public class LauncherBundle_zh_CN extends ListResourceBundle {
    /**
     * Each constant's value is its own name, which is the key used for lookup.
     */
    public static final String BAD_JDK_VER_TITLE = "BAD_JDK_VER_TITLE";
    public static final String BAD_JDK_VER = "BAD_JDK_VER";
    public static final String BAD_JDK_VER_NO_PROMPT = "BAD_JDK_VER_NO_PROMPT";
    public static final String JDK_CHECKBOX_TEXT = "JDK_CHECKBOX_TEXT";
    public static final String JDK_CHECKBOX_MNEMONIC = "JDK_CHECKBOX_MNEMONIC";
    public static final String SPLASH_SCREEN_LOADING_TITLE = "SPLASH_SCREEN_LOADING_TITLE";

    /**
     * The translations keep {0}, {1} and {2} in BAD_JDK_VER and {0} and {1} in
     * BAD_JDK_VER_NO_PROMPT, so callers can pass the same format arguments as for other languages.
     * Breaks are real \n newlines. A null key or value in any row makes ListResourceBundle throw
     * NullPointerException when it builds its map.
     */
    static final Object[][] contents = {
            {BAD_JDK_VER_TITLE, "\u4e0d\u652f\u6301\u7684 JDK \u7248\u672c"},
            {BAD_JDK_VER,
                    "\u6b63\u5728\u5c1d\u8bd5\u4f7f\u7528 Java {0} \u8fd0\u884c\u3002\n\n\u8fd0\u884c\u6b64\u4ea7\u54c1\u652f\u6301\u4f7f\u7528\u7684 Java \u7248\u672c\u6700\u4f4e\u4e3a {1}, \u6700\u9ad8\u7248\u672c\u4f4e\u4e8e {2}\u3002\n\n\u66f4\u65b0 jdeveloper/jdev/bin/jdev.conf \u4e2d\u7684 SetJavaHome \u4ee5\u6307\u5411\u5176\u4ed6 " +
                            "Java\u3002\n\n\u5982\u679c\u7ee7\u7eed, \u6b64\u4ea7\u54c1\u5c06\u4e0d\u88ab\u652f\u6301, \u4e5f\u53ef\u80fd\u4e0d\u4f1a\u6b63\u5e38\u8fd0\u884c\u3002\u662f\u5426\u4ecd\u8981\u7ee7\u7eed?"},
            {BAD_JDK_VER_NO_PROMPT,
                    "\u8b66\u544a: \u6b64\u4ea7\u54c1\u5df2\u5728 JDK {0} \u4e0a\u5f97\u5230\u8ba4\u8bc1\u3002\u60a8\u6b63\u5c1d\u8bd5\u5728 JDK {1} \u4e0a\u8fd0\u884c\u3002\u6b64\u4ea7\u54c1\u5728\u6b64\u7248\u672c\u7684 JDK " +
                            "\u4e0a\u53ef\u80fd\u4e0d\u4f1a\u6b63\u5e38\u8fd0\u884c\u3002"},
            {JDK_CHECKBOX_TEXT, "\u4e0b\u6b21\u8df3\u8fc7\u6b64\u6d88\u606f"},
            {JDK_CHECKBOX_MNEMONIC, "S"},
            { SPLASH_SCREEN_LOADING_TITLE, "正在加载..." },
    };

    /**
     * getBundle needs a public constructor without arguments to create this bundle.
     */
    public LauncherBundle_zh_CN() {
        super();
    }

    /**
     * Returns the shared static array rather than a copy.
     */
    public Object[][] getContents() {
        return contents;
    }
}
