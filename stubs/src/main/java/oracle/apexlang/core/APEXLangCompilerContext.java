// Stand-in for the maker's application-language compiler (not served by any registry): the context a
// compilation runs in (this stand-in keeps none).
package oracle.apexlang.core;

public class APEXLangCompilerContext {
}
