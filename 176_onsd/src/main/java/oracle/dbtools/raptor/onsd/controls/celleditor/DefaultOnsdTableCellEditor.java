/*
 * Edits cells of ONSD grid tables. For an OnsdIteratorTable with a grid model,
 * getTableCellEditorComponent treats every column as VARCHAR, installs a fresh text field with its
 * own delegate, and wraps it in a RaptorTableEditorJPanel together with any popup editor the
 * factory supplies. handlePopupEdit then runs that popup editor in a dialog, seeded from
 * getCellEditorValue, and commits or cancels the table edit from the dialog's result. The state
 * for one edit (popup value, type, format and table) lives in fields reset at the start of each
 * getTableCellEditorComponent call, so that call must come before handlePopupEdit or
 * getCellEditorValue. Other tables fall back to the plain DefaultCellEditor text field.
 */
package oracle.dbtools.raptor.onsd.controls.celleditor;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.sql.Connection;
import java.sql.Types;
import java.text.Format;
import java.text.ParsePosition;
import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.celleditor.ICellEditor;
import oracle.dbtools.raptor.controls.celleditor.RaptorTableEditorJPanel;
import oracle.dbtools.raptor.controls.celleditor.RaptorTableEditorTextField;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditor;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditorFactory;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditorHandler;
import oracle.dbtools.raptor.controls.grid.RSTableMessages;
import oracle.dbtools.raptor.navigator.net.editor.BreakoutEditorListener;
import oracle.dbtools.raptor.onsd.controls.grid.OnsdIteratorTable;
import oracle.dbtools.raptor.onsd.controls.grid.OnsdIteratorTableModel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.ide.dialogs.DialogSizeKeeper;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.ModelUtil;
import oracle.jdbc.OracleTypes;

/**
 * Implements PopupCellEditorHandler through handlePopupEdit, which opens a popup editor in a
 * dialog and ends the table edit from its result.
 */
