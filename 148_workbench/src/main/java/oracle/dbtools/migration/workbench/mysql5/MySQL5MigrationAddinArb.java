/*
 * Gives static access to the MySQL 5 migration message bundle through one eagerly created
 * instance, and each static method forwards to the matching MessagesBase implementation method.
 */
package oracle.dbtools.migration.workbench.mysql5;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class MySQL5MigrationAddinArb extends MessagesBase{
    public static final String NoRightsOnProcedue="NoRightsOnProcedue";
   private static final String BUNDLE_NAME="oracle.dbtools.migration.workbench.mysql5.MySQL5MigrationAddinArb";
   /**
    * The instance is created during class initialization, so the private constructor runs once.
    */
   private static final MySQL5MigrationAddinArb INSTANCE=new MySQL5MigrationAddinArb();
    private MySQL5MigrationAddinArb(){
       // The bundle name and this class's class loader are handed to MessagesBase, which does the
       // loading.
       super("oracle.dbtools.migration.workbench.mysql5.MySQL5MigrationAddinArb",MySQL5MigrationAddinArb.class.getClassLoader());
    }
   
    public static ResourceBundle getBundle(){ 
      return INSTANCE.getResourceBundle(); 
    }

    public static String getString(String string){ 
        return INSTANCE.getStringImpl(string); 
    }
    /**
     * A shorter alias for getString that gives the same result.
     */
    public static String get(String string){ 
        return MySQL5MigrationAddinArb.getString(string); 
    }

    public static Image getImage(String string){ 
       return INSTANCE.getImageImpl(string); 
    }

    public static String format(String string,Object... aobj){ 
      return INSTANCE.formatImpl(string,aobj); 
    }

    public static Icon getIcon(String string){ 
      return INSTANCE.getIconImpl(string); 
    }

    public static Integer getInteger(String string){ 
      return INSTANCE.getIntegerImpl(string); 
    }
}
