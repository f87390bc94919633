/*
 * Lets a connection's user change their own database password and keeps the IDE's stored
 * connection password in step. The OK button and Enter in any password field all run
 * resetPassword. It validates the fields, proves the current password with a test connection, runs
 * ALTER USER, and proves the new password with a second test connection. When the connection saves
 * its password, it then writes the new one into the connection store. setDialog must be called
 * before use, since the OK button only appears through the dialog and a successful reset disposes
 * it.
 */
package oracle.dbtools.raptor.timesten.dialogs.user;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;

public class TTUserPasswordResetPanel extends JPanel implements ActionListener
{
	private final static long	serialVersionUID	= 1L;

	private static Logger		_logger	= Logger.getLogger(Common.class.getPackage().getName());
	
	/**
	 * Null until setDialog runs.
	 */
	private JEWTDialog			_containerDialog;
	
	private JTextField user;

	private JPasswordField currentPass;

	private JPasswordField newPass;

	private JPasswordField confirmPass;
	
	/**
	 * Not added to this panel; using11gDialog places it among the dialog's buttons.
	 */
	private JButton okButton;
	
	/**
	 * Supplies both the live connection the ALTER USER runs on and the connection name used to
	 * find the stored properties.
	 */
	private DBObject _db;

	/**
	 * Carries the trimmed values that isInformationCompleted hands to resetPassword.
	 */
	private class ResetPasswordObject
	{
		private String userName;
		private String currentPass;
		private String newPass;
		
		public ResetPasswordObject(String userName, String currentPass, String newPass)
		{
			this.currentPass = currentPass;
			this.userName = userName;
			this.newPass = newPass;
		}

		public String getCurrentPass()
		{
			return currentPass;
		}

		public String getNewPass()
		{
			return newPass;
		}

		public String getUserName()
		{
			return userName;
		}
	}
	
	public TTUserPasswordResetPanel(DBObject db, String userName)
	{
		_db = db;
		init(userName);
	}

