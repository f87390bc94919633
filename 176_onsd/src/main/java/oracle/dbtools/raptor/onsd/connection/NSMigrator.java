/*
 * Offers one migration category, 0, always reported as migratable and selected; migrate ignores
 * both files, calls Storage.getInstance().migrateConnections() and returns no errors.
 */
package oracle.dbtools.raptor.onsd.connection;

import java.io.File;

import oracle.ide.migration.Migrator;

/**
 * Migrates the stored NoSQL connections.
 */
public class NSMigrator implements Migrator
{
	public int[] getMigrationCategories() {
		int[] array = {0};
		return array;
	}

	public String getDescription(int i) {
		return "";
	}

	public boolean canMigrate(int i, File file) {
		return true;
	}

	/**
	 * Selection changes are ignored, so isSelected still reports category 0 as selected.
	 */
	public void setSelected(int i, boolean b) {

	}

	public boolean isSelected(int i) {
		if (0 == i) {
			return true;
		}
		return false;
	}

	public String[] migrate(File file, File file1) {
		String [] errors = new String [0];
		Storage.getInstance().migrateConnections();
		return errors;
	}
}
