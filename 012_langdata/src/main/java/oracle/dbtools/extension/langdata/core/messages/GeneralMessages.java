package oracle.dbtools.extension.langdata.core.messages;

import oracle.dbtools.extension.opm.utils.ConsoleColors;

import java.io.IOException;

import oracle.dbtools.extension.langdata.core.LangDataConfig;

/**
 * Utility class providing standardized methods for printing various types of console messages.
 */
public class GeneralMessages {

    /**
     * Flag indicating whether to flush the console output immediately.
     */
    static boolean flush = true;

    /**
     * Prints an error message to the console with a specified color.
     *
     * @param color   The color of the error message.
     * @param message The error message to print.
     */
    public static void errorMessage(ConsoleColors color, String message) {
        // Print a general message with the specified color
        generalMessage(color, "ERROR: " + message);
        // The flush repeats the one generalMessage already did. A flush IOException is swallowed,
        // so an error message never turns into a second failure.
        if (flush) {
            try {
                LangDataConfig.getCurrentContext().getOutputStream().getMainStream().flush();
            } catch (IOException e) {
                // Ignore exceptions during flush
            }
        }
    }

    /**
     * Prints an error message to the console with a default red color.
     *
     * @param message The error message to print.
     */
    public static void errorMessage(String message) {
        // Call the method with the default color for error messages (red)
        errorMessage(ConsoleColors.RED, message);
    }

    /**
     * Prints a success message to the console with a specified color.
     *
     * @param color   The color of the success message.
     * @param message The success message to print.
     */
    public static void successMessage(ConsoleColors color, String message) {
        // Print a general message with the specified color
        generalMessage(color, message);
    }

    /**
     * Prints a success message to the console with a default green color.
     *
     * @param message The success message to print.
     */
    public static void successMessage(String message) {
        // Call the method with the default color for success messages (green)
        successMessage(ConsoleColors.GREEN, message);
    }

    /**
     * Prints a progress message to the console with a specified color.
     *
     * @param color   The color of the progress message.
     * @param message The progress message to print.
     */
    public static void progressMessage(ConsoleColors color, String message) {
        // Print a general message with the specified color
        generalMessage(color, message);
    }

    /**
     * Prints a progress message to the console with a default bold white color.
     *
     * @param message The progress message to print.
     */
    public static void progressMessage(String message) {
        // Call the method with the default color for progress messages (bold bright white)
        successMessage(ConsoleColors.WHITE_BOLD_BRIGHT, message);
    }

    /**
     * Prints a general message to the console with a specified color.
     *
     * @param color   The color of the message.
     * @param message The message to print.
     */
    public static void generalMessage(ConsoleColors color, String message) {
        // Print the message with the specified color
        LangDataConfig.getCurrentContext().writeln(color.code + message + ConsoleColors.RESET.code);
        // Flushing after each line keeps progress output visible during long steps. Failures are
        // ignored so that printing never throws.
        if (flush) {
            try {
                LangDataConfig.getCurrentContext().getOutputStream().getMainStream().flush();
            } catch (IOException e) {
                // Ignore exceptions during flush
            }
        }
    }

    /**
     * Prints a general message to the console with a default white color.
     *
     * @param message The message to print.
     */
    public static void generalMessage(String message) {
        // Call the method with the default color for general messages (white)
        generalMessage(ConsoleColors.WHITE, message);
    }

    /**
     * Prints one status row: step padded to 6, message plus dots padded to 50, status padded to 5
     * and the duration in seconds. The trailing WHITE code has no RESET here, but generalMessage
     * appends one.
     */
    public static void printSuccessStatus(String step, String message, String status, long duration) {
        // Define fixed width for each part
        int width1 = 6;
        // A message of 50 or more characters gets no dots and overflows the column, which shifts
        // the later columns right.
        int width2 = 50;
        int width3 = 5;
        int width4 = 10;

        // Dots fill the message out to 50 characters. For example, a 20-character message gets 30
        // dots, plus the separating space.
        String dots2 = ".".repeat(Math.max(0, 50 - message.length()));

        // Format each part with fixed width
        String formattedPart1 = String.format("%-" + width1 + "s", step);
        String formattedPart2 = String.format("%-" + width2 + "s", message + " " + dots2);
        String formattedPart3 = String.format("%-" + width3 + "s", status);
        // The duration is in milliseconds and is shown as seconds. For example, 1500 becomes "[
        // 1.5s ]".
        String formattedPart4 = String.format("%-" + width4 + "s", "[ " + String.valueOf(duration / 1000.0) + "s ]");

        // Color the parts
        String formattedMessage = ConsoleColors.CYAN.code + formattedPart1 + ConsoleColors.RESET.code + " "
                + ConsoleColors.WHITE.code + formattedPart2 + ConsoleColors.RESET.code + " "
                + ConsoleColors.GREEN_BOLD_BRIGHT.code + formattedPart3 + ConsoleColors.RESET.code + " "
                + ConsoleColors.WHITE.code + formattedPart4;

        GeneralMessages.generalMessage(formattedMessage);
    }

    /**
     * Same layout as printSuccessStatus but with no duration column, and the status is shown in
     * red.
     */
    public static void printErrorStatus(String step, String message, String status) {
        // Define fixed width for each part
        int width1 = 6;
        int width2 = 50;
        int width3 = 5;

        String dots2 = ".".repeat(Math.max(0, 50 - message.length()));

        // Format each part with fixed width
        String formattedPart1 = String.format("%-" + width1 + "s", step);
        String formattedPart2 = String.format("%-" + width2 + "s", message + " " + dots2);
        String formattedPart3 = String.format("%-" + width3 + "s", status);

        // Color the parts
        String formattedMessage = ConsoleColors.CYAN.code + formattedPart1 + ConsoleColors.RESET.code + " "
                + ConsoleColors.WHITE.code + formattedPart2 + ConsoleColors.RESET.code + " "
                + ConsoleColors.RED_BOLD_BRIGHT.code + formattedPart3;

        GeneralMessages.generalMessage(formattedMessage);
    }

    /**
     * Same layout as printErrorStatus, with the status shown in yellow.
     */
    public static void printSkippedStatus(String step, String message, String status) {
        // Define fixed width for each part
        int width1 = 6;
        int width2 = 50;
        int width3 = 5;

        String dots2 = ".".repeat(Math.max(0, 50 - message.length()));

        // Format each part with fixed width
        String formattedPart1 = String.format("%-" + width1 + "s", step);
        String formattedPart2 = String.format("%-" + width2 + "s", message + " " + dots2);
        String formattedPart3 = String.format("%-" + width3 + "s", status);

        // Color the parts
        String formattedMessage = ConsoleColors.CYAN.code + formattedPart1 + ConsoleColors.RESET.code + " "
                + ConsoleColors.WHITE.code + formattedPart2 + ConsoleColors.RESET.code + " "
                + ConsoleColors.YELLOW_BOLD_BRIGHT.code + formattedPart3;

        GeneralMessages.generalMessage(formattedMessage);
    }
}
