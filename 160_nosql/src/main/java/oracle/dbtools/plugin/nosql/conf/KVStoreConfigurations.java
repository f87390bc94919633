/*
 * Lists the stores in the live configuration folder chosen by the updater. Each subfolder holding
 * nosql.properties becomes one configuration named after that subfolder, and a missing folder
 * gives an empty list.
 */
package oracle.dbtools.plugin.nosql.conf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Retrieves KV Store configurations
 */
@Provides
public class KVStoreConfigurations {

	@Inject
	KVStoreConfigurations(KVStoreConfigurationUpdaterProvider confUpdater) {
		this.confUpdater = confUpdater;
	}
	
	public Iterable<KVStoreConfigurationImpl> stores() {
		File conf = confUpdater.getConfDir();
		List<KVStoreConfigurationImpl> stores = new ArrayList<KVStoreConfigurationImpl>();
		
		// The list is rebuilt from disk on every call, and plain files and subfolders without
		// nosql.properties are skipped.
		if (conf.exists()) {
			for (File child: conf.listFiles()) {
				if (child.isDirectory()) {
					File confFile = Files.file(child, NOSQL_CONF_FILE);
					if (confFile.exists()) {
						KVStoreConfigurationImpl storeConf = new KVStoreConfigurationImpl(confFile);
						stores.add(storeConf);
					}
				}
			}
		}
		
		return stores;
	}
	
	private final KVStoreConfigurationUpdaterProvider confUpdater;
	private static final String NOSQL_CONF_FILE = "nosql.properties";
}
