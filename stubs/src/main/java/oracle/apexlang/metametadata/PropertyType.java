// Stand-in for the maker's application-language compiler (not served by any registry): the type of a
// property: whether its value runs over several lines and the language it is written in (or null).
package oracle.apexlang.metametadata;

public class PropertyType {
    private final boolean multiLine;
    private final String language;

    public PropertyType(boolean multiLine, String language) {
        this.multiLine = multiLine;
        this.language = language;
    }

    public boolean isMultiLine() {
        return multiLine;
    }

    public String getLanguage() {
        return language;
    }
}
