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

public class DependenciesTxtLoader 
{
    // To provide access to the dependencies.txt file.
    public static BufferedReader loadDependencies() throws DependenciesTxtNotFoundException 
    {
        String SQL_HOME = System.getProperty("sqlcl.home");
        // When sqlcl.home is unset, the home is taken as the parent of the working directory,
        // as for the SDK folder, giving "../bin/dependencies.txt".
        String dependenciesTxtPath = (SQL_HOME == null ? ".." : SQL_HOME) + "/bin/dependencies.txt";

        // The property is read again here rather than reusing SQL_HOME. A relative path is then
        // resolved against the current working directory, for example
        // "/bin/dependencies.txt" when run from "/work".
        if (System.getProperty("sqlcl.home") == null) 
        {
            Path filePath = Paths.get(dependenciesTxtPath);             // To convert the string to a Path object
            Path absolutePath = filePath.toAbsolutePath().normalize();  // To get the absolute path and remove redundant path elements
            dependenciesTxtPath = absolutePath.toString();              // To convert the Path object back to a string
        }

        // Use the updated dependenciesTxtPath
        File dependenciesFile = new File(dependenciesTxtPath);

        // To read the dependencies.txt file
        try 
        {
            InputStream dependenciesStream = new FileInputStream(dependenciesFile);
            // No charset is given, so the file is decoded with the platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(dependenciesStream);
            return new BufferedReader(inputStreamReader);
        } 
        catch (FileNotFoundException e) 
        {
            // FileNotFoundException is also raised when the path is a directory or cannot be
            // opened. All of these cases surface as the same exception.
            throw new DependenciesTxtNotFoundException(SDKSMessages.getString(SDKSMessages.DEPENDENCIES_TXT_NOT_FOUND_EXCEPTION), e);
        }
    }

}
