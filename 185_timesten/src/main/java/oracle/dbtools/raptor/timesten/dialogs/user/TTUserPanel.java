/*
 * Builds the user-name and password form for a TimesTen user dialog and fills it from a
 * TTUserObject. The constructor lays rows out in a GridBagLayout, tracking the current row in a
 * running counter. The isEdit flag adds the external-user row, and is220 adds the profile,
 * account-locked and password-expired rows. fillComponents copies a user object's values into the
 * fields and loads the profile list, reporting a SQLException instead of throwing it.
 */
package oracle.dbtools.raptor.timesten.dialogs.user;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import oracle.dbtools.db.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;

public class TTUserPanel extends JPanel
{
	/**
	 * Package-private, so classes in this package can reach these components directly.
	 */
	JPasswordField	userPass2;
	JPasswordField	userPass1;
	JTextField		userName;
	JCheckBox		externalUser;
	JCheckBox		passwordExpired;
	JCheckBox		accountLocked;
	JComboBox<String>		profile;

	/**
	 * Set once from the constructor's isEdit and returned by isEditUserPanel.
	 */
	private boolean			edit							= false;

	private final static long			serialVersionUID								= 1L;

	private static Logger		logger								= Logger.getLogger(TTUserPanel.class.getName());


	public TTUserPanel(boolean isEdit, boolean is220)
	{
		this.edit = isEdit;
		HelpSystem.getHelpSystem().registerTopic(this, "f1_userdialoguser_html");

		// Layout for the user and password components.
		GridBagLayout gridLayout = new GridBagLayout();
		JPanel tabPanel = new JPanel();
		tabPanel.setLayout(gridLayout);

		setLayout(new BorderLayout());

		// The last component of each row uses pos++, so the next row starts below it. With isEdit
		// and is220 both true, the name is row 0, external user row 1, the separator row 2, the
		// passwords rows 3 and 4, profile row 5, account locked row 6 and password expired row 7.
		// Without isEdit, every row after the name moves up by one.
		int pos = 0;    // Row position

		JLabel l = new JLabel();
		l.setText(Messages.getString("UserPanel.1"));
		tabPanel.add(l, new GridBagConstraints(0, pos, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
		        new Insets(10, 10, 0, 0), 0, 0));

		userName = new JTextField();
		userName.getAccessibleContext().setAccessibleName(Messages.getString("UserPanel.1"));
		tabPanel.add(userName, new GridBagConstraints(1, pos++, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
		        new Insets(10, 10, 0, 10), 0, 0));
        
		externalUser = new JCheckBox(oracle.dbtools.raptor.timesten.Messages.getString("TTCreateUser.externalUser"));
		externalUser.getAccessibleContext().setAccessibleName(oracle.dbtools.raptor.timesten.Messages.getString("TTCreateUser.externalUser"));
		// Starts disabled, and nothing in this class enables it.
		externalUser.setEnabled(false);
		// Selecting external user disables the password-expired checkbox, and clearing it enables
		// the checkbox again.
		externalUser.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e)
			{
				passwordExpired.setEnabled(!externalUser.isSelected());
			}});
		if (edit){
			tabPanel.add(externalUser, new GridBagConstraints(0, pos++, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
			        new Insets(10, 10, 0, 0), 0, 0));
		}

		// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the separator spans to the end
		// of its row.
		tabPanel.add(new JSeparator(JSeparator.HORIZONTAL), new GridBagConstraints(0, pos++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
		        GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));


		
		JLabel l2 = new JLabel();
		tabPanel.add(l2, new GridBagConstraints(0, pos, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
		        new Insets(10, 10, 0, 0), 0, 0));
		l2.setText(Messages.getString("UserPanel.2"));

		userPass1 = new JPasswordField();
		userPass1.getAccessibleContext().setAccessibleName(Messages.getString("UserPanel.2"));
		tabPanel.add(userPass1, new GridBagConstraints(1, pos++, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
		        new Insets(10, 10, 0, 10), 0, 0));

		JLabel l3 = new JLabel();
		l3.setText(Messages.getString("UserPanel.3"));
		tabPanel.add(l3, new GridBagConstraints(0, pos, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
		        new Insets(10, 10, 0, 0), 0, 0));

		userPass2 = new JPasswordField();
		userPass2.getAccessibleContext().setAccessibleName(Messages.getString("UserPanel.3"));
		tabPanel.add(userPass2, new GridBagConstraints(1, pos++, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
		        new Insets(10, 10, 0, 10), 0, 0));

		// passwordExpired, accountLocked and profile are created even when is220 is false and they
		// are not added. fillComponents and the external-user listener use them unconditionally.
		passwordExpired = new JCheckBox(oracle.dbtools.raptor.timesten.Messages.getString("TTCreateUser.passwordExpired"));
		passwordExpired.getAccessibleContext().setAccessibleName(oracle.dbtools.raptor.timesten.Messages.getString("TTCreateUser.passwordExpired"));

		accountLocked = new JCheckBox(oracle.dbtools.raptor.timesten.Messages.getString("TTCreateUser.accountLocked"));
		accountLocked.getAccessibleContext().setAccessibleName(oracle.dbtools.raptor.timesten.Messages.getString("TTCreateUser.accountLocked"));
		
		JLabel l4 = new JLabel();
		l4.setText(oracle.dbtools.raptor.timesten.Messages.getString("TTCreateUser.userProfile"));
		profile = new JComboBox<String>();
		profile.getAccessibleContext().setAccessibleName(oracle.dbtools.raptor.timesten.Messages.getString("TTCreateUser.userProfile"));
		
		if (is220){
			tabPanel.add(l4, new GridBagConstraints(0, pos, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
			        new Insets(10, 10, 0, 0), 0, 0));
			tabPanel.add(profile, new GridBagConstraints(1, pos++, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
			        new Insets(10, 10, 0, 10), 0, 0));
			tabPanel.add(accountLocked, new GridBagConstraints(0, pos++, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
			        new Insets(10, 10, 0, 0), 0, 0));
			// pos is not advanced after this last row because nothing follows it.
			tabPanel.add(passwordExpired, new GridBagConstraints(0, pos, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
			        new Insets(10, 10, 0, 0), 0, 0));
		}

		// NORTH keeps the form at its preferred height at the top, rather than stretching it over
		// the whole panel.
		add(tabPanel, BorderLayout.NORTH);
	}
	
	/**
	 * The name can't be edited when the object is an alter. Both password fields get the same
	 * password, so they start out equal.
	 */
	void fillComponents(TTUserObject tto){
		userName.setText(tto.getUserName());
		userName.setEnabled(!tto.isAlter());
		userPass1.setText(tto.getPassword());
		userPass2.setText(tto.getPassword());
		passwordExpired.setSelected(tto.isPasswordExpired());
		accountLocked.setSelected(tto.isAccountLocked());
		try
		{
			// Profiles are appended to whatever items the combo box already holds. If getProfiles
			// throws, nothing is added or selected, and the error is logged and shown on the IDE
			// main window.
			for(String s: tto.getProfiles())
			{
				profile.addItem(s);
			}
			// If the profile isn't in the list, the selection stays unchanged, since the combo box
			// isn't editable.
			profile.setSelectedItem(tto.getProfile());
		}
		catch (SQLException e)
		{
			String message = MessageFormat.format(oracle.dbtools.raptor.timesten.Messages.getString("TTCreateUser.errorGettingProfiles"), e.getMessage());
            logger.severe(message);
            Common.displayErrorMsg(Ide.getMainWindow(),message);
		}
	}
	
	boolean isEditUserPanel()
	{
		return edit;
	}
}
