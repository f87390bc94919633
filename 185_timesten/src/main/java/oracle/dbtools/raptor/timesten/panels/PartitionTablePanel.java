/*
 * Editor page that sets how a table is distributed, by hash on chosen columns, by reference
 * through a foreign key, as duplicate, or, for an existing undistributed table, not distributed,
 * and records it on the TimestenElement held in the edited table's TIMESTENELEMENT property.
 * initialiseComponents builds a combo box on top plus two inner panels and attaches the combo's
 * listener last. Each later selection sets the element's partition type and swaps the BorderLayout
 * center between the column shuttle and the foreign key panel. The shuttle writes the chosen hash
 * columns back to the element after every change, and the reference panel writes the selected
 * foreign key name; initialisePanel refreshes both panels from the element.
 */
package oracle.dbtools.raptor.timesten.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.bali.ewt.shuttle.ShuttleEvent;
import oracle.bali.ewt.shuttle.ShuttleListener;
import oracle.dbtools.raptor.controls.ShuttlePanel;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.ttdbobjects.TimestenElement;
import oracle.dbtools.raptor.timesten.ttdbobjects.TimestenElement.TTPartitionType;
import oracle.ideimpl.db.panels.BaseEditorPanel;
import oracle.javatools.db.Column;
import oracle.javatools.db.Constraint;
import oracle.javatools.db.DBException;
import oracle.javatools.db.FKConstraint;
import oracle.javatools.db.PKConstraint;
import oracle.javatools.db.Table;
import oracle.javatools.dialogs.MessageDialog;

public class PartitionTablePanel extends BaseEditorPanel<Table> {
    
    /**
     * Localized labels used both as combo items and, through equals, to tell which method the
     * listener received.
     */
    private static final String NOT_DISTRIBUTED = Messages.getString("PartitionTablePanel.notDistributed");
    private static final String DUPLICATE = Messages.getString("PartitionTablePanel.duplicate");
    private static final String DISTRIBUTED_BY_HASH = Messages.getString("PartitionTablePanel.distributedByHash");
    private static final String DISTRIBUTED_BY_REFERENCE = Messages.getString("PartitionTablePanel.distributedByReference");

    private static final long serialVersionUID = 1L;
    /**
     * columnPanel refers to the same shuttle panel as columnSelection, only typed as JPanel.
     */
    private DistributedHashPanel columnSelection;
    private JPanel columnPanel;
    private DistributedReferencePanel foreignKeyPanel;
    /**
     * Element of the object being edited; every choice made on this page is written to it.
     */
    private TimestenElement element;
    private JComboBox<String> distributedOpts;

    
    public PartitionTablePanel() {
        super("Distributed");
    }

    protected boolean isEditable() {
        return false;
    }

