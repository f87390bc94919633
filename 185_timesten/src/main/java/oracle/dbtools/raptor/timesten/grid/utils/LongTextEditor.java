/*
 * Provides a text field with an edit button that opens the same kind of popup dialog outside a
 * table. The constructor builds the field, a popup editor and the button, whose click passes that
 * popup to handlePopupEdit. That method titles and seeds the dialog according to isDataStore and
 * writes the dialog's result into the field on OK or on a breakout save. The remaining methods
 * delegate to the inner field, so callers read and watch its text through this panel.
 */
package oracle.dbtools.raptor.timesten.grid.utils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.SquareIconButton;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditor;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditorFactory;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditorHandler;
import oracle.dbtools.raptor.navigator.net.editor.BreakoutEditorListener;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.javatools.icons.OracleIcons;

/**
 * LongTextEditor Class Creates a editor text field which based on
 * long string.
 *
 */
 public class LongTextEditor extends JPanel implements PopupCellEditorHandler{
	
	private int columnDataType = java.sql.Types.VARCHAR;
    private String columnDataTypeName = "VARCHAR";
    private PopupCellEditor popupEditor = null;
    private JTextField editorTxt;
    /**
     * Set from a primitive in the constructor, so it is never null when unboxed in
     * handlePopupEdit; true picks the data store title and trims the text shown in the dialog.
     */
    private Boolean isDataStore;
    private static final Logger logger = Logger.getLogger(LongTextEditor.class.getName());

	public LongTextEditor() {
		this(false);
	}
    
	public LongTextEditor(boolean  isDataStore) {
		this.isDataStore = isDataStore;
		this.setLayout(new BorderLayout());
		editorTxt = new JTextField();
		this.add(editorTxt, BorderLayout.CENTER);
		//create popup editor
        popupEditor = PopupCellEditorFactory.getPopupCellEditorForDriver("oracle.jdbc.OracleDriver", columnDataType, columnDataTypeName);
        // Created once and reused by every click of the edit button; marked editable, which
        // handlePopupEdit passes on to the dialog's OK button.
        popupEditor.setEditable(true);

		JButton button = new SquareIconButton(OracleIcons.getIcon("edit.png"));
		button.setName("EditCell");//No I18N
		button.setMargin(new Insets(2,2,2,2));
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				handlePopupEdit(popupEditor);
			}
		});
		this.add(button, BorderLayout.EAST);
	}

	public String getText() {
		return editorTxt.getText();
	}

	public void setText(String string) {
		editorTxt.setText(string);
	}

	public void setCaretPosition(int i) {
		editorTxt.setCaretPosition(i);
	}

	public int getCaretPosition() {
		return editorTxt.getCaretPosition();
	}

	public Document getDocument() {
		return editorTxt.getDocument();
	}
	
	   /**
     * handle Popup Edit requests. Called by the popupController
     * @param popupController
     */
    public void handlePopupEdit(PopupCellEditor popupController) {

        // show Popup with text
        // When closed set value
        JComponent editor = popupController.getComponent();
        // Without a popup component no dialog is shown and the field keeps its text; the problem
        // is only logged.
        if (editor == null) {
        	logger.severe("Editor is null in LongTextEditor");
            return;
        }

        String messageKey;
        // The dialog title key depends on isDataStore.
        if (isDataStore){
        	messageKey = "TimesTenGrid.editDataStoreValue";
        }
       	else{
       		messageKey = "TimesTenGrid.editLogDirValue";
       	}
        JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(
                editor,
                popupController.getDefaultComponent(),
                Messages.getString(messageKey));

       dialog.setResizable(true);

       dialog.setOKButtonEnabled(popupController.isEditable());
       if (isDataStore){
           // Shows only the text before the last "/", e.g. "/dir/ds1" gives "/dir". When the text
           // has no "/", the whole text is shown.
           int slash = this.editorTxt.getText().lastIndexOf("/");
           popupController.setValue(slash < 0 ? this.editorTxt.getText() : this.editorTxt.getText().substring(0,slash));
       }
       else{
           popupController.setValue(this.editorTxt.getText());
       }
       
       popupController.setPopupDialog(dialog);
       popupController.setBreakoutEditorListener(
               new BreakoutEditorListener() {
                   // A breakout save writes its value into the field at once, whatever way the
                   // dialog later closes.
                   public void save(Object value) {
                               editorTxt.setText((String)value);
                   }
               });

        // Setting the value only if OK is pressed
        // Run the Editor Dialog
        if (WizardLauncher.runDialog(dialog)) {
            // Only OK writes back; a cancel leaves the field as it was. In the data store case the
            // value replaces the whole text, so "/dir/ds1" accepted unchanged becomes "/dir".
            editorTxt.setText((String)popupController.getValue());
        }
        // Dismissed whether or not the dialog was accepted.
        popupController.dismissPopupEditor();
    }


}
