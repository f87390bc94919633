// Stand-in for the maker's application-language compiler (not served by any registry): the text of one
// source file of an application.
package oracle.apexlang.core;

public class APEXAppFile {
    private final String content;

    public APEXAppFile(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
