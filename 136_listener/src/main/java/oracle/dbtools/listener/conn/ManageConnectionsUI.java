/*
 * Builds and shows the manage connections dialog. Each call creates a new instance holding one tab
 * with the developer connections panel, registers a help topic on the content, widens the minimum
 * size and runs the dialog through WizardLauncher. Because every call builds a new panel, the
 * connection list is reloaded each time the dialog opens.
 */
package oracle.dbtools.listener.conn;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;

@SuppressWarnings({"unused", "serial"})
public class ManageConnectionsUI {
    public static void showManageConnectionsUI()
    {
    	ManageConnectionsUI manageUI = new ManageConnectionsUI();
        JPanel content = manageUI.getContent();
        HelpSystem.getHelpSystem().registerTopic(content, "f1_ordsmanageconnection_html");
        
        // getDefaultComponent is read after getContent because mDefComponent is set only inside
        // createContent; reversing these two calls would pass null.
        JEWTDialog jEWTDialog = OnePageWizardDialogFactory.createJEWTDialog(content, manageUI.getDefaultComponent(), ListenerArb.getString("TITLE_MANAGE_CONNECTION"), 5);
        
        // The minimum keeps the preferred height and adds 100 to the width, so a preferred size of
        // 400x300 gives a minimum of 500x300 before pack.
        int newHeight = (int)(jEWTDialog.getPreferredSize().getHeight() );
        int newWidth = (int)(jEWTDialog.getPreferredSize().getWidth() + 100 );
		jEWTDialog.setMinimumSize(new Dimension(newWidth, newHeight));
		jEWTDialog.pack();
		WizardLauncher.runDialog(jEWTDialog);
    }
    
    private JPanel mContent;
	private Component mDefComponent;
    
	private ManageConnectionsUI()
	{
	}

	
	private JPanel getContent()
	{
		// Built once per instance; since each dialog uses a new instance, this builds the content
		// exactly once per dialog.
		if (mContent == null)
			mContent = LayoutControl.GBC.createDialogMainPanel(createContent());
		
		return mContent;
	}

	private Component createContent() 
	{
		// createDeveloperPanel has already loaded the connections, so the tab shows the current
		// list.
		ManageConnectionsPanel mp_pnl = ManageConnectionsPanel.createDeveloperPanel();
		mDefComponent = mp_pnl.getDefaultComponent();
		
        JTabbedPane pnl_Tabs = new JTabbedPane();
        pnl_Tabs.addTab(mp_pnl.getTabLabel(), mp_pnl.getPanel());
        
        return pnl_Tabs;
	}

	private Component getDefaultComponent() {
		return mDefComponent;
	}

}
