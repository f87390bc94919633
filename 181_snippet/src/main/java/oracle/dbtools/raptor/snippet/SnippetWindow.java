/*
 * Holds the one dockable window that hosts the SnippetPanel, created lazily by getInstance. getGUI
 * creates the panel on the first call without initializing it. On later calls made while the
 * window is visible, getGUI runs the panel's init, installs the controller's toolbar actions and
 * refreshes the categories. The context menu is built on first request, with SnippetController as
 * its listener.
 */
package oracle.dbtools.raptor.snippet;

import java.awt.Component;

import javax.swing.Icon;

import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.Layout;

public class SnippetWindow extends RDockableWindow {
    static final String VIEW_ID = "SNIPPET_VIEW_ID";
    private static SnippetWindow INSTANCE;
 
    private SnippetPanel _ui;
    private ContextMenu _contextMenu;

    static synchronized SnippetWindow getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new SnippetWindow();
		}
		return INSTANCE;
	}

    private SnippetWindow() {
        super(getViewId());
    }

    public ContextMenu getContextMenu() {
        if(_contextMenu == null) {
            _contextMenu = new ContextMenu();
            _contextMenu.addContextMenuListener(SnippetController.getInstance());
        }
        return _contextMenu;
    }

    public static String getViewId() {
        // Yields "SNIPPET_VIEW_TYPE.SNIPPET_VIEW_ID".
        return "SNIPPET_VIEW_TYPE" + "." + VIEW_ID;
    }

    public String getTabName() {
        return Resources.getString("SNIPPET_TITLE");
    }
    
    public String getTitleName() {
        return getTabName();
    }
    
    public Icon getTabIcon() {
        return Resources.getIcon("SNIPPET_ICON");
    }
  
    public Component getGUI() {
        if(_ui == null) {
             _ui = new SnippetPanel(this);
        }  else if (_ui != null && isVisible()) {  // incase GUI was created when the window was not active
            _ui.init();
            SnippetController.getInstance().installToolbar(getToolbar());
            _ui.fillCategories();
        }
        return _ui;
    }
    
    public int getDefaultVisibility(Layout rl) {
        return 0;
    }

    public void setFileChanged(boolean b) {
        
    }

    /**
     * Needs getGUI to have created the panel and the panel's init to have built the toolbar first.
     */
    public Toolbar getToolbar() {
        return _ui.getToolbar();
    }
   
    public HelpInfo getHelpInfo() {
        return new HelpInfo("f1_dbsnippets_html");
    }
}
