// Stand-in for the maker's application-language compiler (not served by any registry): an error found in a
// source file (or reported by the database on import), with its place.
package oracle.apexlang.core;

public class APEXLangSyntaxError {
    public enum ErrorType {
        SYNTAX, IMPORT
    }

    private final String filename;
    private final int line;
    private final int column;
    private final ErrorType errorType;
    private final String msg;

    public APEXLangSyntaxError(String filename, int line, int column, ErrorType errorType, String msg) {
        this.filename = filename;
        this.line = line;
        this.column = column;
        this.errorType = errorType;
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

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getMsg() {
        return msg;
    }
}
