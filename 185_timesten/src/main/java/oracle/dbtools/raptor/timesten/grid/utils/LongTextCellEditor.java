/*
 * Edits a long text table cell inline in a text field, with a popup dialog for larger edits.
 * getTableCellEditorComponent loads the cell's text from the table model into the field and wraps
 * it in a RaptorTableEditorJPanel together with a popup editor created on the first call.
 * handlePopupEdit, which the popup controller calls, opens a resizable dialog seeded with the
 * field text. OK or a breakout save writes the result back into the field and stops cell editing,
 * while a cancelled dialog cancels editing unless the editor broke out.
 */
package oracle.dbtools.raptor.timesten.grid.utils;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.celleditor.RaptorTableEditorJPanel;
import oracle.dbtools.raptor.controls.celleditor.RaptorTableEditorTextField;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditor;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditorFactory;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditorHandler;
import oracle.dbtools.raptor.navigator.net.editor.BreakoutEditorListener;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;

public class LongTextCellEditor extends DefaultCellEditor implements PopupCellEditorHandler{
    
    int columnDataType = java.sql.Types.VARCHAR;
    String columnDataTypeName = "VARCHAR";
    /**
     * Created on the first call to getTableCellEditorComponent and reused for every later edit, so
     * columnDataType and columnDataTypeName only matter before that first call.
     */
    PopupCellEditor popupEditor = null;
	JTable _table;
	
    Object editorValue;
    
		/**
	 * Constructs a LongTextCellEditor object using a RaptorTableEditorTextField as its editor
	 */
	public LongTextCellEditor( JTable table ) {
        // The text field becomes the delegate component, so getComponent() and
        // getCellEditorValue() both work on its text.
        super( new RaptorTableEditorTextField(table));
        _table = table;
        ((RaptorTableEditorTextField)getComponent()).getCaret().setBlinkRate(500);
    }

	/**
	 * Ignores the value argument and reads the model directly, mapping view indices to model
	 * indices: with a sorted view, view row 0 may be model row 3, and model row 3's text is shown.
	 * The model value must be a String or null for the cast to succeed.
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table,
			Object value, boolean isSelected, int row, int column) {
    	if(popupEditor == null){
            popupEditor = PopupCellEditorFactory.getPopupCellEditorForDriver("oracle.jdbc.OracleDriver", columnDataType, columnDataTypeName);
            popupEditor.setEditable(true);
    	}
    	RaptorTableEditorTextField component = (RaptorTableEditorTextField)getComponent();
    	component.setText((String)this._table.getModel().getValueAt(
    			this._table.convertRowIndexToModel(row), this._table.convertColumnIndexToModel(column)));
    	this.setEditorValue(component.getText());
		return new RaptorTableEditorJPanel(this, component, true, popupEditor);
	}
	
	
	/**
	 * Only changes the field's text; listeners hear nothing until stopCellEditing or
	 * cancelCellEditing is called.
	 */
	private void setEditorValue(Object value)
	{
        // update the delegate
        ((RaptorTableEditorTextField)getComponent()).setText((String)value);
	}

    /**
     * handle Popup Edit requests. Called by the popupController
     * @param popupController
     */
    
    public void handlePopupEdit(PopupCellEditor popupController)
    {
        // show Popup with text
        // When closed set value
        JComponent editor = popupController.getComponent();
        if ( editor == null )
            return;
        
        // set the value of editor to latest text
        this.setEditorValue(this.getCellEditorValue());
        JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(
                            editor, 
                            popupController.getDefaultComponent(), 
                            Messages.getString("TimesTenGrid.editValue"));
        
        dialog.setResizable(true);
        dialog.setOKButtonEnabled(popupController.isEditable());
        
        popupController.setValue(this.getCellEditorValue());
        
        popupController.setPopupDialog(dialog);
        popupController.setBreakoutEditorListener(
                new BreakoutEditorListener(){
                    public void save(Object value)
                    {
                        if( savable() )
                        {
                            setEditorValue(value);
                            // Stopping runs later on the event dispatch thread, after the current
                            // event has been handled.
                            SwingUtilities.invokeLater( new Runnable()
                            {
                                public void run()
                                {
                                    stopCellEditing();
                                }
                            });
                        }
                    }
                    public boolean savable()
                    {
                        // JTable registers itself as a cell editor listener while a cell is being
                        // edited, so a breakout save is only applied while this editor is still
                        // active.
                        if(getCellEditorListeners().length > 0){
                        	return true;
                        }
                        else
                        	return false;
                    }
                });
        
        // Setting the value only if OK is pressed
            // Run the Editor Dialog
        if(WizardLauncher.runDialog(dialog))
        {
            // On OK the popup's value replaces the field text before stopCellEditing publishes it
            // to the table.
            setEditorValue(popupController.getValue());
            // Perform a stop cell editing to stop the editing and 
                // broadcast the event to the listeners
            stopCellEditing();
        }
        else if (!popupController.editorBrokeout()) 
        	cancelCellEditing();
        // Runs on every path, whether the dialog was accepted, cancelled or broken out; focus then
        // goes back to the table.
        popupController.dismissPopupEditor();
		if (_table != null) {
			_table.requestFocusInWindow();
		}
    }	


}
