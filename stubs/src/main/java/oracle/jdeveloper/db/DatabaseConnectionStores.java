/* Stand-in for the IDE platform's DatabaseConnectionStores: the labels and icons of the connection
   stores. This host has the program's own store only, so each store shows under its id. */
package oracle.jdeveloper.db;

import javax.swing.Icon;

public class DatabaseConnectionStores {
  private static final DatabaseConnectionStores INSTANCE = new DatabaseConnectionStores();

  public static DatabaseConnectionStores getInstance() {
    return INSTANCE;
  }

  public String getShortLabel(String storeId) {
    return storeId;
  }

  public String getToolTipText(String storeId) {
    return storeId;
  }

  public Icon getIcon(String storeId) {
    return null;
  }
}
