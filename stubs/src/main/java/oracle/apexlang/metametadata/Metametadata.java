// Stand-in for the maker's application-language compiler (not served by any registry): the description of
// the application's components; this stand-in describes none, and runs nothing before or after an
// import.
package oracle.apexlang.metametadata;

public class Metametadata {
    public String getPreImport() {
        return "";
    }

    public String getPostImport() {
        return "";
    }
}
