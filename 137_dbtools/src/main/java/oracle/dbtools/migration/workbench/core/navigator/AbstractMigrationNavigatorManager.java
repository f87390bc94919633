/*
 * Base navigator manager for the migration views. Each instance registers itself with
 * MigrationAddin as a repository state listener when it is constructed. When the repository closes
 * it closes and then reopens its navigator window, and when a repository opens it shows the
 * window. Static helpers return the object factory registries for the MIG_REG_KEY key and the
 * converted-connection key.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationRepositoryStateListener;
import oracle.dbtools.raptor.navigator.ObjectFactoryRegistry;
import oracle.dbtools.raptor.navigator.core.NavigatorManager;

/**
 * Navigator Manager class that is aware and has knowledge of migration repository.
 */
public abstract class AbstractMigrationNavigatorManager extends NavigatorManager implements MigrationRepositoryStateListener{

	public static final String MIG_REG_KEY = "sqldev.migration";

	
	public static ObjectFactoryRegistry getRegistry() {
		return ObjectFactoryRegistry.getRegistry(MIG_REG_KEY);
	}
	public static ObjectFactoryRegistry getConvertedConnectionRegistry()
  {
		return ObjectFactoryRegistry.getRegistry("sqldev.migration.converted");
	}
	
	public AbstractMigrationNavigatorManager() {
		super();
		MigrationAddin.addMigrationRepositoryStateListener(this);
	}

	@Override
	public void repositoryClosed() {
		getNavigatorWindow().close();
		getNavigatorWindow().show();
	}

	@Override
	public void repositoryOpened(String reponame) {
		forceShow();
	}
	private void forceShow() {
		try {
			getNavigatorWindow().show();
		} catch (Exception e) {
			// A failure to show the window is logged at WARNING, with the top stack frame as the
			// message, and is not rethrown to the caller of repositoryOpened.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}
	
}
