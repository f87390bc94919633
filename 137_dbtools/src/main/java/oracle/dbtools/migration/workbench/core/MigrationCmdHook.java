/*
 * Registers migration command-line commands declared by extensions in the sqldev-migration-cmd
 * element. Creating the singleton attaches one listener to that element's extension hook. The
 * listener reads each "cmd" entry's name and clazz attributes and registers them with
 * MigrationCmdRegistry, passing the class as a MetaClass. listenerAttached handles the combined
 * structure of extensions already processed, and elementVisited handles each extension processed
 * later.
 */
package oracle.dbtools.migration.workbench.core;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;

import oracle.dbtools.migration.command_line.MigrationCmdRegistry;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyClassAdapter;
import oracle.javatools.data.HashStructure;

/**
 * Dynamically register migration Cmd classes from dynamically loaded extensions.
 *
 */
public class MigrationCmdHook {
    /**
     * Named after MigrationHook, so these records go to that class's logger.
     */
    private final static Logger LOGGER = Logger.getLogger(MigrationHook.class.getName());
    private final static String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-migration-cmd";
    public static final String DESCRIPTOR_ID = "cmd";
    public static final String CMD_NAME = "name";
    public static final String CMD_CLASS = "clazz";
    
    public static final ElementName ELEMENT_NAME = new ElementName(NS, "sqldev-migration-cmd");
 
    private static MigrationCmdHook INSTANCE;    
    
    /**
     * Synchronized so that concurrent first calls create one instance and attach one listener.
     */
    public static synchronized MigrationCmdHook getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MigrationCmdHook();
        }
        return INSTANCE;
    }
    
   public MigrationCmdHook() {
       this.initListener();
    }
   
   /**
    * The null check stops this instance from attaching a second listener to the hook.
    */
   private synchronized void initListener() {
	   if (s_listener == null) {
           HashStructureHook hook =
               (HashStructureHook) ExtensionRegistry.getExtensionRegistry().getHook(ELEMENT_NAME);
           s_listener = new Listener();
           hook.addHashStructureHookListener(s_listener);
       }	
   }
   
   private HashStructureHookListener s_listener;
   
   private final class Listener implements HashStructureHookListener {
	   
       public void elementVisited(HashStructureHookEvent hashStructureHookEvent) {
           processCommands(hashStructureHookEvent.getNewElementHashStructure());
       }
       
       private void processCommands(HashStructure struct) {
           HashStructure extHS = struct; //migration ext struct
           // Gets every "cmd" child entry of the extension's structure, and the log line reports
           // how many were found.
           List dssList = extHS.getAsList(DESCRIPTOR_ID);//   "cmd"
           LOGGER.info(MessageFormat.format(Messages.getString("MigrationHook.0"),dssList.size()));
           for (Iterator it = dssList.iterator(); it.hasNext(); ) {
        	   HashStructure sturct = (HashStructure)it.next();
               String name = sturct.getString(CMD_NAME);   
               String clazz = sturct.getString(CMD_CLASS);   
                       
               // The class named in the clazz attribute is passed as a MetaClass obtained through
               // LazyClassAdapter, so the command's name and class are registered together.
               MigrationCmdRegistry.registerCmdHook(name, clazz, LazyClassAdapter.getInstance(sturct).getMetaClass(CMD_CLASS));
               LOGGER.info(MessageFormat.format(Messages.getString("Registered Command Line: {0}"),name));
            }
       }
       
        @Override
        public void listenerAttached(HashStructureHookEvent inEvent) {
            // Handles the entries of extensions processed before the listener was attached.
            processCommands(inEvent.getCombinedHashStructure());
        }
    }    
}
