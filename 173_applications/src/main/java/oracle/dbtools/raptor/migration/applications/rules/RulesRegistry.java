/*
 * Gathers rule definitions written in XML from several sources and feeds each one to a
 * RulesParser. The no-argument loadXML holds INSTANCELOCK and runs once per instance. It registers
 * URLs from the DBConfig "RULES" extensions, parses files under the rulesdir system property and
 * the options' rules directory, then package resources of each registered package, then each
 * registered URL, and finally closes the parser. Package names and rule URLs sit in static lists
 * shared by all instances, so they are read only if registered before that load. The URL overload
 * and loadSpecificRules parse files only, leave LOADED unchanged and keep their parser open.
 */
package oracle.dbtools.raptor.migration.applications.rules;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.migration.applications.Messages;
import oracle.dbtools.raptor.migration.applications.cmdline.ScannerDetails;
import oracle.dbtools.raptor.migration.applications.rules.parser.RulesParser;
import oracle.dbtools.raptor.utils.FileUtils;
import oracle.ide.net.URLFactory;

public class RulesRegistry {
	private static final String RAPTOR_APP_RULES="rulesdir";
	private static Logger logger = Logger.getLogger(RulesRegistry.class.getName());
	private static RulesRegistry _instance;
	private static Object REGISTEREDPACKAGESLOCK = new Object();
	private static Object INSTANCELOCK = new Object();
	private static java.util.List<String> _registeredPackages = new ArrayList<String>();
	private static java.util.List<URL> _registeredRules = new ArrayList<URL>();
	private static String rulesfailure = Messages.getString("RulesRegistry.1");
	
	/**
	 * Creates the single instance on first call under INSTANCELOCK, the lock loadXML holds while
	 * loading, so a call made during a load waits for it to finish.
	 */
	public static RulesRegistry getInstance(){
		synchronized(INSTANCELOCK){
			if(_instance == null) {
				_instance = new RulesRegistry();
			}
		}
		return _instance;
	}
	
	/**
	 * A name already in the list is ignored, so a package registered twice still has its xml
	 * resources parsed once.
	 */
	public static synchronized void registerPackage(String packageName) {
		synchronized(REGISTEREDPACKAGESLOCK){
			if(!_registeredPackages.contains(packageName)){
				_registeredPackages.add(packageName);
			}
		}
	}
	
	/**
	 * Tries location first as a URL string and, if that is malformed, as a local path; for example
	 * "rules/my.xml" has no protocol, so it becomes a file URL. Unlike packages, the same URL may
	 * be added again and is then parsed once per entry.
	 */
	public static synchronized void  registerRules(String location){
		URL url = null;
		try {
			url = new java.net.URL(location);
		}catch (MalformedURLException mal) {
			url = URLFactory.newFileURL(new File(location));
		}
		if (url != null){
			_registeredRules.add(url);
		} else {
			logger.info(MessageFormat.format(Messages.getString("RulesRegistry.2"), location));
		}
	}

	/**
	 * Set only at the end of the no-argument loadXML; once true, later calls to it do nothing.
	 */
	private boolean LOADED = false;
	private ScannerDetails m_options;
	/**
	 * Parses the files at or under firstDir with a fresh parser; when the URL can't become a URI,
	 * its raw, undecoded path is used as the file name.
	 */
	public void loadXML(URL firstDir){
		ArrayList<File> fileDirs = new ArrayList<File>();
		File baseFile;
		try {
			baseFile = new File(firstDir.toURI());
		} catch (URISyntaxException e) {
			baseFile =  new File(firstDir.getPath());
		}
		fileDirs.addAll( buildFileList(baseFile));
		processFiles(fileDirs);
	}

	/**
	 * @param options command line options
	 */
	public void loadXML(ScannerDetails options) {
		m_options = options;
		loadXML();
	}

