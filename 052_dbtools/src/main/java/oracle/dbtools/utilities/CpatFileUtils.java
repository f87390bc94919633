package oracle.dbtools.utilities;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CpatFileUtils  {
	
    public static File getUniqueDir(String aDirName)  {
        return getUniqueDirPath(aDirName).toFile();
    }
    
    public static String getUniqueDirName(String aDirName)  {
        return getUniqueDirPath(aDirName).toString();
    }    
    
    /**
     * A path that does not exist is returned as given, without numbering.
     */
    public static Path getUniqueDirPath(String aDirName) {
        int i;
        String newFile = null;
        Path path;
        File file;
        String dir, name;

        path = Paths.get(aDirName);

        if (!Files.exists(path))
            return path;

        i = 1;
        file = new File(aDirName);

        dir = file.getParent();
        name = file.getName();

        // Counting starts at 1 and the number is appended to the last name element, so if "out"
        // exists the result is "out1", then "out2", and so on.
        while (Files.exists(path)) {
            newFile = name +  i;
            i++;
            // A bare name has no parent, so the candidate stays relative rather than gaining a
            // leading separator.
            path = Paths.get(dir == null ? newFile : dir + File.separator + newFile);
        }

        return path;
    }
    
    /**
     * Create a new, unique file name based on the name passed in.
     * <p>
     * If the name of the file exists, as indicated by {@code Files.exists},
     * an incremented number is inserted into the name until a unique file name is found.
     * <p>
     * For example, if file test.txt exists, the method will return test1.txt, if this exists
     * the method will return test2.txt etc.
     * 
     * @param aFileName the desired file name
     * @return the file with a unique name
     */
    
    public static File getUniqueFile(String aFileName)  {
        return getUniquePath(aFileName).toFile();
    }
    
    public static File getUniqueFile(String aDir, String aFileName)  {
        return getUniquePath(aDir, aFileName).toFile();
    }
    
    public static String getUniqueFileName(String aFileName)  {
        return getUniquePath(aFileName).toString();
    }    
    
    public static String getUniqueFileName(String aDir, String aFileName)  {
        return getUniquePath(aDir, aFileName).toString();
    }
  
    public static Path getUniquePath(String aFileName){
        int i;
        String newFile = null;
        File file;
        String dir, name;
        Path path;
        
        path = Paths.get(aFileName);
        
        if (!Files.exists(path))
            return path;
        
        i = 1;
        file = new File(aFileName);
        
        dir = file.getParent();
        name = file.getName();
        
        while (Files.exists(path)) {
           // names without an extension get the number appended
           newFile = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) + i + name.substring(name.lastIndexOf('.')) : name + i;
           i++;
           path = Paths.get(dir == null ? newFile : dir + File.separator + newFile);
        }
        
        return path;
    }
    
    public static Path getUniquePath(String aDir, String aFileName){
        int i;
        String newFile = null;
        Path path;
        
        // The parts are always joined with "/" and not File.separator.
        path = Paths.get(aDir + "/" + aFileName);
        
        if (!Files.exists(path))
            return path;
        
        i = 1;

        while (Files.exists(path)) {
           // names without an extension get the number appended
           newFile = aFileName.contains(".") ? aFileName.substring(0, aFileName.lastIndexOf('.')) + i + aFileName.substring(aFileName.lastIndexOf('.')) : aFileName + i;
           i++;
           path = Paths.get(aDir + "/" + newFile);
        }
        
        return path;
    } 
    
    public static Path concatDir(String aRootDir, String aSubDir) {
        
        // The separator is added only when aRootDir does not already end with one, so "root/" and
        // "root" both give "root/sub" on a "/" platform.
        return Paths.get(aRootDir + (aRootDir.endsWith(File.separator) ? aSubDir : File.separator + aSubDir));
        
    }
}
