package oracle.dbtools.extension.rcv.utils.console;

import java.io.Console;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import oracle.dbtools.extension.rcv.commands.RcvMessages;

/**
 * Utility class for prompting the user for input.
 */
public class Prompts extends ConsoleBase {

    private static final Scanner SCANNER = new Scanner(System.in);

    /**
     * Enum to represent a Yes or No answer.
     */
    public static enum YES_OR_NO {
        Yes,
        No;
    };

    /**
     * Prompts the user for a line of text input. Returns the entered text, or defaultAnswer if the user presses enter without typing anything.
     * 
     * @param question The prompt to display to the user.
     * @param defaultAnswer The default answer to return if the user presses enter without typing anything. If this parameter is null, and the user presses enter without typing anything, the prompt will
     *        be repeated. If provided, it is shown in brackets after the question.
     * @return The normalized text entered by the user, or defaultAnswer if the user pressed enter without typing anything. If the input is enclosed in ' or " quotes, the quotes are removed.
     */
    public static String promptForTextInput(String question, String defaultAnswer) {
        // One shared Scanner wraps System.in for all prompts, and it is never closed, because closing it
        // would close System.in for later prompts.
        Scanner scanner = SCANNER;
        while (true) {
            logWithoutTs(question + (defaultAnswer != null ? " [" + defaultAnswer + "]: " : ": "));
            // Normalized input that ends up empty counts as no answer. It returns defaultAnswer,
            // or repeats the prompt when defaultAnswer is null.
            String ans = normalize(scanner.nextLine());
            if (ans.isEmpty()) {
                if (defaultAnswer != null) {
                    return defaultAnswer;
                } else {
                    logWithoutTs(RcvMessages.format("PROMPT_INPUT_CANNOT_BE_EMPTY"));
                }
            } else {
                // Only one matching pair of outer quotes is removed. A lone quote character is
                // kept as it is.
                if (ans.length() > 1 && ((ans.startsWith("\"") && ans.endsWith("\"")) || (ans.startsWith("'") && ans.endsWith("'")))) {
                    ans = ans.substring(1, ans.length() - 1);
                }
                return ans;
            }
        }
    }

    /**
     * Prompts the user to decide between "yes" and "no".
     * 
     * @param prompt The message to display; the yes or no choices are appended after it.
     * @param defaultValue The value to return if the user enters nothing. "yes" and "no" are also accepted instead of the shown y-n. Any other input repeats the prompt.
     * @return true If the user has picked yes, otherwise false.
     */
    public static boolean promptYesNo(String prompt, YES_OR_NO defaultValue) {
        Scanner scanner = SCANNER;
        while (true) {
            // The capital letter marks the default: "Y/n" for Yes, and "y/N" for No or null. A
            // null default makes empty input return false.
            System.out.print(prompt + " (" + (defaultValue == YES_OR_NO.Yes ? "Y/n" : "y/N") + "): ");
            // The input is already lower-cased here, so the equalsIgnoreCase checks below behave
            // the same as equals.
            String answer = scanner.nextLine().trim().toLowerCase();
            if (answer.isEmpty()) {
                return defaultValue == YES_OR_NO.Yes;
            } else if (answer.equalsIgnoreCase("yes") || answer.equalsIgnoreCase("Y")) {
                return true;
            } else if (answer.equalsIgnoreCase("no") || answer.equalsIgnoreCase("N")) {
                return false;
            } else {
                logWithoutTs(RcvMessages.format("PROMPT_ERROR_YES_OR_NO"));
            }
        }
    }

    /**
     * Prompts for a password and its confirmation.<br>
     * If system console is available use secure prompt with 30 second timeout for password and confirm. Otherwise prompt with message and read String from scanner.
     * 
     * @param prompt The message to display
     * @param confirm The message to display on confirm line
     * @return char[] Password prompted
     */
    public static char[] promptAndConfirmPassword(String prompt, String confirm) {
        Console console = System.console();
        if (console != null) {
            return promptAndConfirmPasswordWithConsole(console, prompt, confirm);
        } else {
            return promptAndConfirmPasswordWithScanner(prompt, confirm);
        }
    }

