/*
 * Receives configuration entries under "nosql/" and writes them into a fresh numbered folder
 * (nosqlN) beside older ones, so the highest-numbered folder is the live configuration. A cycle is
 * startUpdate, which picks the next folder and resets the flags, then processConfigurationFile
 * once per entry, then finishUpdate. finishUpdate rewrites wallet and truststore paths in each
 * store's client.security, deletes every folder but the highest-numbered one and clears the store
 * cache. getConfDir lets readers and commands find the live folder, and saveConfiguration zips it
 * under the same "nosql/" prefix that processConfigurationFile accepts.
 */
package oracle.dbtools.plugin.nosql.conf;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.ZipBuilder;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.nosql.KVStoreUtil;
import oracle.dbtools.rest.config.ConfigurationUpdater;

/**
 * A configuration updater that processes the configuration files for NoSQL stores
 */
@Provides
public class KVStoreConfigurationUpdaterProvider implements ConfigurationUpdater {

	
	@Inject
	KVStoreConfigurationUpdaterProvider(@Named("conf-folder") File confFolder, Logger logger) {
		this.confFolder = confFolder;
		this.logger = logger;
		this.noSqlFolder = Files.file(confFolder, "nosql/");
		
	}

	@Override
	public void startUpdate() {
		
		try {
			// Only a path is chosen here; the folder is created when the first entry arrives.
			newNoSQLDir = getNextConfDir();
			updated = false;
			rootReferenced = false;
			confUpdated = false;
		} catch (Exception ex) {
			// Errors are ignored
		}
	}

	@Override
	public void finishUpdate() {
		
		try {
			if (updated) {
				// Adjust any file paths in the new configuration
				try {
					// Runs only when at least one entry arrived; a failure here is logged and old
					// folders are still cleaned up.
					processSecurityFiles();
				} catch (IOException ex) {
					logger.log(Log.INFO, ex.getLocalizedMessage());
				}
			}
			// Runs on every finish, even when no entry arrived.
			deleteOldConfDirs();
			if (updated || rootReferenced) {
				// Dropping cached stores makes the next getStore reopen them from the new folder.
				KVStoreUtil.clear();
			}
		} catch (Exception ex) {
			// Errors are ignored
		}
	}	
	
