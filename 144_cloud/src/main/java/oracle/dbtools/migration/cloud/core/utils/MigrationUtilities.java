/*
 * Stateless string and platform helpers for S3 bucket URLs, quoting and line endings.
 */
package oracle.dbtools.migration.cloud.core.utils;

import oracle.javatools.util.PlatformUtils;

public class MigrationUtilities {

    private MigrationUtilities()
    {
        throw new UnsupportedOperationException("Error");
    }
    
    
    
    public static String generateS3BucketStringFromURL(String s3bucketString)
    {
        int startIndex = s3bucketString.indexOf(".com") + 4;
        return "s3:/" + s3bucketString.substring(startIndex, s3bucketString.length());
    }
    
    /**
     * Any text starting with http in any case passes, including https.
     */
    public static boolean isValidateS3BucketURLString(String s3bucketString)
    {
      boolean bValidated = true;
      
      if (!s3bucketString.toLowerCase().startsWith("http"))
      {
        bValidated = false;
      }
      
      return bValidated;
    }
    
    
    /**
     * Null is returned as null rather than quoted.
     */
    public static String addDoubleQuotes(String inputString)
    {
      
        if(inputString == null)
            return inputString;
        else
            return "\"" + inputString + "\"";
        
    }
    
    public static boolean isPlatormMacOS() {
        
        boolean bIsMac = true;
        if(!PlatformUtils.isMac())
            bIsMac = false;
        
        return bIsMac;
    }
    
    
    public static String getLineSeparator()
    {
        return System.getProperty("line.separator");
               
    }
    

  
    
}
