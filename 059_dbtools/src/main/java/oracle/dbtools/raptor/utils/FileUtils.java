package oracle.dbtools.raptor.utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.ide.util.MetaResource;

import oracle.dbtools.util.Resource;
import oracle.ide.Ide;
import oracle.ide.config.EnvironOptions;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilenameFilter;
import oracle.ide.util.IdeUtil;

import org.eclipse.core.runtime.FileLocator;

public class FileUtils
{

    private static final String OSGI_RESOURCE_PROTOCOL = "bundleresource";
    private static final String OSGI_ENTRY_PROTOCOL = "bundleentry";
    private static final String FWK_PATTERN = ".fwk";
    
    /**
     * A package becomes a resource folder path, for example "a.b.c" becomes "a/b/c/". The trailing
     * slash is always present.
     */
    public static List<URL> getFilesInPackage(String pkg, ClassLoader cl, String ext) 
    {
        String path = pkg.replaceAll("\\.", "\\/");
        if (!path.endsWith("/"))
            path += "/";
        return getFilesInPath(Resource.getPath(path, cl), ext);
    }   

    /**
     * get the files directly under the resource whose names end with ext
     * @param fMR
     * @return
     */
    public static List<URL> getFilesInPath(MetaResource fMR, String ext)
    {
        return getFilesInPath(fMR.toURL(), ext);
    }
    /**
     * get the files directly under each url whose names end with ext
     * @param urls
     * @return
     */
    public static List<URL> getFilesInPath(URL[] urls, String ext)
    {
        List<URL> urlList = new ArrayList<URL>();
        if(urls!=null)
        {
        	for(URL url : urls)
        		urlList.addAll(getFilesInPath(url,ext));
        }
        return urlList;
    }

    /**
     * OSGi bundle URLs are turned into URLs the file system can list. If resolving fails, the
     * error is logged and the original URL is returned.
     */
    public static URL resolveURL(URL url)
    {
        URL result = url;
        String protocol = url.getProtocol();
        if (OSGI_RESOURCE_PROTOCOL.equals(protocol)
                || OSGI_ENTRY_PROTOCOL.equals(protocol)) {
            try {
                result = FileLocator.resolve(url);
            } catch (IOException e) {
                Logger.getLogger(FileUtils.class.getName()).severe(e.getLocalizedMessage());
            }
        }
    	return result;
    }
    
    /**
     * The filter matches on name suffix only, so an empty ext accepts every entry. A null listing
     * gives an empty list.
     */
    private static List<URL> getFilesInPath(URL url, final String ext)
    {
        List<URL> files = new ArrayList<URL>();
        URL[] urls = 
            URLFileSystem.list(resolveURL(url), new URLFilenameFilter() {

                public boolean accept(URL url, String s) {
                    return s.endsWith(ext); 
                    }

            });
        if (urls != null)
            files.addAll(Arrays.asList(urls));
        return files;
    }
   	
    /**
     * A null encoding falls back to the IDE encoding. If that is also null, the method returns
     * null and closes the opened stream. An unsupported encoding falls back to the
     * platform default charset.
     */
    public static Writer getEncodedFileWriter(String scriptPath, String encoding) throws FileNotFoundException
    {
      
      OutputStreamWriter out = null;
  	  if (encoding == null)
  	    encoding = IdeUtil.getIdeEncoding();
      FileOutputStream fos = new FileOutputStream(scriptPath);
        if (encoding != null) {
            try {
                out = new OutputStreamWriter(fos, encoding);
            } catch (UnsupportedEncodingException e) {
                out = new OutputStreamWriter(fos);
            }
        } else {
            try {
                fos.close();
            } catch (IOException e) {
                Logger.getLogger(FileUtils.class.getName()).severe(e.getLocalizedMessage());
            }
        }
	    return out;
    }
    
    /**
     * Get the environment line terminator, or the system one if the IDE is not running.
     */
    public static String getLineTerminator() {
        // The system separator is used outside the IDE, and also when the option holds a value
        // other than 1, 2 or 3.
        String terminator = System.getProperty("line.separator");
        //check the environment settings 
        if (Ide.isRunning()) {
        	EnvironOptions envOpts = (EnvironOptions) Ide.getSettings().getData("environment-options");
        	int lineTerm = envOpts.getLineTerminator();
    		
    		if (lineTerm == 1) {
    			terminator = "\r\n";
    		} else if (lineTerm == 3) {
    			terminator = "\r";
    		} else if (lineTerm == 2) {
    			terminator = "\n";
    		}
        }
        return terminator;
    }

}
