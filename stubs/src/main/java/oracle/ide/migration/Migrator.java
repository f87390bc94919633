/* Stand-in for the IDE platform's Migrator: copies an extension's settings of an earlier
   installation (its product directory) into the new one, by category. */
package oracle.ide.migration;

import java.io.File;

public interface Migrator {
  boolean canMigrate(int categoryId, File oldProductPath);

  String getDescription(int categoryId);

  int[] getMigrationCategories();

  boolean isSelected(int categoryId);

  void setSelected(int categoryId, boolean selected);

  String[] migrate(File oldProductPath, File newProductPath);
}
