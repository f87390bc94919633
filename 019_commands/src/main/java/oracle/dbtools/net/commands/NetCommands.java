/*
 * Registers the five command classes with CommandRegistry as listeners for all statements, one
 * call per class in the order listed.
 */
package oracle.dbtools.net.commands;

import oracle.dbtools.net.commands.objectstorage.ObjectStorageCommand;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;

/**
 * Holds no state; calling registerCommands again passes each class to the registry a second time.
 */
public class NetCommands {

   /**
    *  Register (tell SQLcl) about all the commands we provide.
    */
   public static void registerCommands() {
      CommandRegistry.addForAllStmtsListener(OCICommand.class);
      CommandRegistry.addForAllStmtsListener(ObjectStorageCommand.class);
      CommandRegistry.addForAllStmtsListener(CloudStorageCommand.class);
      CommandRegistry.addForAllStmtsListener(CSCommand.class);
      CommandRegistry.addForAllStmtsListener(DbcCredCommand.class);
   }

}