	private void init(String userName)
	{
        GridBagLayout gridLayout = new GridBagLayout();
        JPanel tabPanel = new JPanel();
        int pos = 0;    // Row position
        
        tabPanel.setLayout(gridLayout);
        setLayout(new BorderLayout());
		JLabel user_label = new JLabel();
		JLabel current_label = new JLabel();
		JLabel new_label = new JLabel();
		JLabel confirm_label = new JLabel();
		
		user = new JTextField(userName);
		currentPass = new JPasswordField();
		newPass = new JPasswordField();
		confirmPass = new JPasswordField();
		
		// Shared by the three password fields and the OK button. A text field fires its action on
		// Enter, so Enter in any password field submits the form.
		ActionListener al = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				resetPassword();
			}
		};
		
        user_label.setText(Messages.getString("TTCreateUser.username")); 
		tabPanel.add(user_label, new GridBagConstraints(0, pos, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(10, 10, 0, 0), 0, 0));
        
        user.getAccessibleContext().setAccessibleName(Messages.getString("TTCreateUser.username"));
        // Disabled so the name can't be changed; the command targets the name passed to the
        // constructor.
        user.setEnabled(false);
		tabPanel.add(user, new GridBagConstraints(1, pos++, 1, 1, 1.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));
		
        current_label.setText(Messages.getString("TTCreateUser.currentPass"));
		tabPanel.add(current_label, new GridBagConstraints(0, pos, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(10, 10, 0, 0), 0, 0));
        
        currentPass.addActionListener(al);
        currentPass.getAccessibleContext().setAccessibleName(Messages.getString("TTCreateUser.currentPass"));
		tabPanel.add(currentPass, new GridBagConstraints(1, pos++, 1, 1, 1.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));
		
        new_label.setText(Messages.getString("TTCreateUser.newPass"));
		tabPanel.add(new_label, new GridBagConstraints(0, pos, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(10, 10, 0, 0), 0, 0));
        
        newPass.addActionListener(al);
        newPass.getAccessibleContext().setAccessibleName(Messages.getString("TTCreateUser.newPass"));
		tabPanel.add(newPass, new GridBagConstraints(1, pos++, 1, 1, 1.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));
        
        confirm_label.setText(Messages.getString("TTCreateUser.confirmPass"));
		tabPanel.add(confirm_label, new GridBagConstraints(0, pos, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(10, 10, 0, 0), 0, 0));
        
        confirmPass.addActionListener(al);
        confirmPass.getAccessibleContext().setAccessibleName(Messages.getString("TTCreateUser.confirmPass"));
		tabPanel.add(confirmPass, new GridBagConstraints(1, pos++, 1, 1, 1.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));
		
		add(tabPanel, BorderLayout.NORTH);

        okButton = new JButton(Messages.getString("TTCreateUser.ok"));
        okButton.getAccessibleContext().setAccessibleName(Messages.getString("TTCreateUser.ok"));
        okButton.addActionListener(al);
        HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.RESET_PASS.toString());
	}
    
	public void actionPerformed(ActionEvent ae)
	{
	}

	/**
	 * Must run before any reset: it stores the dialog that resetPassword disposes and adds the OK
	 * button to it.
	 */
	public void setDialog(JEWTDialog containerDialog)
	{
		_containerDialog = containerDialog;
		using11gDialog();
	}
	
	private void using11gDialog()
	{
		_containerDialog.setSize(350, 200);
        _containerDialog.addCustomButton(okButton);
	}
	
	/**
	 * Each step that fails shows its error and returns, leaving the dialog open for another try.
	 * Once ALTER USER has succeeded, a later failure returns with the database password already
	 * changed but the stored one unchanged.
	 */
	private final void resetPassword()
	{
        ResetPasswordObject rpo = isInformationCompleted();
        if (rpo != null){
    		if (!checkCurrPassword(rpo)){
    			return;
    		}
    		
    		Connection conn = _db.getConnection();
    		StringBuffer cmd = new StringBuffer();
    		boolean success = true;
    		// For user APPUSER and new password pw"1, the finished command is ALTER USER APPUSER
    		// IDENTIFIED BY "pw""1"; while a name such as my user becomes "my user".
    		cmd.append("ALTER USER ");
    		// The new password, and a user name that is not a plain identifier, are wrapped in
    		// double quotes with inner quotes doubled, so a value such as a"b becomes "a""b".
    		cmd.append(rpo.getUserName().matches("[A-Za-z][A-Za-z0-9_$#]*") ? rpo.getUserName() : quoteIdentifier(rpo.getUserName()));
    		cmd.append(" ");
    		cmd.append("IDENTIFIED BY ");
    		cmd.append(quoteIdentifier(rpo.getNewPass()));
    		cmd.append(";");

    		
    		// try-with-resources closes the statement. Any exception from preparing or running it
    		// is logged at INFO and shown, and it turns success off so the stored password is left
    		// alone.
    		try(PreparedStatement stmt = conn.prepareStatement(cmd.toString());){
    			stmt.executeUpdate();  
    		}catch(Exception  e){
    			_logger.log(Level.INFO,e.getMessage());
    			Common.displayErrorMsg(Ide.getMainWindow(), e.getMessage());
    			success = false;
    		}
    		
    		if (success){
    			// Reset the password on the existing connection stored password
    			try
				{
					// Works on a copy, so setting the new password for the test connection doesn't
					// change the store's own Properties object.
					Properties props = new Properties();
					String conn_name = _db.getConnectionName();
					String store_name = Connections.getStoreName(conn_name);
					String simple_name = Connections.getConnectionName(conn_name);
					DatabaseConnections dbcs = DatabaseConnectionStores.getInstance().getStore(store_name);
					Properties orig_props = dbcs.getProperties(simple_name);
					String savePassword = orig_props.getProperty("SavePassword");
					
					props.putAll(orig_props);
					props.setProperty("password", rpo.newPass);
					Connection newconn = null;
					try
					{
						// Opening and closing a connection with the new password confirms it works
						// before the store is touched. A SQLException returns before the store
						// update and before the dialog closes.
						newconn = DatabaseConnections.getInstance().getConnection(props);
						if (newconn != null){
							newconn.close();
						}
					}
					catch (SQLException e)
					{
						_logger.log(Level.INFO,e.getMessage());
						Common.displayErrorMsg(Ide.getMainWindow(), e.getMessage());
						return;
					}

					// Only a connection saved with its password gets the new one written back,
					// under the same name for old and new.
					if (savePassword.equals("true")){
						orig_props.setProperty("password", rpo.newPass);
						dbcs.updateConnection(simple_name, simple_name, orig_props, true);
					}
				}
				catch (ConnectionException e1)
				{
					// Raised by the store lookups or by updateConnection.
					_logger.log(Level.INFO,e1.getMessage());
					Common.displayErrorMsg(Ide.getMainWindow(), e1.getMessage());
					return;
				}
    			Common.displayInfoMsg(this, Messages.getString("TTCreateUser.passwordResetSuccess"), Messages.getString("TTCreateUser.passwordReset"));

            	// Closing the dialog only on success lets the user correct the fields and retry
            	// after any error.
            	_containerDialog.dispose();
    		}
        }
	}

	/*
	 * Wrap a value in double quotes, doubling any embedded double quotes.
	 */
	private static String quoteIdentifier(String value)
	{
		// For example, he said "hi" becomes "he said ""hi""" including the outer quotes.
		return '"' + value.replace("\"", "\"\"") + '"';
	}

	/*
	 * Make a copy of the connection properties.
	 */
	private Properties copyProps() throws ConnectionException
	{
		// The qualified connection name is split into a store name and a simple name to find the
		// store and its saved properties. putAll copies the entries into a new Properties, so
		// callers can change the result without altering the stored one.
		Properties props = new Properties();
		String conn_name = _db.getConnectionName();
		String store_name = Connections.getStoreName(conn_name);
		String simple_name = Connections.getConnectionName(conn_name);
		DatabaseConnections dbcs = DatabaseConnectionStores.getInstance().getStore(store_name);
		Properties orig_props = dbcs.getProperties(simple_name);
		
		props.putAll(orig_props);
		return props;
	}
	
	/*
	 * Check the current password by connecting with a copy of the connection properties
	 */
    private boolean checkCurrPassword(ResetPasswordObject rpo)
	{
		// Returns true whenever getConnection throws nothing, including when it returns null. A
		// failed login or store lookup is logged and shown, and returns false, so resetPassword
		// stops before ALTER USER.
		try
		{
			Properties props = copyProps();
			props.setProperty("password", rpo.getCurrentPass());
			Connection newconn = null;
			try
			{
				newconn = DatabaseConnections.getInstance().getConnection(props);
				if (newconn != null){
					newconn.close();
				}
			}
			catch (SQLException e)
			{
				_logger.log(Level.INFO,e.getMessage());
				Common.displayErrorMsg(Ide.getMainWindow(), e.getMessage());
				return false;
			}
		}
		catch (ConnectionException e1)
		{
			_logger.log(Level.INFO,e1.getMessage());
			Common.displayErrorMsg(Ide.getMainWindow(), e1.getMessage());
			return false;
		}
		return true;
	}

	/**
     * Parse through the information and display a message for the first error
     * detected.
     * @return the entered values, or null if an error was detected.
     */
    private ResetPasswordObject isInformationCompleted()
    {
        // Checks run in order: current password, new, confirm, then equality. Only the first
        // failure is shown; with new and confirm both blank, only pwdRequired appears. The empty
        // and equality checks use the raw text and only the result is trimmed, so a new password
        // of three spaces passes and is trimmed to an empty string.
        String userStr = user.getText();
        String currStr = new String(currentPass.getPassword());
        String newStr = new String(newPass.getPassword());
        String confirmStr = new String(confirmPass.getPassword());
        
        if (currStr.isEmpty()){
        	Common.displayErrorMsg(this, Messages.getString("TTCreateUser.noCurrentPwd"));
        	return null;
        }
        
        if (newStr.isEmpty()){
        	Common.displayErrorMsg(this, Messages.getString("TTCreateUser.pwdRequired"));
        	return null;
        }

        if (confirmStr.isEmpty()){
        	Common.displayErrorMsg(this, Messages.getString("TTCreateUser.confirmNewPwd"));
        	return null;
        }
        
        if (!newStr.equals(confirmStr)){
        	Common.displayErrorMsg(this, Messages.getString("TTCreateUser.passwordNotMatch"));
        	return null;
        }
        
        ResetPasswordObject rpo = new ResetPasswordObject(userStr.trim(), currStr.trim(), newStr.trim());
        
        return rpo;
    }
}
