/*
 * Keeps two static maps from command names to MigrationCmd types: direct classes registered with
 * registerMigrationCmd, and hook descriptors holding a MetaClass registered with registerCmdHook.
 * getMigrationCmd first touches the hook for a name through getCommand, then builds the command
 * reflectively from the direct map through its (MigrationDetails, CMDOut, boolean) constructor.
 */
package oracle.dbtools.migration.command_line;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.util.MetaClass;

final public class MigrationCmdRegistry {
    static private Logger LOGGER = Logger.getLogger(MigrationCmdRegistry.class.toString());
    final private static HashMap<String, Class <? extends MigrationCmd>>     _cmdRegistry     = new HashMap<String, Class <? extends MigrationCmd>>();
    final private static HashMap<String, CommandDescriptor>     _cmdMetaRegistry = new HashMap<String, CommandDescriptor>();

    /**
     * Retrieves the object that implements the functionality represented by the
     * <code>func</code> in its context.
     */
    final public synchronized static MigrationCmd getMigrationCmd(String func, MigrationDetails details, CMDOut out, boolean isSilent)
    throws Exception {
        MigrationCmd cmd = null;
        // The returned value is ignored; the call only has the side effect of instantiating the
        // hook's MetaClass, if any.
        getCommand(func);
        Object newCmdInstance = null;
        if(_cmdRegistry.get(func) != null) {
            final Class[] defaultContructorSignature = {MigrationDetails.class, CMDOut.class, boolean.class};
            cmd = (MigrationCmd) _cmdRegistry.get(func).getConstructor(defaultContructorSignature).newInstance(details, out, isSilent);
        }
        return cmd;
    }
    
    /**
     * Always returns null; the instance created from the descriptor's MetaClass is discarded, and
     * instantiation or class-loading failures are logged rather than thrown.
     */
    public static MigrationCmd getCommand(String cmdName) {
        MigrationCmd cmd = null;
         try {
            if(_cmdMetaRegistry != null) {
                if (_cmdMetaRegistry.get(cmdName) != null) {
                   if(_cmdMetaRegistry.get(cmdName).getMetaClazz() != null) {
                        _cmdMetaRegistry.get(cmdName).getMetaClazz().newInstance();
                    }
                }
            }
        } catch (InstantiationException e) {
            LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
        } catch (IllegalAccessException e) {
            LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
        } catch (ClassNotFoundException e) {
            LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
        return cmd;
    }
    

    /**
     * Registers the object that implements the functionality represented by the
     * <code>func</code> in its context.
     */
    final public synchronized static void  registerMigrationCmd(String func, Class <? extends MigrationCmd > cmdClass) {
        if (func == null) {
            return;
        }
        if (func.trim().length() > 0) {
            if (_cmdRegistry.get(func) == null) {
                _cmdRegistry.put(func, cmdClass);   // for commandline
            }
        }
    }

    /**
     *  registerCmdHook(name, mc)
     *  name - name of command
     *  mc - MetaClass to retrieve command class
     */
    final public static synchronized void registerCmdHook(String name, String desc, MetaClass<? extends MigrationCmd> mc) {
        if (!_cmdMetaRegistry.containsKey(name)) {
            CommandDescriptor md = new CommandDescriptor(name, desc, mc);
            _cmdMetaRegistry.put(name, md);
         }
        
    }

}