    @Override
    protected void initialiseComponents() {
        // Must be assigned before the inner panels are built, since refreshFKValues and
        // refreshHashColumns read it.
        element = (TimestenElement) getUpdatedObject().getProperty("TIMESTENELEMENT");
        setLayout(new BorderLayout());
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel distributedLabel = new JLabel(Messages.getString("PartitionTablePanel.distributionMethod"));
        distributedOpts = new JComboBox<String>();
        distributedOpts.addItem(DISTRIBUTED_BY_HASH);
        distributedOpts.addItem(DISTRIBUTED_BY_REFERENCE);
        // NOT_DISTRIBUTED is only added as a combo item when editing a NONE table.
        distributedOpts.addItem(DUPLICATE);
        
        top.add(distributedLabel);
        top.add(distributedOpts);
        add(top, BorderLayout.NORTH);
        columnSelection = new DistributedHashPanel();
        columnPanel = columnSelection;
        foreignKeyPanel = new DistributedReferencePanel();
        foreignKeyPanel.refreshFKValues();
        super.initialiseComponents();
        // Editing an existing table: the original object's partition type picks the combo item and
        // the center panel. The item listener is attached only at the end, so these
        // setSelectedItem calls trigger nothing and the matching panel is added by hand.
        if(isEditing()){
        	TimestenElement originalElement = (TimestenElement)getOriginalObject().getProperty("TIMESTENELEMENT");
        	switch (originalElement.getTimestenPartitionType()){
        		case HASH:
        			distributedOpts.setSelectedItem(DISTRIBUTED_BY_HASH);
        			add(columnPanel, BorderLayout.CENTER);
        			revalidate();
        			break;
        		case DUPLICATE:
        			distributedOpts.setSelectedItem(DUPLICATE);
        			break;
        		case REFERENCE:
        			distributedOpts.setSelectedItem(DISTRIBUTED_BY_REFERENCE);
        			add(foreignKeyPanel, BorderLayout.CENTER);
        			revalidate();
        			break;
        		// Any partition type not handled above also ends here and shows the
        		// not-distributed item.
        		case NONE:
        		default:
        			distributedOpts.addItem(NOT_DISTRIBUTED);
        			distributedOpts.setSelectedItem(NOT_DISTRIBUTED);
        			break;
        	}
        	// JPanel.setEnabled does not reach child components, so each child is switched in its
        	// own loop.
        	distributedOpts.setEnabled(element.enableDistEdition());
            columnPanel.setEnabled(element.enableDistEdition());
            foreignKeyPanel.setEnabled(element.enableDistEdition());
            for (Component component : foreignKeyPanel.getComponents()) {
                component.setEnabled(element.enableDistEdition());
            }
            columnSelection.setEnabled(element.enableDistEdition());
            for (Component component : columnPanel.getComponents()) {
                component.setEnabled(element.enableDistEdition());
            }           	
        }
        else{
            // New table: the shuttle is shown and the element is set to HASH directly, because the
            // listener that would do this is not attached yet.
            Component c = ((BorderLayout)getLayout()).getLayoutComponent(BorderLayout.CENTER);
            if(c != null){
            	remove(c);
            }
            add(columnPanel, BorderLayout.CENTER);
            revalidate();
            distributedOpts.setSelectedItem(DISTRIBUTED_BY_HASH);
            element.setTimestenPartitionType(TTPartitionType.HASH);
        }
        distributedOpts.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // ItemListener fires for both the deselected and the selected item; only the
                // selection is handled, first clearing the center and then adding its panel.
                if(e.getStateChange() != ItemEvent.SELECTED){
                    return;
                }
                Component c = ((BorderLayout)getLayout()).getLayoutComponent(BorderLayout.CENTER);
                if(c != null){
                	remove(c);
                }
            	// Duplicate and not-distributed leave the center empty after the removal above;
            	// only hash and reference add a panel.
            	if(e.getItem().equals(DUPLICATE)){
                    element.setTimestenPartitionType(TTPartitionType.DUPLICATE);
                    revalidate();
            	}
 
                else if (e.getItem().equals(DISTRIBUTED_BY_HASH)){
                	element.setTimestenPartitionType(TTPartitionType.HASH);
                    add(columnPanel, BorderLayout.CENTER);
                    revalidate();
                }
                else if (e.getItem().equals(DISTRIBUTED_BY_REFERENCE)){
                    // Without a foreign key only an error is shown; the type still becomes
                    // REFERENCE and the reference panel is shown.
                    if(!containsFK()){
                       MessageDialog.error(PartitionTablePanel.this,
                                    Messages.getString("PartitionTablePanel.referenceError"),
                                    Messages.getString("TimesTen.common.error"),null);
                    }
                    element.setTimestenPartitionType(TTPartitionType.REFERENCE);                     
                    add(foreignKeyPanel, BorderLayout.CENTER);
                    revalidate();
                }
                else if (e.getItem().equals(NOT_DISTRIBUTED)){
                    element.setTimestenPartitionType(TTPartitionType.NONE);
                    revalidate();
                }
                invalidate();
                repaint();
            }
        });
    }
    
    /**
     * Refreshes both inner panels from the current element and table; the null checks cover a call
     * before initialiseComponents has created them.
     */
    protected void initialisePanel(){
        if(foreignKeyPanel != null){
            foreignKeyPanel.refreshFKValues();
        }
        if(columnSelection != null){
            columnSelection.refreshHashColumns();
        }
    }
    
    /**
     * True at the first FKConstraint found among the edited table's constraints, false when there
     * are none.
     */
    private boolean containsFK(){
        for(Constraint constraint: getUpdatedObject().getConstraints()){
            if(constraint instanceof FKConstraint){
                return true;
            }
        }
        return false;
    }

    
    /**
     * Lets the user pick one of the table's foreign keys; the chosen name goes to element and the
     * key's column pairs are listed in the table below.
     */
    private class DistributedReferencePanel extends JPanel implements ItemListener {
        private JComboBox<FKConstraint> foreignKeyCombo;
        private JTable constraintTable;
        private ConstraintJtableModel tableModel;
        private FKConstraint currentConstraint;
        
        public DistributedReferencePanel() {
            setLayout(new BorderLayout());
            JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JLabel foreignKeyLabel = new JLabel(Messages.getString("TimesTen.common.FK"));
            foreignKeyCombo = new JComboBox<FKConstraint>();
            // Listens to its own combo, so every selection change, including those caused by
            // refreshFKValues, reaches itemStateChanged.
            foreignKeyCombo.addItemListener(this);
            top.add(foreignKeyLabel);
            top.add(foreignKeyCombo);
            add(top, BorderLayout.NORTH);
            tableModel = new ConstraintJtableModel();
            constraintTable = new JTable(tableModel);
            add(new JScrollPane(constraintTable), BorderLayout.CENTER);
        }
        
        @Override
        public void setEnabled(boolean enabled){
            foreignKeyCombo.setEnabled(enabled);
            super.setEnabled(enabled);
        }
        
        /**
         * Refills the combo with the table's foreign keys and reselects the one stored on element.
         * Example: stored FK_A is not among FK_B, FK_C, so element takes FK_B and index 0 is
         * selected; stored FK_C is found, so index 1 is selected.
         */
        public void refreshFKValues(){
            foreignKeyCombo.removeAllItems();
            String currentSelectedFK = element.getForeignKey();
            boolean containsFK = false;
            for(Constraint constraint : getUpdatedObject().getConstraints()){
                // Matches by type name rather than instanceof; the cast below relies on this
                // match.
                if(constraint.getConstraintType().equals("FKConstraint")){
                    foreignKeyCombo.addItem((FKConstraint) constraint);
                    if(constraint.getName().equals(currentSelectedFK)){
                        containsFK = true;
                    }
                }
            }
            if((element.getForeignKey().equals("") || containsFK == false)  && foreignKeyCombo.getItemCount() > 0){
                element.setForeignKey(foreignKeyCombo.getItemAt(0).getName());
                foreignKeyCombo.setSelectedIndex(0);
            }
            if(containsFK != false ){
                for(int index = 0; index < foreignKeyCombo.getItemCount(); index++){
                    if(foreignKeyCombo.getItemAt(index).getName().equals(currentSelectedFK)){
                    	foreignKeyCombo.setSelectedIndex(index);
                        return;
                    }
                }
            }       
        }
        
        /**
         * Fires for both the deselected and the selected item; on a change from FK_B to FK_C the
         * key is set from FK_B, then from FK_C, so the selected one is left on element.
         */
        @Override
        public void itemStateChanged(ItemEvent item) {
            String name = item.getItem().toString();
            element.setForeignKey(name);
            currentConstraint = (FKConstraint) foreignKeyCombo.getSelectedItem();
            tableModel.fireTableDataChanged();
        }
        
        /**
         * Rows are the columns of currentConstraint; column 0 is the local column and column 1 the
         * column at the same position in the referenced constraint.
         */
        private class ConstraintJtableModel extends AbstractTableModel {
            private final String []HEADER = {
                    Messages.getString("PartitionTablePanel.localColumn"), 
                    Messages.getString("PartitionTablePanel.referencedColumn")
            };
            @Override
            public int getRowCount() {
                if(currentConstraint == null){
                    return 0;
                }
                return currentConstraint.getColumns().length;
            }
            
            @Override
            public int getColumnCount() {
                return 2;
            }
            
            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                if(currentConstraint == null){
                    return null;
                }
                if(columnIndex == 0){
                    return currentConstraint.getColumns()[rowIndex];
                }
                if(columnIndex == 1){
                    try{
                        // The referenced constraint is resolved on every call; when resolving
                        // fails the cell is left empty.
                        Constraint pk = (Constraint) currentConstraint.getReferenceID().resolveID();
                        return pk.getColumns()[rowIndex];
                    }
                    catch (DBException exception){
                        return null;
                    }
                }
                return null;
            }
            
            @Override
            public String getColumnName(int column){
                return HEADER[column];
            }
            
        }
    }
    
    /**
     * Shuttle of the table's columns whose chosen list is kept in step with element's hash
     * columns.
     */
    private class DistributedHashPanel extends ShuttlePanel<Column> implements ShuttleListener {
        
        public DistributedHashPanel() {
            super(null,Messages.getString("PartitionTablePanel.availableColumns"), 
                    Messages.getString("PartitionTablePanel.selectedColumns"));
            getShuttle().addShuttleListener(this);
        }
        
        /**
         * Splits the table's columns into available and chosen by membership in element's hash
         * list, then rewrites that list. Example: hash [C, X] with table columns A, B, C gives
         * chosen [C], available [A, B] and hash [C].
         */
        public void refreshHashColumns(){
            Table table = getUpdatedObject();
            List<Column> columnsFrom = new ArrayList<Column>();
            List<Column> columnsTo = new ArrayList<Column>();
            for(Column column: table.getColumns()){
                if(element.getColumnHash().contains(column)){
                    columnsTo.add(column);
                }
                else{
                    columnsFrom.add(column);
                }
            }
            // Differing counts mean some hash columns are no longer in the table, so the hash
            // order is filtered; when counts match, the hash list's own order replaces table
            // order.
            if(element.getColumnHash().size() != columnsTo.size()){
                List<Column> orderList = new ArrayList<Column>(columnsTo.size());
                for(Column column: element.getColumnHash()){
                    if(columnsTo.contains(column)){
                        orderList.add(column);
                    }
                }
                columnsTo = orderList;
            }
            else{
                columnsTo.clear();
                columnsTo.addAll(element.getColumnHash());
            }
            // columnsTo is a separate list in both branches, so clearing the hash list here does
            // not empty it.
            element.getColumnHash().clear();
            for(Column column: columnsTo){
                element.getColumnHash().add(column);
            }
            setFromList(columnsFrom);
            setToList(columnsTo);
        }
        
        /**
         * Replaces element's hash columns with the chosen list in shuttle order and sets the type
         * to HASH.
         */
        public void refreshElementColumns(){
            element.getColumnHash().clear();
            for(Object column: mdlTo.toArray() ){
                element.getColumnHash().add((Column)column);
            }
            element.setTimestenPartitionType(TTPartitionType.HASH);
        }

        /**
         * Move, remove and reorder events all resynchronize element from the chosen list.
         */
        @Override
        public void shuttleItemsMoved(ShuttleEvent paramShuttleEvent) {
            refreshElementColumns();
        }

        @Override
        public void shuttleItemsRemoved(ShuttleEvent paramShuttleEvent) {
            refreshElementColumns();
        }


        @Override
        public void shuttleItemsReordered(ShuttleEvent paramShuttleEvent) {
            refreshElementColumns();
        }
        
        
        
    }

}
