/*
 * Checks the given listener model's database settings with a ListenerValidator and shows the
 * outcome as read-only, word-wrapped text in a one-page dialog centred on the IDE main window. All
 * work happens inside the constructor through init, and no state is kept once the dialog has been
 * run and disposed.
 */
package oracle.dbtools.listener.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.utils.ListenerValidator;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;

public class ListenerValidateDialog {
    public ListenerValidateDialog(ListenerModel listenerModel) {
        
        init(listenerModel);

    }
        
    private void init(ListenerModel queryModel) {
		
		ListenerValidator validator = new ListenerValidator(queryModel);
    	String message = null;
    	// On success the text is a fixed localized message; on failure it is the validator's own
    	// admin error message.
    	if (validator.isValidDBSettings()) {
    		message = ListenerArb.getString("TEST_SETTINGS_SUCCESS");
    	} else {
    		message = validator.getAdminErrorMessage();
    	}
    	

        JPanel user = new JPanel(new GridBagLayout());
        JTextArea text = new JTextArea();
        

        final JLabel label = new JLabel();
        
        // Sets the localized caption on the label and pairs the label with the text area it
        // describes.
        ResourceUtils.resLabel(label, text, ListenerArb.getString("VALIDATE_SETTINGS"));
        
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setMinimumSize(new Dimension(300,300));    
        text.setText(message);
        text.setEditable(false);
        // The vertical scroll bar is always shown and the horizontal one never is, so long
        // messages wrap and grow only downward.
        JScrollPane textAreaScrollPane = new JScrollPane(text,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        
        user.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, 
            GridBagConstraints.NONE,new Insets(8, 8, 3, 8), 0, 0));
        // Row 1 has weight 1.0 and BOTH fill, so the scrolled message takes all extra space and
        // the label in row 0 keeps its natural size.
        user.add(textAreaScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.BOTH,new Insets(0, 8, 8, 8), 0, 0));
        
        JEWTDialog d = null;
        try {
            d = OnePageWizardDialogFactory.createJEWTDialog(user,null,
            		oracle.dbtools.listener.ListenerArb.getString("TEST_SETTINGS_TITLE"),
                16);
            Dimension dim = new Dimension(400,300);
            d.setPreferredSize(dim);
            d.setSize(dim);
            IdeUtil.centerWindow(Ide.getMainWindow(), d);
            WizardLauncher.runDialog(d);
        } catch (Exception ex) {
        } finally {
            // Runs whether runDialog returns or throws; d is still null only if createJEWTDialog
            // itself failed, and then there is nothing to dispose.
            if (d != null) {
                d.dispose();
                d = null;
            }
        }
    }
}
