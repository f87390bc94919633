package oracle.dbtools.extension.opm.utils;

/**
 * ANSI escape sequences; every colored message must end with RESET or the color carries over into
 * later console output.
 */
public enum ConsoleColors {
    RESET("\u001B[0m"),
    RED("\u001B[0;31m"),
    GREEN("\u001B[0;32m"),
    BLUE("\u001B[0;34m"),
    WHITE("\u001B[0;37m"),
    YELLOW("\u001B[0;33m");

    public final String code;

    ConsoleColors(String code) {
        this.code = code;
    }
}
