/*
 * Swing panel that lists the saved connections of one session type, with add, edit and remove
 * buttons beside the list. Subclasses supply the tab label and the connection type, and
 * createDeveloperPanel builds the REST variant and fills it. The panel handles its own button
 * events, dispatches them by action command, and keeps the list model in step with the session
 * manager. Edit and remove are enabled only while a row is selected.
 */
package oracle.dbtools.listener.conn;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.http.SessionManager;
import oracle.dbtools.http.SessionType;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.rest.RestConnectionType;
import oracle.dbtools.raptor.cloud.connection.ui.ConnectionEditor;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.ide.controls.SortedListModel;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

@SuppressWarnings({"unused", "serial"})
public abstract class ManageConnectionsPanel 
	implements ActionListener
{

	private static final String ADD_CMD = "Add";
	private static final String EDIT_CMD = "Edit";
	private static final String REMOVE_CMD = "Remove";
	
	protected abstract String getTabLabel();
	protected abstract SessionType getConnectionType();
	
	// Set on first use by getConnectionManager. Because loadConnections calls that inside
	// createDeveloperPanel, the remove branch can read this field directly.
	private SessionManager mConnMgr;


    static ManageConnectionsPanel createDeveloperPanel()
    {
        // Anonymous subclass that binds the developer tab label and the REST connection type.
        ManageConnectionsPanel mp_pnl = new ManageConnectionsPanel() {

            @Override
            protected String getTabLabel() {
                return ListenerArb.getString("TAB_MANAGE_DEV"); //$NON-NLS-1$
            }

            @Override
            protected SessionType getConnectionType() {
                return RestConnectionType.getInstance();
            }
            
        };
        // Loading happens before the panel is built, so the list is already filled when getPanel
        // is first called.
        mp_pnl.loadConnections();
        return mp_pnl;
	}

	
	
	private Component mPanel;

    public final Component getPanel()
    {
        // The tab panel is built once; later calls return the same wrapped component.
        if (mPanel == null)
        	mPanel = LayoutControl.GBC.createTabPanel(createPanel());
            
        return mPanel;
    }
	
    
    private DefaultListModel<String> mConns = new SortedListModel();
    private JList<String> mListConns = new JList(mConns);

    private JButton mBtnAdd = new JButton();
    private JButton mBtnEdit = new JButton();
    private JButton mBtnRemove = new JButton();
    
	protected Component createPanel() {

		JPanel mainPanel = new JPanel(new GridBagLayout());
		
		JLabel label = new JLabel();
		
		ResourceUtils.resLabel(label, mListConns, ListenerArb.getString("LABEL_MANAGE_CONNECTIONS"));
		
		
		
		JScrollPane sp = new JScrollPane(mListConns);
		
		// Shows five rows. Single selection keeps edit and remove acting on exactly one
		// connection.
		mListConns.setVisibleRowCount(5);
		mListConns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Every selection change, including the one caused by a removal, refreshes which buttons
		// are enabled.
		mListConns.addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				checkButtonState();
			}
		});
		
		mainPanel.add(label, GBC.gbc(0, 0, 1, 1, Inset.FIRST_LINE_START_COMP));
		// The list sits in column 0 and spans rows 1 to 4, so it stands beside the three buttons
		// placed in column 1, rows 1 to 3.
		mainPanel.add(sp, GBC.gbc(0, 1, 1, 4, Inset.LINE_START_COMP, GBC.Fill.XY, GBC.Spring.XY));
		
		mBtnAdd.setIcon(OracleIcons.getIcon("add.png"));
		mBtnAdd.setActionCommand(ADD_CMD);
		mBtnAdd.addActionListener(this);
		mBtnAdd.setMnemonic(StringUtils.getMnemonicKeyCode(ListenerArb.getString("BUTTON_ADD_CONNECTION_LABEL")));
		mBtnAdd.setToolTipText(ListenerArb.getString("BUTTON_ADD_CONNECTION_TOOLTIP"));
		mainPanel.add(mBtnAdd, GBC.gbc(1, 1, 1, 1, Inset.LINE_CONTROL2BUTTON_COMP));

		mBtnEdit.setIcon(OracleIcons.getIcon("edit.png"));
		mBtnEdit.setActionCommand(EDIT_CMD);
		mBtnEdit.addActionListener(this);
		mBtnEdit.setMnemonic(StringUtils.getMnemonicKeyCode(ListenerArb.getString("BUTTON_EDIT_CONNECTION_LABEL")));
		mBtnEdit.setToolTipText(ListenerArb.getString("BUTTON_EDIT_CONNECTION_TOOLTIP"));
		mainPanel.add(mBtnEdit, GBC.gbc(1, 2, 1, 1, Inset.LINE_CONTROL2BUTTON_COMP));

		mBtnRemove.setIcon(OracleIcons.getIcon("delete.png"));
		mBtnRemove.setActionCommand(REMOVE_CMD);
		mBtnRemove.addActionListener(this);
		mBtnRemove.setMnemonic(StringUtils.getMnemonicKeyCode(ListenerArb.getString("BUTTON_REMOVE_CONNECTION_LABEL")));
		mBtnRemove.setToolTipText(ListenerArb.getString("BUTTON_REMOVE_CONNECTION_TOOLTIP"));
		mainPanel.add(mBtnRemove, GBC.gbc(1, 3, 1, 1, Inset.LINE_CONTROL2BUTTON_COMP));

		
		
		return mainPanel;
	}
	
	// The type is asked for only once; after that the cached manager is returned for the life of
	// the panel.
	protected final SessionManager getConnectionManager()
	{
		if (mConnMgr == null)
			mConnMgr = CConnections.getInstance(getConnectionType());
		
		return mConnMgr;
	}

	
	private final void loadConnections()
	{
		// Runs before any row can be selected, so edit and remove start disabled.
		checkButtonState();
		
		// Each name the manager reports is added to the model; an empty array leaves the list
		// empty.
		String[] conns = getConnectionManager().listConnections();
		for (String conn : conns)
		{
			mConns.addElement(conn);
		}
	}
	
	private void checkButtonState()
	{
		boolean consSelected = !mListConns.isSelectionEmpty();
		mBtnEdit.setEnabled(consSelected);
		mBtnRemove.setEnabled(consSelected);
	}
	
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The commands compared here are the constants set on the three buttons in createPanel.
		String cmd = e.getActionCommand();
		
		if (ADD_CMD.equals(cmd))
		{
			// A null result means nothing was created and the list is left unchanged. Otherwise
			// the new name is added, then selected and scrolled into view.
			String newConn = ConnectionEditor.getInstance(mBtnAdd).createConnection(getConnectionType());
			if (newConn != null)
			{
				mConns.addElement(newConn);
				mListConns.setSelectedValue(newConn, true);
			}
		}
		else if (EDIT_CMD.equals(cmd))
		{
			String conn = mListConns.getSelectedValue();
			if (conn != null)
			{
				String newConn = ConnectionEditor.getInstance(mBtnEdit).editConnection(conn, getConnectionType());
				// The entry is swapped only when ModelUtil.areDifferent reports the names differ.
				// For example, editing "a" into "b" removes "a" and adds and selects "b", while an
				// unchanged name leaves the list as it is.
				if (newConn != null && ModelUtil.areDifferent(conn, newConn))
				{
					mConns.removeElement(conn);
					mConns.addElement(newConn);
					mListConns.setSelectedValue(newConn, true);
				}
			}
		}
		else if (REMOVE_CMD.equals(cmd))
		{
			String conn = mListConns.getSelectedValue();
			if (conn != null)
			{
				Object[] args = new Object[1];
				args[0] = conn;
				
				// The manager and the list are changed only after the user confirms. The message
				// is formatted with the connection name as its only argument.
				if (MessageDialog.confirm(null, 
								DatabaseNavigatorResources.format("MGR_CONFIRM_DEL", args),
				     DatabaseNavigatorResources.getString("MGR_CONFIRM_TITLE"), null, true)
				) 
				{
					mConnMgr.removeConnection(conn);
					mConns.removeElement(conn);
				}
			}
		}
	}

	// Used by ManageConnectionsUI as the component passed to the dialog factory alongside the
	// content.
	public Component getDefaultComponent() {
		return mListConns;
	}
	
}
