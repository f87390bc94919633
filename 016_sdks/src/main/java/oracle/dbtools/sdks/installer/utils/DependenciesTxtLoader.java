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
import oracle.dbtools.sdks.installer.SDKSMessages;

public class DependenciesTxtLoader {

  public static BufferedReader loadDependencies() throws DependenciesTxtNotFoundException {

    String SQL_HOME = System.getProperty("sqlcl.home");
    // When sqlcl.home is unset, the home is taken as the parent of the working directory, as
    // for the SDK folder, giving "../bin/dependencies.txt".
    String dependenciesTxtPath = (SQL_HOME == null ? ".." : SQL_HOME) + "/bin/dependencies.txt";

    // In the unset case the "../..." path is made absolute against the working directory and
    // normalized before the file is opened.
    if (System.getProperty("sqlcl.home") == null) {
      Path filePath = Paths.get(dependenciesTxtPath);
      Path absolutePath = filePath.toAbsolutePath().normalize();
      dependenciesTxtPath = absolutePath.toString();
    }
    File dependenciesFile = new File(dependenciesTxtPath);

    // The caller owns the returned reader and must close it, which also closes the underlying file
    // stream.
    try {
      // A missing or unreadable file surfaces here as FileNotFoundException and is rethrown as the
      // installer's own checked exception, keeping the cause.
      InputStream dependenciesStream = new FileInputStream(dependenciesFile);
      // No charset is given, so the platform default encoding decodes the file.
      InputStreamReader inputStreamReader = new InputStreamReader(dependenciesStream);
      return new BufferedReader(inputStreamReader);
    } catch (FileNotFoundException e) {
      throw new DependenciesTxtNotFoundException(
        SDKSMessages.getString("DEPENDENCIES_TXT_NOT_FOUND_EXCEPTION"), e);
    }
  }
}
