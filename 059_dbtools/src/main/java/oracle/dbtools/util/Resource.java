/*
 * Sets up per-user directories once, when the class is loaded, and loads XML resources either from
 * a development directory or from the class path. The static initializer copies any .xml settings
 * files from a .sqldeveloper folder under the home directory into the IDE user settings directory
 * and creates a tmp subdirectory there. It then switches on DEV_MODE when a raptor.devdir value is
 * found. getResource and getResourceAsStream prefer the DEVDIR copy in DEV_MODE, and getDoucment
 * parses the stream they return with a DOMParser. The synchronized static methods all share the
 * Resource class lock.
 */
package oracle.dbtools.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.util.MetaResource;

import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;
import oracle.ide.net.URLFactory;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Resource {
	
	private static Logger logger = Logger.getLogger(Resource.class.getName());
	
	public static boolean DEV_MODE = false;
	
	public static String DEVDIR = null;
	public static final String HOME;
	public static final File RAPTOR_USER_TEMP;
	public static final File RAPTOR_USER;
	static{
		String h = System.getenv("HOME");
	    // When HOME is unset, HOMEPATH is used instead.
	    if(h== null) h = System.getenv("HOMEPATH");
	    HOME = h;
	    String pf = Ide.getUserSettingsDirectory(); // becomes RAPTOR_USER
	    File pf_dir = new File(pf);
	    File old_home_dir =  new File(HOME + File.separator +".sqldeveloper");
	    if(old_home_dir.exists()){ 
	    	FileReader file_in = null;
	    	FileWriter file_out = null;
	    	String files[] = old_home_dir.list();
	    	for(String  file : files ){
	    		File out = new File(pf_dir.getAbsoluteFile() + File.separator+file);
	    		// Only .xml files are copied, and a file already present in the settings directory
	    		// is never overwritten.
	    		if( file.endsWith(".xml") && !out.exists()) {
	    			try {
	    				file_in = new FileReader(old_home_dir.getAbsoluteFile() + File.separator+file);
	    				file_out = new FileWriter(pf_dir.getAbsoluteFile()+File.separator+file);
	    				// Copies in chunks of up to 8192 chars; count is the number actually read,
	    				// so the last partial chunk is written exactly.
	    				char buffer[] = new char[8192];
	    				int count = 0;
	    				while((count = file_in.read(buffer)) != -1){
	    					file_out.write(buffer, 0, count);
	    				}
	    				// Streams are closed here on success and in the finally block after an IOException.
	    				file_out.close();
	    				file_in.close();
	    			} catch (IOException e) {
	    				// The top stack frame is used as the log message, and the copy loop
	    				// continues with the next file.
	    				Logger.getLogger(Resource.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString() ,e);
	    			} finally {
	    				// After a successful copy the streams are closed a second time here, and
	    				// any IOException from closing is ignored.
	    				try { if (file_out != null) file_out.close(); } catch (IOException ex) { }
	    				try { if (file_in != null) file_in.close(); } catch (IOException ex) { }
	    			}
	    		}
	    	} 
	    	
	    }
	    RAPTOR_USER = pf_dir;
	    // mkdir creates only the tmp level, so it relies on pf_dir already existing.
	    RAPTOR_USER_TEMP = new File(pf_dir+File.separator+"tmp");
	    if (!RAPTOR_USER_TEMP.exists()) {
	    	RAPTOR_USER_TEMP.mkdir();
	    }
	    
	    String dev;
	    // The system property is checked first, then an environment variable of the same name.
	    // DEVDIR gets a trailing separator so names append directly, for example "/dev" plus
	    // "a.xml" gives "/dev/a.xml".
	    if((dev = System.getProperty("raptor.devdir")) == null){
	    	dev = System.getenv("raptor.devdir");
	    }
	    if(dev != null){
	    	DEV_MODE = true;
	    	DEVDIR = dev+File.separator;
	    }
	}
	

	/**
	 * getUserDoucment dereferences this, so it must be assigned before that call.
	 */
	public static File raptorDir;
	/*
	 * Saving user documents is not supported; always returns false.
	 */
	public static boolean saveUserDocument(String xmlName,OutputStream stream){
		return false;
	}

	public static Document getUserDoucment(String xmlName) {

		DOMParser parser = new DOMParser();
		parser.setPreserveWhitespace(false);

		InputStream fis = null;
		try {
			File f;
			String property = raptorDir.getAbsolutePath()
					+ File.separator
					+ xmlName;

			try {
				f = new File(property);
				// When the file is missing, fis stays null and is still passed to the parser.
				if (f.exists()) {
					fis = new FileInputStream(f);
				}
			} catch (IOException e) {
				System.err.println("Could not load requested file:" + xmlName);
			}

			parser.parse(fis);

		} catch (SAXException e) {
			ExceptionHandler.handleException(e);
		} catch (IOException e) {
			ExceptionHandler.handleException(e);
		} finally {
			try {
				if (null != fis) {
					fis.close();
				}
			} catch (Exception ex) {
			}
		}

		// Parse errors are routed to ExceptionHandler, and whatever document the parser holds is
		// still returned.
		return parser.getDocument();
	}

	public static Document getDoucment(Class<?> clazz, String name) {
		DOMParser parser = new DOMParser();
		parser.setPreserveWhitespace(false);

		try {
			parser.parse(getResourceAsStream(clazz, name));
		} catch (SAXException e) {
			ExceptionHandler.handleException(e);
		} catch (IOException e) {
			ExceptionHandler.handleException(e);
		}
		return parser.getDocument();
	}

	public static synchronized File getResource(Class<?> clazz, String name) {
		File retStream = null;
		// In DEV_MODE the file under DEVDIR is tried first. A class-path resource packed inside a
		// jar yields a File that does not exist on disk, and getResourceAsStream's exists check
		// then falls back to clazz.getResourceAsStream.
		if (DEV_MODE)
			retStream = new File(DEVDIR + name);
		// In DEV_MODE the dev copy wins; otherwise, or if it is absent, the class-path location is
		// used if the resource exists there.
		if ((retStream == null) || !retStream.exists()) {
			URL url = clazz.getResource(name);
			if (url != null)
				retStream = new File(url.getFile());
		}

		return retStream;

	}

	public static URL[] getPath(MetaResource resource) {
		return getPath(resource.getResourcePath(), resource.getClassLoader());
	}

	/**
	 * Returns the directory URLs of the given resource path found by the
	 * class loader, or the dev directory in DEV_MODE.
	 */
	public static synchronized URL[] getPath(String path, ClassLoader serv) {

		// The empty array is what is returned when getResources throws.
		URL[] paths = new URL[] {};
		if (DEV_MODE) {

			// In DEV_MODE the path and class loader are ignored, and only DEVDIR is returned.
			paths = new URL[] { URLFactory.newFileURL(DEVDIR) };
		} else
			try {
				List<URL> list = new ArrayList<URL>();
				Enumeration<URL> resources = serv.getResources(path);
				while (resources.hasMoreElements()) {
					URL url = resources.nextElement();

					list.add(URLFactory.newDirURL(url, ""));

				}
				paths = list.toArray(new URL[] {});
			} catch (java.io.IOException e) {
				Logger.getLogger(Resource.class.getName()).severe(
						e.getLocalizedMessage());
			}

		return paths;
	}

	/*
	 * Gets a resources location that is expected to be a XMl file.
	 * 
	 * If DEV_MODE this gets it from the file location
	 * 
	 * If not DEV_MODE this gets it from the jar file
	 */
	public static synchronized InputStream getResourceAsStream(Class<?> clazz,
			String name) {

		if (DEV_MODE) {
			logger.info("Reading  XML:" + DEVDIR + File.separator + name + "\n");
		}
		InputStream retStream = null;
		try {

			File f = getResource(clazz,name);
			// The result may be null, and the caller must close it.
			if (f != null && f.exists() && f.canRead()) {
				retStream = new FileInputStream(f);
			} else {
				retStream = clazz.getResourceAsStream(name);
			}
		} catch (IOException e) {
			System.err.println("Could not load requested file:" + name);
			Logger.getLogger(Resource.class.getClass().getName()).log(
					Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return retStream;
	}

}
