package oracle.dbtools.extension.opm.utils;

/**
 * ANSI escape sequences; every colored message must end with RESET or the color carries over into
 * later console output. The one copy of the command line's console colors: the extensions (opm,
 * project, diff, sdks, langdata) use it.
 */
public enum ConsoleColors {
    RESET("\u001B[0m"),
    RED("\u001B[0;31m"),
    GREEN("\u001B[0;32m"),
    BLUE("\u001B[0;34m"),
    WHITE("\u001B[0;37m"),
    YELLOW("\u001B[0;33m"),
    CYAN("\u001B[0;36m"),
    RED_BOLD("\u001B[1;31m"),
    GREEN_BOLD("\u001B[1;32m"),
    YELLOW_BOLD("\u001B[1;33m"),
    BLUE_BOLD("\u001B[1;34m"),
    CYAN_BOLD("\u001B[1;36m"),
    RED_BOLD_BRIGHT("\u001B[1;91m"),
    GREEN_BOLD_BRIGHT("\u001B[1;92m"),
    YELLOW_BOLD_BRIGHT("\u001B[1;93m"),
    BLUE_BOLD_BRIGHT("\u001B[1;94m"),
    CYAN_BOLD_BRIGHT("\u001B[1;96m"),
    WHITE_BOLD_BRIGHT("\u001B[1;97m"),
    GREEN_UNDERLINED("\u001B[4;32m"),
    WHITE_UNDERLINED("\u001B[4;37m");

    public final String code;

    ConsoleColors(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
