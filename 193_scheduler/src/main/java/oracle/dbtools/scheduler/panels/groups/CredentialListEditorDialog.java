/*
 * Modal dialog that lists the database's scheduler credentials and turns the user's choice into a
 * prefix for a destination member. The constructor generates the GROUP_CREDENTIALS_LIST query for
 * the given connection, promotes it with QueryUtils.promoteToDba, and backs the list with an
 * SQLComboxModel built from the connection's name. A double-click closes the dialog. After it
 * closes, the caller reads getCredential, which returns either an empty string or the chosen
 * credential name followed by '@'.
 */
package oracle.dbtools.scheduler.panels.groups;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.models.SQLComboxModel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.ide.help.HelpSystem;

public class CredentialListEditorDialog extends JEWTDialog {

	private transient JPanel panel = new JPanel();
	private transient JScrollPane listScrollPane = new JScrollPane();
	private transient JList credentialList = new JList();
	private transient GridBagLayout gridBagLayout2 = new GridBagLayout();
	private transient JLabel messageLabel = new JLabel();

	private transient ListModel listModel;

	/**
	 * A single click only selects an entry, while a double-click closes the dialog, so the user
	 * can pick and confirm in one gesture.
	 */
	private class CredentialListMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() >= 2)
				dismissDialog(false);
		}
	};

	private transient CredentialListMouseListener credentialListMouseListener = new CredentialListMouseListener();

	public CredentialListEditorDialog(Frame frame, String helpTopic, Image img, Connection con) {
		super(frame, SchedulerArb.get("GROUP_CREDENTIAL_LIST_DIALOG_PROMPT"));

		DBMSSchedulerCodeGenerator dbmssCodeGen = DBMSSchedulerCodeGenerator.getInstance();

		panel.setLayout(gridBagLayout2);
		messageLabel.setText(SchedulerArb.get("GROUP_CREDENTIAL_LIST_DIALOG_MESSAGE"));

		listScrollPane.getViewport().add(credentialList, null);
		panel.add(listScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 142, 148));
		panel.add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));

		// If building the query or the model fails, the error is logged at WARNING and an empty
		// DefaultListModel is used instead, so the dialog still opens but has nothing to choose.
		try {
			String sql = dbmssCodeGen.generate(con, "GROUP_CREDENTIALS_LIST", null);
			sql = QueryUtils.promoteToDba(sql, con);
			listModel = new SQLComboxModel(Connections.getInstance().getConnectionName(con), sql);
		} catch (Exception ex) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getMessage(), ex);
			listModel = new DefaultListModel();
		}

		credentialList.setModel(listModel);
		credentialList.addMouseListener(credentialListMouseListener);

		this.setContent(panel);
		setIconImage(img);
		setModal(true);
		setResizable(true);
		setPreferredSize(new Dimension(480, 320));
		setButtonMask(7);
		HelpSystem hs = HelpSystem.getHelpSystem();
		hs.registerTopic(panel, helpTopic);
	}

	/**
	 * No selection, or the entry "default" in any case, gives "", which means no credential
	 * qualifier. Any other entry, e.g. MY_CRED, gives "MY_CRED@", the address-qualifier form that
	 * AddressedIdentifier splits on '@'.
	 */
	public String getCredential() {
		String result = "";

		Object o = credentialList.getSelectedValue();
		if (o != null) {
			String cred = o.toString();
			if (cred.equalsIgnoreCase("default"))
				result = "";
			else
				result = cred + "@";
		} else {
			result = "";
		}
		return result;
	}
}