	@Override
	public boolean isConfigurationFile(String name) {
		
		try {
			// For example "nosql/mystore/nosql.properties" is accepted, but "nosql" without the
			// slash is not.
			return name.startsWith(NOSQL_CONF_FOLDER_SLASH);
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public void processConfigurationFile(String name, InputStream content) throws IOException {
		
		try {
			updated = true;
			// A bare "nosql/" entry only creates the empty folder. If no other entry follows,
			// deleteOldConfDirs leaves that empty folder as the live one, which removes every
			// store.
			if (name.equals(NOSQL_CONF_FOLDER_SLASH)) {
				rootReferenced = true;
				newNoSQLDir.mkdirs();
				return;
			}	
			
			confUpdated = true;
			// The prefix is stripped, so "nosql/mystore/nosql.properties" becomes
			// newNoSQLDir/mystore/nosql.properties.
			File newFile = Files.file(newNoSQLDir, name.substring(NOSQL_CONF_FOLDER_SLASH.length()));
			// Reject entries that resolve outside the new configuration folder
			String rootPath = newNoSQLDir.getCanonicalPath();
			String newPath = newFile.getCanonicalPath();
			if (!newPath.equals(rootPath) && !newPath.startsWith(rootPath + File.separator)) {
				throw new IOException("Invalid configuration entry: " + name);
			}
			if (name.endsWith("/")) {
				newFile.mkdirs();
			} else {
				newFile.getParentFile().mkdirs();
				OutputStream fos = new FileOutputStream(newFile);
				try {
					// The copy is byte by byte; content is not closed here, so the caller keeps
					// ownership of it.
					for (int ch = content.read(); ch != -1; ch = content.read()) {
						fos.write(ch);
					}
				} finally {
					Closeables.close(fos);
				}	
					
			}
		} catch (Exception fnfe) {			
			// Errors are logged, not rethrown
			logger.log(Log.INFO, fnfe.getLocalizedMessage());
		} 
    }

	public void saveConfiguration(ZipBuilder zip) throws IOException {
		
		compressedFile(NOSQL_CONF_FOLDER, getConfDir(), zip);
	}

	private boolean delete(File entry) {
	  boolean result = deleteIt(entry);
	  return result;
	}
	
	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. Each delete
	 * is tried up to 10 times, 100 ms apart, and false is returned if all attempts fail.
	 */
	private boolean deleteIt(File entry) {
		if(entry == null) { return true; }
		boolean success = false;

		if(entry.isDirectory()) {
			File[] subEntries = entry.listFiles();
			for(File subEntry : subEntries)	{
				delete(subEntry);
			}
		}
		
		// Retry the delete a few times, pausing between attempts.
		for (int i=0; i < 10; i++) {
			success = entry.delete();
			if (success) {  break; }
	  
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) { 
				logger.log(Log.INFO, ie.getLocalizedMessage());
			}
		}
		return success;
	}	
	
	private void processSecurityFiles() throws IOException {
		
		// Each child of the new folder is treated as one store folder; those without
		// client.security are skipped.
		File[] kvConfs = newNoSQLDir.listFiles();
		if (kvConfs == null) {
			return;
		}
		for (File kvConf : kvConfs) {
			File securityFile = Files.file(kvConf, NOSQL_CLIENT_SECURITY_FILE);
			File kvDataDir = Files.file(noSqlFolder, kvConf.getName());
			if (!securityFile.exists() || !securityFile.isFile()) {
				continue;
			}
						
			KVStoreClientSecurityFile kcsf = new KVStoreClientSecurityFile(securityFile);
			for (int i = 0; i < NOSQL_SECURITY_PROPERTIES_TO_ADJUST.length; i++) {
				String propName = NOSQL_SECURITY_PROPERTIES_TO_ADJUST[i];
				String prop = kcsf.getProperty(propName);
				if (prop != null) {
					// Only properties already present are rewritten: {0} is the separator, {1} the
					// new folder's path and {2} the store name. For example /conf/nosql4 and store
					// "mystore" give "/conf/nosql4/mystore/wallet" on Unix.
					String value = MessageFormat.format(NOSQL_SECURITY_PROPERTIES_FORMAT[i],
							File.separator, 
							kvConf.getParentFile().getPath(), 
							kvConf.getName());	
					kcsf.put(propName, value);
				}	
			}
			// The whole file is rewritten in place with the adjusted properties.
			PrintWriter out = new PrintWriter(securityFile);
			try {
				kcsf.store(out, null);
			} finally {
				Closeables.close(out);
			}

		}
	}
	
	public File getConfDir() {
		File confDir = Files.file(confFolder, NOSQL_CONF_FOLDER);
		// Starting at Integer.MIN_VALUE lets any parsed number win.
		int confDirNumber = Integer.MIN_VALUE;
		if (!confFolder.isDirectory()) return confDir; // a configuration folder not made yet holds no store
		for (File child : confFolder.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().startsWith(NOSQL_CONF_FOLDER);
			}
		})) {
			// "nosql" itself leaves an empty suffix and is skipped, "nosql12" gives 12, and
			// non-numeric suffixes are skipped below; files pass the filter as well as folders.
			String numberStr = child.getName().substring(NOSQL_CONF_FOLDER.length());
			if (numberStr == null || numberStr.length() <= 0) {
				continue;
			}
			try {
				int number = Integer.valueOf(numberStr);
				if (number > confDirNumber) {
					confDirNumber = number;
					confDir = child;
				}
			} catch (NumberFormatException nfe) {
				continue;
			}
		}
		return confDir;
	}

	private void deleteOldConfDirs() {
		// The unnumbered folder starts as the best candidate, so it counts as older than any
		// numbered one.
		File confDir = Files.file(confFolder, NOSQL_CONF_FOLDER);
		
		int confDirNumber = Integer.MIN_VALUE;
		List<File> oldConfDirs = new ArrayList<File>();
		for (File child : confFolder.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().startsWith(NOSQL_CONF_FOLDER);
			}
		})) {
			String numberStr = child.getName().substring(NOSQL_CONF_FOLDER.length());
			if (numberStr == null || numberStr.length() <= 0) {
				continue;
			}
			try {
				int number = Integer.valueOf(numberStr);
				// When a higher number appears, the previous best becomes old, and lower ones are
				// old at once. For nosql, nosql2 and nosql5, in any order, only nosql5 is kept.
				if (number > confDirNumber) {
					if (confDir.isDirectory()) {
						oldConfDirs.add(confDir);
					}
					confDirNumber = number;
					confDir = child;
				} else {
					if (child.isDirectory()) {
						oldConfDirs.add(child);
					}
				}
			} catch (NumberFormatException nfe) {
				continue;
			}
		}
		
		for (File oldDir : oldConfDirs) {
			delete(oldDir);
		}
		
		// A root entry without any files clears the current configuration.
		if (!confUpdated && rootReferenced) {
			for (File child: confDir.listFiles()) {
				delete(child);
			}
		}
	}

	public File getNextConfDir() {
		File confDir = Files.file(confFolder, NOSQL_CONF_FOLDER);
		int confDirNumber = Integer.MIN_VALUE;
		// With no numbered folder the count stays at Integer.MIN_VALUE, so the first folder chosen
		// is nosql-2147483647.
		if (confFolder.isDirectory())
		for (File child : confFolder.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().startsWith(NOSQL_CONF_FOLDER);
			}
		})) {
			String numberStr = child.getName().substring(NOSQL_CONF_FOLDER.length());
			if (numberStr == null || numberStr.length() <= 0) {
				continue;
			}
			try {
				int number = Integer.valueOf(numberStr);
				if (number > confDirNumber) {
					confDirNumber = number;
				}
			} catch (NumberFormatException nfe) {
				continue;
			}
		}
		boolean directoryExists;
		// Steps past any existing name; with nosql5 highest, nosql6 is chosen.
		do {
			confDirNumber++;
			confDir = Files.file(confFolder, NOSQL_CONF_FOLDER + confDirNumber);
			directoryExists = confDir.exists();
		} while (directoryExists);
		return confDir;
	}
	
	/**
	 * Recursion extends the entry name per folder level, so empty folders produce no entry and a
	 * null or non-folder file adds nothing.
	 */
	private void compressedFile(String parent, File file, ZipBuilder zip) throws IOException {
		if (file == null) {
			return ;
		}
		File[] files = file.listFiles();
		if (files != null) {
			for(int i=0; i < files.length; i++) {
				if(files[i].isDirectory()) {
					StringBuilder name = new StringBuilder();												
					name.append(parent);
					name.append("/");
					name.append(files[i].getName());
	                compressedFile(name.toString(), files[i], zip);
	            } else {
					StringBuilder name = new StringBuilder();												
					name.append(parent);
					name.append("/");
					name.append(files[i].getName());
	            	InputStream fileIs = Files.inputStream(files[i]);
	            	try {
	            		zip.addEntry(name.toString(), fileIs);
	            	} finally {
	            		Closeables.close(fileIs);
	            	}
	            }
	        }
		}
	}	
	/**
	 * Per-cycle state: updated means any entry arrived, rootReferenced means a bare "nosql/"
	 * arrived, and confUpdated means any other entry arrived.
	 */
	private boolean updated;
	private boolean rootReferenced = false;
	private boolean confUpdated = false;
	/**
	 * Target folder of the current cycle, set by startUpdate and used until finishUpdate.
	 */
	private File newNoSQLDir;
	private final File confFolder;
	private final File noSqlFolder;
	private final Logger logger;
	
	private static final String NOSQL_CONF_FOLDER = "nosql";
	private static final String NOSQL_CONF_FOLDER_SLASH = "nosql/";
	private static final String NOSQL_NEW_SUFFIX = "_new";
	private static final String NOSQL_OLD_SUFFIX = "_old";
	private static final String NOSQL_CLIENT_SECURITY_FILE = "client.security";
	private static final String[] NOSQL_SECURITY_PROPERTIES_TO_ADJUST = {
		"oracle.kv.auth.wallet.dir", 
		"oracle.kv.ssl.trustStore"
	};
	private static final String[] NOSQL_SECURITY_PROPERTIES_FORMAT = {
		"{1}{0}{2}{0}wallet",
		"{1}{0}{2}{0}client.trust"
	};
}
