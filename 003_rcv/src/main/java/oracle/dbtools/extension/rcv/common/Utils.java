package oracle.dbtools.extension.rcv.common;

import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.models.Sqlnet;
import oracle.dbtools.extension.rcv.models.SystemCommand;

/**
 * Class to provide common functionality methods useful throughout.
 */
public class Utils {

    /**
     * One Scanner on System.in for all prompts: a Scanner reads ahead, so a new one per prompt
     * would lose the lines the previous one buffered. It is never closed.
     */
    public static final Scanner SCANNER = new Scanner(System.in);

    /**
     * Copy the binary content of a file to another
     * @param src
     * @param dest
     * @throws IOException
     */
    public static void copyFileContent(String src, String dest) throws IOException {
        File srcFile = new File(src);
        File destFile = new File(dest);
        copyFileContent(srcFile, destFile);
    }

    /**
     * Both streams are handed to the three-argument overload, which closes them when the copy
     * ends. If opening the destination throws, the already opened source stream is not closed
     * here.
     */
    public static void copyFileContent(File src, File dest) throws IOException {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = new FileOutputStream(dest);
        copyFileContent(in, out);
    }

    /**
     * Copies one byte per read and write call on unbuffered streams, so large files cost one
     * system call per byte. Both streams are closed in the finally block even when a read or write
     * fails, and the caller must not use them afterwards.
     */
    public static void copyFileContent(FileInputStream in, FileOutputStream out) throws IOException {
        try {
            int n;
            while ((n = in.read()) != -1) {
                out.write(n);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    public static void deleteDirectory(String path) throws IOException {
        deleteDirectory(Paths.get(path));
    }

    /**
     * Deletes a directory recursively
     * @param path
     * @throws IOException
     */
    public static void deleteDirectory(Path path) throws IOException {
        // Files are deleted as they are visited and each directory only after its contents, so
        // every directory is empty by the time it is removed. Any failure stops the walk and
        // leaves whatever was not yet deleted in place.
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                    throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                // The exc argument is ignored, so a directory whose listing failed is still passed
                // to delete, which then fails if entries remain.
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Updates the sqlnet file with the proper entries to enable TLS
     * for client authentication.
     * @param metadata
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static void updateSqlnetOraTLS(
            ProtectedDatabaseMetadata metadata, boolean enableTLS
    ) throws IOException,FileNotFoundException {
        String sqlnetFile = String.join(File.separator,
                metadata.getNetworkDirectory(), "sqlnet.ora");
        File f = new File(sqlnetFile);
        Sqlnet sqlnet = new Sqlnet();

        // A missing sqlnet.ora starts from an empty Sqlnet, and writeFile at the end creates the
        // file.
        if (f.exists()) {
            sqlnet = new Sqlnet(sqlnetFile);
        }
        String AUTH_SERVICES = "SQLNET.AUTHENTICATION_SERVICES";
        Map<String,String> walletParameters = Map.of(
                "SQLNET.WALLET_OVERRIDE", "TRUE",
                "WALLET_LOCATION", "(SOURCE=(METHOD=FILE)(METHOD_DATA=(DIRECTORY=" + metadata.getWalletLocation() + ")))"
        );
        Map<String,String> tlsParameters = Map.of(
                "SSL_VERSION", "1.2",
                "SSL_CLIENT_AUTHENTICATION", "FALSE"
        );

        // The wallet settings are written whether TLS is being enabled or disabled, so disabling
        // TLS leaves the wallet location in place.
        sqlnet.updateParameters(walletParameters); // No need to remove this setting.

        if (enableTLS) {
            sqlnet.updateParameters(tlsParameters);
            // BEQ is appended before TCPS so that turning TLS on keeps local bequeath connections
            // working. Disabling removes only TCPS and leaves BEQ.
            sqlnet.appendValueToParameter(AUTH_SERVICES, "BEQ");
            sqlnet.appendValueToParameter(AUTH_SERVICES, "TCPS");
        } else {
            sqlnet.removeParameters(tlsParameters.keySet());
            sqlnet.removeValueFromParameter(AUTH_SERVICES, "TCPS");
        }
        sqlnet.writeFile(sqlnetFile);
    }

    /**
     * Gets the ORACLE_BASE location using orabase.
     * @return {@code String} - Null if orabase exited with error
     */
    public static String getOracleBase() {
        String oracleHome = RCVCommand.getOracleHome();
        if (oracleHome == null) {
            return null;
        }
        // orabase is run with no arguments, from the bin directory of the ORACLE_HOME.
        List<String> oraBaseHome = new ArrayList(List.of(oracleHome + File.separator + "bin" + File.separator + "orabase"));
        SystemCommand command = new SystemCommand();
        SystemCommand.ExecutionResult result = command.run(oraBaseHome, false);
        if (result.getReturnCode() == 0) {
            // Every platform line separator is removed, not only a trailing one. The separator is
            // used as a regular expression, which works because neither "\n" nor "\r\n" holds a
            // metacharacter.
            return result.getOutput().replaceAll(System.getProperty("line.separator"), "");
        }
        return null;
    }

    /**
     * Gets the ORACLE_BASE_HOME location using orabasehome.
     * @return {@code String} - Null if orabasehome exited with error
     */
    public static String getOracleBaseHome() {
        String oracleHome = RCVCommand.getOracleHome();
        if (oracleHome == null) {
            return null;
        }
        List<String> oraBaseHome = new ArrayList(Arrays.asList(oracleHome + File.separator + "bin" + File.separator + "orabasehome"));
        SystemCommand command = new SystemCommand();
        SystemCommand.ExecutionResult result = command.run(oraBaseHome, false);
        if (result.getReturnCode() == 0) {
            return result.getOutput().replaceAll(System.getProperty("line.separator"), "");
        }
        return null;
    }

    /**
     * Loops until a non-empty password is typed and confirmed. System.console() is null when there
     * is no interactive terminal, and in that case the lines are read from standard input. On a
     * mismatch the prompt starts over and asks for the first entry again.
     */
    public static char[] promptAndConfirmPassword(String prompt, String confirm) {
        Console console = System.console();
        while (true) {
            System.out.println(prompt);
            char[] pwdCharArr = console != null ? console.readPassword() : SCANNER.nextLine().toCharArray();

            if (pwdCharArr.length == 0) {
                System.out.println("Password cannot be empty!");
                continue;
            }

            System.out.println(confirm);
            char[] pwdCharArr2 = console != null ? console.readPassword() : SCANNER.nextLine().toCharArray();

            // Arrays.equals compares the characters, so no String copy of the password is made.
            if (Arrays.equals(pwdCharArr, pwdCharArr2)) {
                return pwdCharArr;
            } else {
                System.out.println("Passwords do not match. Please try again.");
            }
        }
    }

    /**
     * Prompt for password without confirmation
     * @param prompt
     * @return
     */
    public static char[] promptForPassword(String prompt) {
        Console console = System.console();
        while (true) {
            System.out.println(prompt);
            char[] pwdCharArr = console != null ? console.readPassword() : SCANNER.nextLine().toCharArray();

            // If it's empty, retry.
            if (pwdCharArr.length == 0) {
                System.out.println("Password cannot be empty!");
                continue;
            }
            // Else return it.
            return pwdCharArr;
        }
    }

    /**
     * Prompt and confirm an action based on a "yes" or "no"
     * @param confirmMessage
     * @return {@code boolean}
     */
    public static boolean confirm(final String confirmMessage) {
        // The shared Scanner on System.in is used, so input it has buffered is kept for later
        // prompts. At end of input, nextLine throws instead of looping.
        Scanner scanner = SCANNER;
        while (true) {
            System.out.print(confirmMessage);
            // Input is trimmed and lowercased, so " YES " counts as yes. Abbreviations such as "y"
            // are rejected.
            final String userInput = scanner.nextLine().trim().toLowerCase();
            if (userInput.equals("yes")) {
                return true;
            } else if (userInput.equals("no")) {
                return false;
            } else {
                System.out.println("Invalid input. Please enter 'yes' or 'no'.");
            }
        }
    }

    /**
     * Unzip a file to an output directory
     * @param archive
     * @param outputDir
     */
    public static void unzipFile(String archive, String outputDir) {
        File dir = new File(outputDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (FileInputStream fis = new FileInputStream(archive);
                ZipInputStream zis = new ZipInputStream(fis)) {
            ZipEntry entry;
            Path basePath = dir.toPath().toAbsolutePath().normalize();
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(outputDir + File.separatorChar + entry.getName());
                // Rejects entries whose normalized path leaves outputDir, for example "../x". The
                // whole extraction stops at that entry, and files already written stay on disk.
                if (!file.toPath().toAbsolutePath().normalize().startsWith(basePath)) {
                    throw new IOException("Entry is outside of the target directory: " + entry.getName());
                }
                // Directory entries carry no content.
                if (entry.isDirectory()) {
                    file.mkdirs();
                    zis.closeEntry();
                    continue;
                }
                // Parent directories are created because an archive may list a file before its
                // directory entry, or may have no directory entry at all.
                new File(file.getParent()).mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = zis.read()) != -1) {
                        out.write(n);
                    }
                }
                zis.closeEntry();
            }
        } catch (IOException e) {
            // Every IOException is only printed, so callers cannot tell whether extraction failed.
            // Streams opened before the failure are closed by the try statements.
            e.printStackTrace();
        }
    }

    /**
     * Generate a random uppercase string of characters
     *
     * @param length
     * @return
     */
    public static String generateRandomString(final int length) {
        // Produces letters 'A' to 'Z' only, since 65 is 'A' and nextInt(26) gives 0 to 25. For
        // example, length 3 can yield "QKD". java.util.Random is not a cryptographic generator. A
        // negative length makes the StringBuilder constructor throw.
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(26);
            char c = (char) (65 + index);
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns a time stamp without the zone name.
     *
     * @return {@code String}
     */
    public static String getTimeStamp() {
        Instant now = Instant.now();
        // Instant.toString gives ISO-8601 in UTC with a trailing Z, for example
        // 2024-01-02T03:04:05.123Z.
        return now.toString();
    }
    public static String getDateAsString() {
        LocalDateTime now = LocalDateTime.now();
        // Uses the local date in the JVM default zone, for example 2024-01-02.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        String timestamp = now.format(formatter);
        return timestamp;
    }
    /**
     * Gets the full stack trace from an exception
     * @param e
     * @return {@code String}
     */
    public static String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Returns the first substring until '\n' is encountered
     * or the full string until the end is returned
     * @return {@code String}
     */
    public static String getFirstString(String s) {
        String newline = System.getProperty("line.separator");
        // Searches for the platform separator, so on Windows a lone "\n" does not end the first
        // line. A null argument throws.
        int index = s.contains(newline)? s.indexOf(newline) : s.length();
        return s.substring(0, index);
    }
}
