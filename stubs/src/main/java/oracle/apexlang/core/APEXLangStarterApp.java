// Stand-in for the maker's application-language compiler (not served by any registry): the starter
// application the compiler writes (APEXLangCompiler.writeStarterAppFiles).
package oracle.apexlang.core;

public final class APEXLangStarterApp {
    public static final String DEFAULT_APP_ALIAS = "STARTER";

    private APEXLangStarterApp() {
    }
}