	public void loadXML() {
		synchronized(INSTANCELOCK){
			if(!LOADED) {
				if (DBConfig.getInstance() != null && DBConfig.getInstance().getExtensions("RULES") != null) {
					List<String> paths = DBConfig.getInstance().getExtensions("RULES");
					if (paths != null) {
						for (String location : paths) {
							registerRules(location);
						}
					}
				}
				ArrayList<File> fileDirs = new ArrayList<File>();
				String property = null;
				if(System.getProperty(RAPTOR_APP_RULES) != null){
					property  = System.getProperty(RAPTOR_APP_RULES);
					fileDirs.addAll( buildFileList(new File(property)));
				}
				if (m_options != null && m_options.getRulesDir() != null) {
					property  = m_options.getRulesDir();
					fileDirs.addAll( buildFileList(new File(property)));
				}
				RulesParser parser = processFiles(fileDirs);
				addPackages(parser);
				InputStream stream = null;
				// Iterates a copy taken under the class lock, so registerRules calls made during
				// the loop neither disturb it nor get loaded by it.
				for (URL registeredUrl : copyRegisteredRules()) {
					try {
						stream = registeredUrl.openStream();
						parser.processXML(stream, registeredUrl);
						// If processXML throws, the stream is still closed below. The error is logged and the
						// loop moves on to the next URL.
						stream.close();
					}catch (Exception e){
						logger.log(Level.INFO,rulesfailure ,e);
					} finally {
						closeQuietly(stream);
					}
				}
				parser.closeParser();
				LOADED = true;
			}
		}
	}

	/**
	 * @param scannerOptions command line options
	 * rules options in console rules options will only load specific rules directories
	 */
	public void loadSpecificRules(ScannerDetails scannerOptions) {
		m_options = scannerOptions;
		ArrayList<File> fileDirs = new ArrayList<File>();
		String property = null;
		// Only the options' directory is read: no system property, config extension, package or
		// registered URL.
		if(m_options.getRulesDir() != null){
			property  = m_options.getRulesDir();
			fileDirs.addAll( buildFileList(new File(property)));
		}
		processFiles(fileDirs);
	}

	/**
	 * Each file gets its own stream closed by try-with-resources; a file that can't be opened or
	 * parsed is logged at INFO and the rest still load.
	 */
	private RulesParser processFiles(ArrayList<File> fileDirs) {
		RulesParser parser = new RulesParser();
		for (File file : fileDirs){
			try (FileInputStream fis = new FileInputStream(file)) {
				parser.processXML(fis);
			} catch(Exception e){
				logger.log(Level.INFO,rulesfailure ,e);
			}
		}
		return parser;
	}

	/**
	 * A non-directory path is returned as is, whatever its name. In a directory only entries whose
	 * names end in ".xml" are kept, each expanded recursively, so a subdirectory is entered only
	 * if its own name ends that way; a directory holding a.xml, b.txt and sub yields just a.xml.
	 */
	private ArrayList<File> buildFileList(File baseFile){
		ArrayList<File> files = new ArrayList<File>();
		if(baseFile.isDirectory()){
			File[] pList = baseFile.listFiles(new FileFilter(){
				@Override
				public boolean accept(File pathname) {
					return pathname.getName().endsWith(".xml");
				}
			});
			if (pList != null) {
				for(File eachFile : pList){
					files.addAll(buildFileList(eachFile));
				}
			}
		} else {
			files.add(baseFile);
		}
		return files;
	}

	private void addPackages(RulesParser _parser) {
		InputStream stream = null;
		// The lock is held for the whole pass, so registerPackage calls wait until every package
		// is parsed.
		synchronized(REGISTEREDPACKAGESLOCK){
			for (Object object : getRegisteredPackages()) {
				String pckg = (String)object;
				try{
					for (Object objectUrl : FileUtils.getFilesInPackage(pckg, getClass().getClassLoader(), "xml")) {						
						URL url  = (URL)objectUrl;
						try{
							stream = url.openStream();
							_parser.processXML(stream, url);
						} catch (Exception e){
							logger.log(Level.INFO,rulesfailure ,e);
						} finally {
							closeQuietly(stream);
						}
					}
				}catch(Exception e){
					logger.log(Level.INFO,rulesfailure ,e);
				} 
			}
		}
	}

	public static synchronized List<String> getRegisteredPackages() {
		return _registeredPackages;
	}

	public static synchronized List<URL> getRegisteredRules() {
		return _registeredRules;
	}

	private static synchronized List<URL> copyRegisteredRules() {
		return new ArrayList<URL>(_registeredRules);
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				logger.log(Level.FINE, rulesfailure, e);
			}
		}
	}
}
