package oracle.dbtools.extension.project.core.utils;

/**
 * ANSI escape sequences for the project commands' console messages; a colored message ends with
 * RESET so the color does not carry over into later output.
 */
public enum ConsoleColors {
    RESET("\u001B[0m"),
    RED("\u001B[0;31m"),
    GREEN("\u001B[0;32m"),
    YELLOW("\u001B[0;33m"),
    BLUE("\u001B[0;34m"),
    CYAN("\u001B[0;36m"),
    WHITE("\u001B[0;37m"),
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
