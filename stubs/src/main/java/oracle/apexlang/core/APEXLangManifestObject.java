// Stand-in for the maker's application-language compiler (not served by any registry): the manifest of a
// single source file compiled alone (read and written as JSON; this stand-in keeps no fields).
package oracle.apexlang.core;

public class APEXLangManifestObject {
}