    /**
     * Reads the password and its confirmation with one shared single-thread executor, so each read
     * is limited to 30 seconds. An empty entry or a mismatch repeats both prompts. A timeout or a
     * failed read ends the loop with a RuntimeException. The executor is always shut down with
     * shutdownNow, which interrupts any read still pending.
     */
    private static char[] promptAndConfirmPasswordWithConsole(Console console, String prompt, String confirm) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        char[] pwdCharArr = null;
        try {
            while (true) {
                pwdCharArr = promptPasswordWithTimeout(executor, console, prompt);
                if (pwdCharArr.length == 0) {
                    logWithoutTs(RcvMessages.format("PROMPT_PASSWORD_EMPTY_ERROR"));
                } else {
                    char[] pwdCharArr2 = promptPasswordWithTimeout(executor, console, confirm);
                    if (Arrays.equals(pwdCharArr, pwdCharArr2)) {
                        // The first array is returned to the caller. The confirmation copy is not
                        // cleared here.
                        return pwdCharArr;
                    } else {
                        logWithoutTs(RcvMessages.format("PROMPT_PASSWORD_MISMATCH_ERROR"));
                    }
                }
            }
        } catch (TimeoutException e) {
            throw new RuntimeException("Timed out while waiting for user input", e);
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException("An error occurred while reading input.", e);
        } finally {
            executor.shutdownNow();
        }
    }

    /**
     * Fallback for when no system console exists, for example when input is piped. The password is
     * echoed and read as a String, so it cannot be wiped from memory. No timeout applies here, so
     * the call blocks until a line arrives.
     */
    private static char[] promptAndConfirmPasswordWithScanner(String prompt, String confirm) {
        Scanner scanner = SCANNER;
        char[] pwdCharArr = null;
        while (true) {
            System.out.print(prompt);
            String password = scanner.nextLine();
            pwdCharArr = password.toCharArray();
            if (pwdCharArr.length == 0) {
                logWithoutTs(RcvMessages.format("PROMPT_PASSWORD_EMPTY_ERROR"));
            } else {
                System.out.print(confirm);
                String confirmPassword = scanner.nextLine();
                char[] pwdCharArr2 = confirmPassword.toCharArray();
                if (Arrays.equals(pwdCharArr, pwdCharArr2)) {
                    return pwdCharArr;
                } else {
                    logWithoutTs(RcvMessages.format("PROMPT_PASSWORD_MISMATCH_ERROR"));
                }
            }
        }
    }

    /**
     * The prompt is printed on its own line before the read starts, so the user sees it even if
     * the read later times out. The read runs on the executor thread so that Future.get can bound
     * the wait to 30 seconds.
     */
    private static char[] promptPasswordWithTimeout(ExecutorService executor, Console console, String prompt) throws InterruptedException, ExecutionException, TimeoutException {
        System.out.println(prompt);
        Future<char[]> future = executor.submit(() -> console.readPassword());
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // Cancelling with interruption tries to stop the blocked readPassword before the
            // timeout is rethrown. The caller's finally block also calls shutdownNow.
            future.cancel(true);
            throw e;
        }
    }

    /**
     * Prompts for a password using the system console until a non-empty password is entered.
     * 
     * @param prompt The message to display
     * @return char[] Password prompted
     */
    public static char[] promptForPassword(String prompt) {
        // Like promptAndConfirmPassword, this falls back to the scanner when no console exists. It
        // has no timeout and no confirmation step.
        Console console = System.console();
        while (true) {
            System.out.println(prompt);
            char[] pwdCharArr = console != null ? console.readPassword() : SCANNER.nextLine().toCharArray();
            if (pwdCharArr.length == 0) {
                logWithoutTs(RcvMessages.format("PROMPT_PASSWORD_EMPTY_ERROR"));
            } else {
                return pwdCharArr;
            }
        }
    }

    /**
     * Prompts for a confirmation (yes/no) from the user.
     * <p>
     * This method prompts the user with a confirmation message and waits for a response. It accepts "yes" or "no" (case-insensitive) as valid responses. If the user enters an invalid response, it
     * continues to prompt until a valid response is received.
     * 
     * @param confirmMessage The message to display to the user for confirmation (should include the available choices - i.e. (yes/no)).
     * @return boolean True if the user confirmed with "yes", false if the user confirmed with "no".
     */
    public static boolean confirm(String confirmMessage) {
        Scanner scanner = SCANNER;
        while (true) {
            System.out.print(confirmMessage);
            // Unlike promptYesNo, only the full words "yes" and "no" are accepted, with no short
            // form and no default. Empty input repeats the prompt.
            String userInput = scanner.nextLine().trim().toLowerCase();
            if (userInput.equals("yes")) {
                return true;
            } else if (userInput.equals("no")) {
                return false;
            } else {
                logWithoutTs(RcvMessages.format("PROMPT_ERROR_YES_OR_NO"));
            }
        }
    }

    /**
     * Prompt the user to select a single option from the provided list.
     *
     * @param prompt The prompt to display to the user.
     * @param defaultValue If the user's input is empty, this value is returned.
     * @param options The list of options to choose from.
     * @return The 1-based number of the option chosen by the user, or defaultValue if the user's input is empty.
     */
    public static int promptForSingleSelection(String prompt, int defaultValue, List<String> options) {
        Scanner scanner = SCANNER;
        while (true) {
            logWithoutTs(prompt);
            lineSpacer();
            for (int i = 0; i < options.size(); i++) {
                logWithoutTs((i + 1) + ") " + options.get(i));
            }
            lineSpacer();
            // defaultValue is returned as given when input is empty, without checking it against
            // the range 1..options.size().
            System.out.print(RcvMessages.format("PROMPT_CHOICE_WITH_DEFAULT", defaultValue));
            String input = normalize(scanner.nextLine());
            if (input.isEmpty()) {
                return defaultValue;
            }
            try {
                // The number is validated against the shown 1-based list. For example, with 3
                // options, "0" and "4" are rejected and "2" returns 2.
                int selection = Integer.parseInt(input);
                if (selection < 1 || selection > options.size()) {
                    logWithoutTs(RcvMessages.format("PROMPT_ERROR_NUMERIC_RANGE", options.size()));
                } else {
                    return selection;
                }
            } catch (NumberFormatException e) {
                logWithoutTs(RcvMessages.format("PROMPT_ERROR_NUMERIC"));
            }
        }
    }
}
