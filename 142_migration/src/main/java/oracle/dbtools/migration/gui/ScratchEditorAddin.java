/*
 * Editor addin that ties the scratch editor into the IDE. getEditorClass supplies DoubleWorksheet.
 * initialize registers the addin for ScratchNode and attaches ScratchController to the scratch
 * command and BabelfishDbaNavController to the SQL translator install command. It also adds a
 * listener that places a scratch menu item in the migration menu once the main window opens.
 * Exceptions raised during initialize are written to the message log rather than passed on.
 */
package oracle.dbtools.migration.gui;

import javax.swing.JMenuItem;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.gui.babelfish.BabelfishDbaNavController;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.ide.Ide;
import oracle.ide.IdeEvent;
import oracle.ide.IdeListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.log.LogManager;
import oracle.ide.util.MenuSpec;

/**
 * Editor addin registering the scratch editor and its commands.
 */
public class ScratchEditorAddin extends EditorAddin {

    /**
     * Looks up the command id by name, or creates it; the id is fixed when the class loads and is
     * shared with ScratchController.
     */
    public final static int SCRATCH_ID = Ide.findOrCreateCmdID("migration.scratcheditor");      
    /**
     * The label has its mnemonic stripped; the mnemonic is set again on the menu item in
     * addToMigrationMenu.
     */
    public final static IdeAction m_action = IdeAction.get(
        SCRATCH_ID, null, StringUtils.stripMnemonic(SEMessages.getString("ScratchNode.2")), null, null, SEMessages.getIcon("SCRATCH_COMMAND_ICON"), null, true);
    
    private Class m_editor = DoubleWorksheet.class;
    
    public final static IdeAction m_installsqltranslatorAction =
    		IdeAction.get(BabelfishDbaNavController.INSTALL_SQLTRANSLATOR_ID);


    @Override
    public Class getEditorClass() {
        return m_editor;
    }

    @Override
    public MenuSpec getMenuSpecification() {
        MenuSpec menuSpec = new MenuSpec("hello", null, null);
        return menuSpec;
    }

    @Override
    public void initialize() {
        try {
        // The menu is added from a listener because it can only be built once the main window has
        // opened.
        Ide.addIdeListener(new loadMigrationMenuLaterListener());
        
        Class[] nodeTypes = new Class[1];
        nodeTypes[0] = ScratchNode.class;
        // Binds ScratchNode to this addin's editor class.
        EditorManager.getEditorManager().register(this, nodeTypes);
        
        // Install commands
        m_action.addController(ScratchController.getInstance());

        // Install SQLTranslator commands
        m_installsqltranslatorAction.addController(BabelfishDbaNavController.getInstance());
}
        catch (RuntimeException e) {
            // Runtime exceptions are caught before the general case; both only log their localized
            // message.
            LogManager.getLogManager().getMsgPage().log("runtime error" + e.getLocalizedMessage());
            
        }
        catch (Exception e) {
            LogManager.getLogManager().getMsgPage().log("runtime error:" + e.getLocalizedMessage());
        }
    }
    
    /**
     * Only mainWindowOpened does any work; the other callbacks are left empty.
     */
    private class loadMigrationMenuLaterListener implements IdeListener{

        @Override
        public void addinsLoaded(IdeEvent e) {
            
        }

        @Override
        public void mainWindowClosing(IdeEvent e) {
            
        }

        @Override
        public void mainWindowOpened(IdeEvent e) {
            addToMigrationMenu();
        }
        
        private void addToMigrationMenu() {
            // If the migration menu manager does not exist yet, no menu item is added.
            if (MigrationAddin.getMigrationMenuManager() != null) {
                JMenuItem menuItem = new JMenuItem(m_action);
                menuItem.setMnemonic(StringUtils.getMnemonicKeyCode(SEMessages.getString("ScratchNode.2")));
                MigrationAddin.getMigrationMenuManager().addMenuItem(menuItem, false,100);
                
            }
        }
        
    }

}
