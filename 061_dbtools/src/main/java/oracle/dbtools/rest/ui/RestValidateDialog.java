/*
 * Runs REST module and privilege checks behind a wait cursor and reports the outcome in an IDE
 * dialog. The three static entry points reject null or empty input, then create a fresh instance
 * and call a private worker. Each worker makes a new RestValidator and shows the wait cursor on
 * the IDE main window while validating. It hides the cursor in a finally block, so the cursor is
 * restored even if validation throws. The worker then passes either a RestArb success string or
 * the validator's error messages to showValidationDialog, which builds a read-only text panel,
 * runs it and disposes it.
 */
package oracle.dbtools.rest.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.dbtools.rest.utils.RestValidator;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;

public class RestValidateDialog {
	
	/**
	 * Nothing happens only when both lists are null or empty; if just one is, both lists still go
	 * to the validator as given.
	 */
	public static void validateRESTfulServices(List<RestModule> modules, List<RestPrivilege> privileges) {
		
		if ((modules == null || modules.isEmpty()) &&
		    (privileges == null || privileges.isEmpty()))
		{
			return;
		}
		
		// Validate REST modules and privileges
		RestValidateDialog dialog = new RestValidateDialog();
		dialog.validateREST(modules, privileges);
	}

	/**
	 * A null module yields false without any dialog; otherwise the result comes from validModule.
	 */
	public static boolean isModuleValid(RestModule module, boolean displayFeedback) {
		if (module == null)
		{
			return false;
		}
		
		// Validate REST module		
		RestValidateDialog dialog = new RestValidateDialog();
		return dialog.validModule(module, displayFeedback);
	}	
	
	/**
	 * A null privilege yields false without any dialog; otherwise the result comes from
	 * validPrivilege.
	 */
	public static boolean isPrivilegeValid(RestPrivilege privilege, boolean displayFeedback) {
		if (privilege == null)
		{
			return false;
		}
		
		// Validate REST privilege		
		RestValidateDialog dialog = new RestValidateDialog();
		return dialog.validPrivilege(privilege, displayFeedback);
	}		

	/**
	 * The report dialog opens for success and failure alike, unlike the single-item checks, which
	 * can stay silent on success.
	 */
	private void validateREST(List<RestModule> modules, List<RestPrivilege> privileges) {
		
		RestValidator validator = new RestValidator();
		String errorMessages = "";
		WaitCursor waitCursor = new WaitCursor(Ide.getMainWindow());
		
		try {
			waitCursor.show();

			// Verify that the entire RESTful model is valid 
			if (validator.isValidRESTfulServices(modules, privileges)) {
				errorMessages = RestArb.getString("VALIDATE_SUCCESS");
			}
			else {
				errorMessages = validator.getErrorMessages();				
			}
		}
		finally {
			// The cursor is hidden before the dialog opens, so the busy cursor does not stay up
			// while the user reads the report.
			waitCursor.hide();
		}
		showValidationDialog(errorMessages);
	}
	
	private boolean validModule(RestModule module, boolean displayFeedback) {
		
		
		RestValidator validator = new RestValidator();
		int columnIdx = 0;
		WaitCursor waitCursor = new WaitCursor(Ide.getMainWindow());
		// Assigned inside the try; if validation throws, the exception passes through the finally
		// and this flag is never read.
		boolean isValidModule;
		
		try {
			waitCursor.show();

			// Verify that module is valid 	
			 isValidModule = validator.isValidResourceModule(module);
		}
		finally {
			waitCursor.hide();
		}

		// Errors are shown whatever displayFeedback says, so a caller passing false still gets a
		// dialog when the module fails.
		if (!isValidModule) {
			showValidationDialog(validator.getErrorMessages());
		}
		else if (displayFeedback) {		
			// VALIDATE_SUCCESS2 is filled with the localized kind label and the item's name, here
			// the module label and module.getName().
			String message = RestArb.format("VALIDATE_SUCCESS2", RestArb.getString("LABEL_MODULE"), module.getName());
			showValidationDialog(message);			
		}
		
		return isValidModule;
	}
	
	private boolean validPrivilege(RestPrivilege privilege, boolean displayFeedback) {
		
		RestValidator validator = new RestValidator();
		int columnIdx = 0;
		WaitCursor waitCursor = new WaitCursor(Ide.getMainWindow());
		boolean isValidPrivilege;
		
		try {
			waitCursor.show();

			// Verify that privilege is valid 				
			isValidPrivilege = validator.isValidPrivilege(privilege);
		}
		finally {
			waitCursor.hide();
		}

		// As for modules, a failing privilege always opens the error dialog, and success opens one
		// only when displayFeedback is true.
		if (!isValidPrivilege) {
			showValidationDialog(validator.getErrorMessages());
		}
		else if (displayFeedback) {		
			String message = RestArb.format("VALIDATE_SUCCESS2", RestArb.getString("LABEL_PRIVILEGE"), privilege.getName());
			showValidationDialog(message);			
		}
		
		return isValidPrivilege;
	}	

	/**
	 * Lays out two GridBag rows: the header label at row 0 keeps its natural size, and the scroll
	 * pane at row 1 takes all extra space through weights 1.0 and fill BOTH.
	 */
	private void showValidationDialog(String message) {
		

		JEWTDialog stgDialog = null;
		
		try {			
			JPanel dialogPanel = new JPanel(new GridBagLayout());
			JTextArea statusArea = new JTextArea();
			JLabel statusLabel = new JLabel();
					
			ResourceUtils.resLabel(statusLabel, statusArea, RestArb.getString("VALIDATE_HEADER"));
	
			// Word wrapping together with the disabled horizontal scrollbar keeps long messages
			// within the width, so only vertical scrolling is ever needed.
			statusArea.setLineWrap(true);
			statusArea.setWrapStyleWord(true);
			statusArea.setMinimumSize(new Dimension(500, 300));
			statusArea.setText(message);   
			statusArea.setEditable(false);
	
			JScrollPane scrollPane = new JScrollPane(statusArea,  
                               ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
                               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	
			dialogPanel.add(statusLabel, new GridBagConstraints (
							0, 0,
							1, 1,
							0, 0,
							GridBagConstraints.FIRST_LINE_START,
							GridBagConstraints.NONE,
							new Insets(8, 8, 3, 8),
							0, 0)
			);
			
			dialogPanel.add(scrollPane, new GridBagConstraints (
							0, 1,
							1, 1,
							1.0, 1.0,
							GridBagConstraints.FIRST_LINE_START,
							GridBagConstraints.BOTH,
							new Insets(0, 8, 8, 8),
							0, 0)
			);
			
			// 16: close button only
			stgDialog = OnePageWizardDialogFactory.createJEWTDialog(
											dialogPanel, null, RestArb.getString("VALIDATION_TITLE"), 16);
		
			// The same 500 by 300 size is set as both preferred and actual size before the dialog
			// is centred on the main window and run.
			Dimension aSize = new Dimension(500, 300);
			stgDialog.setPreferredSize(aSize);
			stgDialog.setSize(aSize);
			IdeUtil.centerWindow (Ide.getMainWindow(), stgDialog);
			WizardLauncher.runDialog(stgDialog);
		}
		catch (Exception e) {
			return;
		}
		finally {
			// Disposal sits in finally, so the dialog is released whether runDialog returned
			// normally or an exception ended the method.
			if (stgDialog != null) {
				stgDialog.dispose();
				stgDialog=null;
			}
		}				
	}	
	
}
