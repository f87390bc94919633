package oracle.dbtools.sdks.installer.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.dbtools.sdks.exceptions.DependenciesTxtNotFoundException;
import oracle.dbtools.sdks.installer.help.SDKSMessages;

/**
 * Utility class for loading the {@code dependencies.txt} file used by SQLcl.
 * <p>
 * This class attempts to resolve the location of the {@code dependencies.txt} file
 * using the {@code SQL_HOME} environment variable or a fallback relative path.
 * If the file is found, it returns a {@link BufferedReader} for reading its contents.
 */
public class DependenciesTxtLoader {

    /**
     * Loads the {@code dependencies.txt} file into a {@link BufferedReader}.
     * <p>
     * The method determines the file path using the following logic:
     * <ul>
     *   <li>If the {@code SQL_HOME} environment variable is defined, it is used to construct the path.</li>
     *   <li>If {@code SQL_HOME} is not defined, a fallback relative path is used.</li>
     * </ul>
     *
     * @return a {@link BufferedReader} for reading the {@code dependencies.txt} file
     * @throws DependenciesTxtNotFoundException if the file cannot be found
     */
    public static BufferedReader loadDependencies() throws DependenciesTxtNotFoundException {
        // Without SQL_HOME the base is "../../sqlcl", which resolves against the process working
        // directory. For example, run from /a/b/c it points to /a/sqlcl/bin/dependencies.txt.
        String SQL_HOME = System.getenv("SQL_HOME")== null ? "../../sqlcl":System.getenv("SQL_HOME");
        String dependenciesTxtPath = SQL_HOME + "/bin/dependencies.txt";
        // Only the fallback path is made absolute and normalized, so ".." segments collapse; a
        // SQL_HOME value is used exactly as given.
        if (System.getenv("SQL_HOME")== null) {
            Path filePath = Paths.get(dependenciesTxtPath);
            Path absolutePath = filePath.toAbsolutePath().normalize();
            dependenciesTxtPath = absolutePath.toString();
        }
        File dependenciesFile = new File(dependenciesTxtPath);

        try {
            // The caller owns the returned reader and must close it, which also closes this file
            // stream.
            InputStream dependenciesStream = new FileInputStream(dependenciesFile);
            // No charset is given, so the file is decoded with the platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(dependenciesStream);
            return new BufferedReader(inputStreamReader);
        } catch (FileNotFoundException e) {
            // The missing-file cause is dropped and the message does not include the path tried;
            // other I/O errors are not caught here.
            throw new DependenciesTxtNotFoundException(SDKSMessages.getString("DEPENDENCIES_TXT_NOT_FOUND_EXCEPTION"));
        }
    }
}
