// Stand-in for the maker's application-language compiler (not served by any registry): a warning about a
// source file, with its place.
package oracle.apexlang.core;

public class APEXLangWarning {
    public enum WarningType {
        EMPTY_FILE
    }

    private final String filename;
    private final int line;
    private final int column;
    private final WarningType warningType;
    private final String msg;

    public APEXLangWarning(String filename, int line, int column, WarningType warningType, String msg) {
        this.filename = filename;
        this.line = line;
        this.column = column;
        this.warningType = warningType;
        this.msg = msg;
    }

    public String getFilename() {
        return filename;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public WarningType getWarningType() {
        return warningType;
    }

    public String getMsg() {
        return msg;
    }
}