@SuppressWarnings("serial")
public class DefaultOnsdTableCellEditor extends DefaultCellEditor implements
        PopupCellEditorHandler
{
    //  value from data when popup was active
    private Object valFrompopupEditor = null;
    /**
     * -1 means no type is known; the field is set to Types.VARCHAR only on the OnsdIteratorTable
     * path.
     */
    private int columnDataType = -1;
    private String columnDataTypeName = null;
    /**
     * Non-null only when getFormat returned a format; getCellEditorValue then reparses the edited
     * text through it instead of returning the raw string.
     */
    private Format format = null;
    /**
     * Consulted by getCellEditorValue only when there is neither a format nor a remembered popup
     * value.
     */
    private ICellEditor iCellEditor = null;
    /**
     * Table of the current edit; handlePopupEdit returns focus to it and then clears it.
     */
    private JTable table = null;

    public DefaultOnsdTableCellEditor(JTable table)
    {
        // The text field given to the superclass backs the fallback path for tables that are not
        // iterator tables; the iterator-table path replaces delegate with its own field.
        super( new RaptorTableEditorTextField( table ) );
    }

    /**
     * Prepares the editor by resetting instance variables related to the editor
     * component. Based on the type of the value to be edited, the appropriate
     * editor is installed.
     * @see TableCellEditor#getTableCellEditorComponent(JTable,Object,boolean,int,int)
     */
    public Component getTableCellEditorComponent( JTable table, Object value,
                                                  boolean isSelected, int row, int column )
    {
        // Every per-edit field is cleared first so nothing from the previous cell leaks into this
        // edit, above all a stale popup value that getCellEditorValue would otherwise return.
        valFrompopupEditor = null;
        columnDataType = -1;
        columnDataTypeName = null;
        format = null;
        iCellEditor = null;
        this.table = table;
        // component is non-null if "drill-component" was passed in as the
        // "value" to be
        // displayed
        Component component = null;

        // look for a drill component
        if (value != null && value.toString().indexOf( "SQLDEV:" ) == 0)
        { //$NON-NLS-1$
            // getDrillComponent returns null, so a value starting with SQLDEV: still falls through
            // to the normal text editing below.
            component = getDrillComponent( value, table );
            if (component != null)
            {
                return component;
            }

        }

        // set up "value" for text-box case
        Object tmpValue = null;
        // Only iterator tables that have a grid model get the custom panel; other tables go
        // straight to the superclass component at the end.
        if (table instanceof OnsdIteratorTable
             && ((OnsdIteratorTable) table).getGridModel() != null)
        {
            final OnsdIteratorTable iteratorTable = (OnsdIteratorTable) table;
            final OnsdIteratorTableModel gridModel = iteratorTable.getGridModel();
            // No JDBC connection is available here; it stays null for getFormat, for the popup
            // editor and for the string conversion.
            Connection connection = null;
            boolean editable=iteratorTable.isEditable();
            // Every column is treated as VARCHAR whatever its content.
            columnDataType = Types.VARCHAR;
            columnDataTypeName="VARCHAR";
               
            // set up format for any drill input
            format = getFormat( connection, columnDataType );

            boolean multiline = false;
            boolean cellEditable = false;
            // Editability needs both the table-wide flag and the model's per-cell answer. View
            // indices are converted because sorting or moving columns makes them differ from model
            // indices; for example, after sorting, view row 0 may be model row 5.
            if (editable)
            {
                // check editability in the model's coordinates
                cellEditable = gridModel.isCellEditorEditable( iteratorTable
                                                               .convertRowIndexToModel( row ),
                                                               iteratorTable
                                                               .convertColumnIndexToModel( column ) );

                multiline = false;
            }
            PopupCellEditor popupCellEditor = null;
            // Both are still null here, so the factory lookup always runs, keyed by the Oracle
            // JDBC driver class name and the VARCHAR type.
            if (popupCellEditor == null && iCellEditor == null)
            {
                popupCellEditor = PopupCellEditorFactory
                .getPopupCellEditorForDriver( "oracle.jdbc.OracleDriver",
                                              columnDataType, columnDataTypeName );
            }
            // The factory may return null, in which case the panel is built without a popup
            // editor.
            if (null != popupCellEditor)
            {
                popupCellEditor.setConnection( connection );
                // Like the editability check above, this converts the view row index to model
                // coordinates.
                popupCellEditor.setRowData( gridModel.getRowModel( iteratorTable
                                                                   .convertRowIndexToModel( row ) ) );
                popupCellEditor.setEditable( cellEditable );

                if (cellEditable)
                {
                    popupCellEditor.setGridInfo( null );
                }

            }
            
            // For extended or temporal values the original object is remembered, so
            // getCellEditorValue can return it or compare the edited text against it instead of
            // handing back only the display string.
            if (DataTypesUtil.isExtendedType( value, columnDataType ) 
                    || DataTypesUtil.isTemporalType( value, columnDataType )){
                // an empty string is kept as null for the extended edit
                if (value instanceof String && ((String) value).length() == 0)
                {
                    valFrompopupEditor = null;
                }
                else
                {
                    valFrompopupEditor = value;
                }
            }
            
            // tmpValue is still null at this point, so the displayed text comes from
            // DataTypesUtil.stringValue, passed Integer.MAX_VALUE as its third argument.
            if (tmpValue == null)
            {
                value = DataTypesUtil.stringValue( value, connection,
                                                   Integer.MAX_VALUE );
            }
            else
            {
                value = tmpValue;
            }

            RaptorTableEditorJPanel componentHoldingTextField = null;
            if (component == null)
            {
                // Each edit gets a new text field, and its own EditorDelegate replaces the
                // superclass delegate, so super.getCellEditorValue and setValue read and write
                // this field's text.
                final RaptorTableEditorTextField textField = new RaptorTableEditorTextField( iteratorTable );
                final Connection conn = connection;
                textField
                .setText( value != null ? value.toString() : "" );

                delegate = new DefaultCellEditor.EditorDelegate()
                {
                    public void setValue( Object value )
                    {
                        // Values pushed back, for example from the popup dialog, are converted the
                        // same way as the initial text, and a null result leaves the field empty.
                        String textValue = DataTypesUtil.stringValue( value, conn,
                                                                      Integer.MAX_VALUE );
                        textField.setText( textValue != null ? textValue : "" );
                    }

                    public Object getCellEditorValue()
                    {
                        return textField.getText();
                    }
                };
                // The delegate's actionPerformed stops cell editing, so pressing Enter in the
                // field commits the edit.
                textField.addActionListener( delegate );
                String str = textField.getText();
                if (str.contains( "\n" ) || str.contains( "\t" ) || str.contains( "\r" ))
                {
                    multiline = false;
                }

                // The field, this editor and the optional popup editor are combined in one panel,
                // which becomes the returned editor component.
                componentHoldingTextField = new RaptorTableEditorJPanel( this,
                                                                         textField, multiline, popupCellEditor );
            }
            else
            {
                componentHoldingTextField = new RaptorTableEditorJPanel( this,
                                                                         (JComponent) component, multiline,
                                                                         popupCellEditor );
            }

            component = componentHoldingTextField;
        }

        if (component == null)
        {
            // Fallback: the superclass's text field from the constructor, given the value
            // unchanged.
            component = super.getTableCellEditorComponent( table, value, isSelected, row, column );
        }
        
        return component;
    }

    protected boolean isInPlaceEditingAllowed(int columnDataType)
    {
        // Returns false for binary, LOB, structured, opaque and XML codes; for example, Types.BLOB
        // gives false while Types.CLOB gives true.
        switch (columnDataType)
        {
        case OracleTypes.BFILE: // Oracle BFILE
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.STRUCT:
        case Types.ARRAY:
        case Types.BLOB:
        case OracleTypes.OPAQUE: // Oracle OPAQUE
        case Types.SQLXML:
            return false;
        }
        return true;
    }

    /**
     * Whether the given SQL type code supports extended (popup) editing.
     */
    public static boolean hasExtendedEdit(int columnDataType)
    {
        // Covers character, binary, LOB and date/time codes: for example, Types.CLOB and
        // Types.DATE give true, while Types.STRUCT and Types.NUMERIC give false.
        switch (columnDataType)
        {
        case OracleTypes.BFILE: // Oracle BFILE
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.VARCHAR:
        case Types.DATE:
        case Types.TIMESTAMP:
        case Types.BLOB:
        case Types.CLOB:
        case OracleTypes.OPAQUE: // Oracle OPAQUE
        case Types.SQLXML:
            return true;
        }
        return false;
    }

    /**
     * Format the data to get it ready to show in the drill down edit
     */
    protected Format getFormat( Connection connection, int dataType )
    {
        // Only an Oracle connection yields a format. Any failure from NLSUtils is logged at
        // WARNING, with the first stack frame as the message, and null is returned, so editing
        // goes on without reparsing.
        if (Connections.getInstance().isOracle( connection ))
        {
            try
            {
                return NLSUtils.getFormat( connection, dataType );
            }
            catch (Exception e)
            {
                Logger.getLogger( this.getClass().getName() )
                      .log( Level.WARNING, e.getStackTrace()[0].toString(), e );
            }
        }
        return null;
    }

    /**
     * Decide if the cell is editable.
     * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
     * @see javax.swing.DefaultCellEditor#isCellEditable(EventObject anEvent)
     */
    public boolean isCellEditable( EventObject event )
    {
        // Mouse events start editing only on exactly a double click; keyboard events, other events
        // and a null event always do.
        if (event instanceof MouseEvent)
        {
            // Do nothing unless a double click
            MouseEvent mouseEvent = (MouseEvent) event;
            if (mouseEvent.getClickCount() != 2)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * May return a string value or it may return the data.
     * @see javax.swing.cellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue()
    {
        Object retVal = null;
        // if the user edited the string version of the data then try and
        // reconvert it.
        // That way we do not lose any precision or detail
        // caution as we don't just want to do this when the user has not edited
        // anything
        if (format != null)
        {
            // super.getCellEditorValue reads through the current delegate, which on the
            // iterator-table path is the new text field's text.
            String currentByteChange = (String) super.getCellEditorValue();
            if (currentByteChange != null)
            {
                try
                {
                    // compare original formated data with the formated data
                    // from the editor
                    if (ModelUtil.areDifferent( currentByteChange,
                                                format.format( valFrompopupEditor ) ))
                    {
                        // if they are different we must have edited
                        valFrompopupEditor = format.parseObject(
                                                                  currentByteChange,
                                                                  new ParsePosition( 0 ) );
                    }
                }
                catch (Exception e)
                {
                    // Failures, such as the format rejecting the stored value, are logged and
                    // leave valFrompopupEditor as it was.
                    Logger.getLogger( this.getClass().getName() )
                          .log( Level.WARNING, e.getStackTrace()[0].toString(),
                                e );
                }

            }
            // With a format, the result is always the remembered or reparsed object, even when
            // that is null.
            retVal = valFrompopupEditor;
        }
        else if (valFrompopupEditor != null)
        {
            retVal = valFrompopupEditor;
        }
        else
        {
            if (valFrompopupEditor != null)
            {
                retVal = valFrompopupEditor;
            }
            else if (iCellEditor != null)
            {
                // With no format and no popup value, iCellEditor is asked first and the delegate's
                // text is the last resort.
                retVal = iCellEditor.getValue();
            }
            else
            {
                retVal = super.getCellEditorValue();
            }
        }
        return retVal;
    }

    public void setValue( Object value )
    {
        // Writes into the delegate installed most recently, which on the iterator-table path is
        // the text field of the latest edit.
        delegate.setValue( value );
    }
    

    public void handlePopupEdit( final PopupCellEditor popupEditor )
    {
        final JComponent customEditorComponent = popupEditor.getComponent();
        // A popup editor with no component opens nothing and leaves the table edit running.
        if (customEditorComponent == null)
        {
            return;
        }

        // The title says edit or view, depending on whether the popup editor is editable.
        final JEWTDialog editorDialog = OnePageWizardDialogFactory.createJEWTDialog( customEditorComponent, 
                                                                                     popupEditor.getDefaultComponent(), 
                                                                          popupEditor.isEditable() ? ControlsArb.getString("RESULTSET_EDIT_VALUE_TITLE") : ControlsArb.getString("RESULTSET_VIEW_VALUE_TITLE"));
        String helpTopic = popupEditor.getHelpTopicId();
        // Falls back to a fixed help topic when the popup editor gives none or an empty one.
        if (!ModelUtil.hasLength( helpTopic ))
        {
            helpTopic = "f1_extendeddataedit_html";
        }
        HelpSystem.getHelpSystem().registerTopic( customEditorComponent, helpTopic );

        editorDialog.addVetoableChangeListener( new VetoableChangeListener()
        {
            public void vetoableChange( PropertyChangeEvent event ) throws PropertyVetoException
            {
                if ("closed".equals( event.getPropertyName() ))
                {
                    // Closing with a TRUE value runs validateValue; a non-null message is shown,
                    // and the thrown PropertyVetoException vetoes the closed change, so the dialog
                    // stays open with the entered value.
                    if (Boolean.TRUE.equals( event.getNewValue() ))
                    {
                        String msg = popupEditor.validateValue();
                        if (msg != null)
                        {

                            MessageDialog.error( customEditorComponent, msg,
                                                 RSTableMessages.getString( "ResultSetTableCellEditor.0" ),
                                                 popupEditor.getHelpTopicId() ); //$NON-NLS-1$
                            throw new PropertyVetoException(
                                                             RSTableMessages
                                                             .getString( "ResultSetTableCellEditor.1" ),
                                                             event ); //$NON-NLS-1$
                        }
                    }
                }
            }
        } );

        editorDialog.setResizable( true );
        // The dialog size is kept per popup editor class, keyed by its class name plus
        // .dialogSize.
        DialogSizeKeeper.attachToComponent( editorDialog, popupEditor.getClass()
                                            .getName()
                                            + ".dialogSize" ); //$NON-NLS-1$ 

        // A read-only popup can only be closed, not confirmed.
        editorDialog.setOKButtonEnabled( popupEditor.isEditable() );
        // Set the value and give popup editor a chance to set the focus etc.
        popupEditor.setValue( getCellEditorValue() );
        popupEditor.setPopupDialog( editorDialog );

        popupEditor.setBreakoutEditorListener( new BreakoutEditorListener()
        {
            public void save(Object value)
            {
                // A breakout save applies only while some CellEditorListener is registered, since
                // stopCellEditing reports to those listeners; setting the value and stopping are
                // deferred to the event queue with invokeLater.
                if ( savable() )
                {
                    valFrompopupEditor = value;
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run()
                        {
                          setValue( valFrompopupEditor );
                          stopCellEditing();
                        }
                    });
                }
            }
            
            public boolean savable()
            {
                return getCellEditorListeners().length > 0;
            }
        } );
        
        // On a confirmed dialog, take the popup's value, show it in the field and commit.
        // Otherwise cancel, unless the editor broke out, where save has already handled the
        // commit.
        if (WizardLauncher.runDialog( editorDialog ))
        {
            valFrompopupEditor = popupEditor.getValue();
            setValue( valFrompopupEditor );
            stopCellEditing();
        }
        else
        {
            if (!popupEditor.editorBrokeout())
            {
                cancelCellEditing();
            }
        }        
        // The popup editor is dismissed only after the edit has been committed or cancelled.
        popupEditor.dismissPopupEditor();

        // Editor instance is cached - so change focus.
        if (table != null)
        {
            table.requestFocusInWindow();
            // Cleared so that a later handlePopupEdit without a new edit does not refocus an old
            // table.
            table = null;
        }
    }

    /**
     * No drill components are provided; always returns null.
     */
    private Component getDrillComponent( Object value, JTable table )
    {
        return null;
    }

}
