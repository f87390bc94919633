/*
 * Lets a table cell open TermMapPopupDialog for the term map in its row, then shows a
 * comma-separated summary of that term map's properties. Editing a row whose type column holds the
 * reference label shows an error instead and cancels the edit. Otherwise the editor returns a flat
 * button showing the current summary, and a task queued on the event thread opens the modal popup,
 * recomputes the summary once it closes, and stops editing so the table stores getCellEditorValue.
 * The table row number is used directly as the index into the predicate-object map's object map
 * list.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.objectmap;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.sql.Connection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.language.ObjectMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.PredicateObjectMap;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;
import oracle.dbtools.rdfgraph.r2rml.language.TermMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.dbtools.rdfgraph.utils.RDFPrefixManager;
import oracle.javatools.dialogs.MessageDialog;

public class TermMapPropertiesCellEditor extends AbstractCellEditor implements TableCellEditor {

        /**
         * Column of the term map type, whose text decides whether the popup may open.
         */
        final int TMAP_TYPE_COL = 1;
        final int TMAP_PROPS_COL = 2;
        JTextField textEditor;
        Connection connection;
        SqlComboBoxActionControl sqlSelectCol;
        CardLayout cardLayout;
        String editorValue = "";
        String tmtype;
        TriplesMapNode tmap;
        PredicateObjectMap pmap;
        private JButton editorComponent;
        TermMapPopupDialog popup;
        /**
         * Summary shared by the queued popup task, the initial button text and getCellEditorValue.
         */
        private String currentText = "";
        
        

        public TermMapPropertiesCellEditor(TriplesMapNode tmap, PredicateObjectMap pmap, Connection conn) {
            super();
            this.connection = conn;
            this.tmap = tmap;
            this.pmap = pmap;
            // Borderless, unfilled and unfocusable, so the cell keeps looking like plain text
            // while it is being edited.
            editorComponent = new JButton();
            editorComponent.setBackground(Color.white);
            editorComponent.setBorderPainted(false);
            editorComponent.setContentAreaFilled(false);
            editorComponent.setFocusable(false);
        }

        @Override
        public Component getTableCellEditorComponent(final JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     final int row,
                                                     int column) {
            
            // The cell value is cast to String, so the type column must hold text.
            tmtype = (String) table.getValueAt(row, TMAP_TYPE_COL);
            if (tmtype.equals(R2RMLArb.getString("REFERENCE"))) {
                MessageDialog.error(SwingUtilities.getRoot(table), 
                                    R2RMLArb.getString("TermMapPropertiesCellEditor.THE_TERM_MAP_IS_A_REFERENCING_OBJECT_MAP"),
                                    R2RMLArb.getString("TermMapPropertiesCellEditor.INVALID_OPERATION"), null);
                // Returns the button without opening the popup; editing is cancelled once the
                // editor has been installed.
                SwingUtilities.invokeLater(this::cancelCellEditing);
                return editorComponent;
            }

            // Queued with invokeLater so this method can return the editor component first.
            // Because the popup is modal, run blocks in setVisible until OK or Cancel hides it.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    popup = new TermMapPopupDialog(connection, tmap, (TermMapNode)(pmap.getObjectMaps().get(row)));
                    popup.setLocationRelativeTo(SwingUtilities.getWindowAncestor(editorComponent));
                    popup.setVisible(true);
                    // The popup was only hidden by its buttons, so it is released here.
                    popup.dispose();
                    currentText = summaryText(row);
                    editorComponent.setText(currentText);
                    // Runs after the node has been updated, so the table reads the refreshed
                    // summary as the cell's new value.
                    fireEditingStopped();
                }
            });
            // Computed before the popup runs for the initial button text; it is recomputed
            // after the popup closes.
            List<R2RMLNode> termMapProperties = ((ObjectMapNode)pmap.getObjectMaps().get(row)).getTermMapProperties();
            if ( termMapProperties.isEmpty() ) {
                currentText = R2RMLArb.getString("TermMapPropertiesCellEditor._DEFAULT_");
            } else {
                currentText = 
                    String.join(", ", 
                                    termMapProperties.stream()
                                                 .map(node -> RDFPrefixManager.shortenURI(node.getValue()))
                                                 .collect(Collectors.toList()));
                                                 
            }
            editorComponent.setText(currentText);
            return editorComponent;
        }

        @Override
        public Object getCellEditorValue() {
            // Returns the summary refreshed after the popup closes.
            return currentText;
        }

        /**
         * An object map with no term map properties yields the localized default label. Otherwise
         * each property value is shortened and the results are joined, so two properties read as
         * "first, second".
         */
        private String summaryText(int row) {
            List<R2RMLNode> props = ((ObjectMapNode)pmap.getObjectMaps().get(row)).getTermMapProperties();
            if (props.isEmpty()) {
                return R2RMLArb.getString("TermMapPropertiesCellEditor._DEFAULT_");
            }
            return String.join(", ",
                               props.stream()
                                    .map(node -> RDFPrefixManager.shortenURI(node.getValue()))
                                    .collect(Collectors.toList()));
        }

    }
