package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import oracle.javatools.dialogs.MessageDialog;

/**
 * A table constraint with its ordered columns. For a foreign key, rName names the referenced
 * constraint, and rConstraint holds it once it is resolved.
 */
public class Constraint implements Comparable<Constraint> {
	
	private String 					name;
	private IndexInfo.ConstraintType	type;
	private List<Column>			columns;
	private String 					rName;
	private String					rTableName;
	private Constraint				rConstraint;
	private boolean					addConst;
	private static Logger _logger = Logger.getLogger(Constraint.class.getPackage().getName());
	
	/**
	 * Lets the user pick a distribution type; HASH and REFERENCE show an extra panel in the
	 * center, and DUPLICATE shows nothing.
	 */
	static class DistributionPanel extends JPanel{
		
		private static final long serialVersionUID = 1L;
		private LoadTableRow table;
		private JLabel _distLabel;
		private JComboBox<DistributionType> _distComboBox;
		private DistributedHashPanel _distHashPanel;
		private DistributedReferencePanel _distRefPanel;
		
		public DistributionPanel(LoadTableRow table){
			super();
			this.table = table;
			init();
		}
		
		private void init(){
			setLayout(new BorderLayout());
			JPanel distributionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			
			_distComboBox = new JComboBox<DistributionType>();
			_distComboBox.addItem(DistributionType.DUPLICATE);
			_distComboBox.addItem(DistributionType.HASH);
			_distComboBox.addItem(DistributionType.REFERENCE);
			_distLabel = new JLabel(Messages.getString("PartitionTablePanel.distributionMethod")); //$NON-NLS-1$
			_distLabel.setLabelFor(_distComboBox);
			distributionPanel.add(_distLabel);
			distributionPanel.add(_distComboBox);
			
			add(distributionPanel, BorderLayout.NORTH);
			
			_distHashPanel = new DistributedHashPanel();
			_distRefPanel = new DistributedReferencePanel(table.getConstraints());
		 	_distComboBox.addItemListener(new ItemListener(){
				
				public void itemStateChanged(ItemEvent e){
					
					// Removes the current center panel first, so only one detail panel is ever
					// shown.
					Component comp = ((BorderLayout)getLayout()).getLayoutComponent(BorderLayout.CENTER);
					if (comp != null){
						remove(comp);
					}
				
					if (e.getItem().equals(DistributionType.DUPLICATE)){
						revalidate();
					} 
					else if (e.getItem().equals(DistributionType.HASH)){
						add(_distHashPanel, BorderLayout.CENTER);
						_distHashPanel.refreshHashColumns(table.getAvailableColumns(), table.getTableDistribution().getHashColumns());
						revalidate();
					}
					else if (e.getItem().equals(DistributionType.REFERENCE)){
						add(_distRefPanel, BorderLayout.CENTER);
						_distRefPanel.refreshFKValues(table.getTableDistribution().getForeignKey());
						revalidate();
					}
					// Runs for both the deselect and the select event of a change; the second
					// event adds the new panel.
					invalidate();
					repaint();
				}
			});		
		 	
		 	// Selecting the stored type fires the listener when it differs from the first item,
		 	// which fills the detail panel. DUPLICATE is already selected, so nothing fires for
		 	// it.
		 	_distComboBox.setSelectedItem(table.getTableDistribution().getDistributionType());
			
		}
		
		/**
		 * Gets the TableDistribution for a table.
		 * @return the distribution chosen in this panel
		 */
		public TableDistribution getTableDistribution(){
			TableDistribution td = null;
			td = new TableDistribution((DistributionType)_distComboBox.getSelectedItem());
			// Hash columns or a foreign key are copied only for the matching type; otherwise the
			// distribution keeps an empty hash list and a null key.
			if (_distComboBox.getSelectedItem().equals(DistributionType.HASH)){
				td.setColumnHash(_distHashPanel.getSelectedHashColumns());
			}
			else if (_distComboBox.getSelectedItem().equals(DistributionType.REFERENCE)){
				td.setForeignKey(_distRefPanel.getCurrentConstraint());
			}
			return td;
		}
		
		/**
		 * Validates the Table Distribution for a table. If the user selected
		 * REFERENCE distribution, a foreign key must be selected.
		 * @return - false If the table distribution is invalid, true otherwise.
		 */
		public boolean validTableDistribution(){
			TableDistribution td = getTableDistribution();
			if (td == null){
				MessageDialog.error(this,
						Messages.getString("LoadTablesFromOracle.invalidTableDist"), //$NON-NLS-1$
						Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$
				return false;
			}
			
			// A REFERENCE distribution with no key chosen is rejected here, because getDDL would
			// fail on a null foreign key.
			if ((td.getDistributionType() == DistributionType.REFERENCE) &&
					td.getForeignKey() == null){
				MessageDialog.error(this,
						Messages.getString("LoadTablesFromOracle.invalidTableDistRef"), //$NON-NLS-1$
						Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$
				return false;
			}
			return true;
		}
		
		@Override
		public void setEnabled(boolean enabled){
			super.setEnabled(enabled);
			_distComboBox.setEnabled(enabled);
			_distHashPanel.setEnabled(enabled);
			_distRefPanel.setEnabled(enabled);
		}
		
	}
	
	static class DistributedHashPanel extends ShuttlePanel<Column> implements ShuttleListener{
		
		private static final long serialVersionUID = 1L;
		public DistributedHashPanel(){
			super(null, Messages.getString("PartitionTablePanel.availableColumns"), //$NON-NLS-1$
							Messages.getString("PartitionTablePanel.selectedColumns")); //$NON-NLS-1$
		}
		
		/**
		 * A column already chosen is left out of the available side, so it never appears on both
		 * sides. Contains relies on Column.equals, a case-insensitive name plus its position.
		 */
		public void refreshHashColumns(List<Column> availableColumns, List<Column> selectedColumns){
			List<Column> availableCols = new ArrayList<Column>();
			
			for (Column col : availableColumns){
				//we don't want to put selected columns in the available columns box
				if (!(selectedColumns.contains(col))){
					availableCols.add(col);
				}
			}
			setFromList(availableCols);
			setToList(selectedColumns);
			// Runs on every refresh, so this listener may be registered more than once; its
			// callbacks do nothing.
			getShuttle().addShuttleListener(this);
		}
		
		/**
		 * Not implemented but must be defined for this to be a ShuttleListener
		 */
		public void shuttleItemsMoved(ShuttleEvent e) {
			//Nothing is done here
		}

		/**
		 * Not implemented but must be defined for this to be a ShuttleListener
		 */
		public void shuttleItemsRemoved(ShuttleEvent e) {
			//Nothing is done here
		}

		/**
		 * Not implemented but must be defined for this to be a ShuttleListener
		 */
		public void shuttleItemsReordered(ShuttleEvent e) {
			//Nothing is done here
		}
		
		/**
		 * Returns a list of the columns that were selected for table distribution
		 * using hash method
		 * @return list of columns
		 */
		public List<Column> getSelectedHashColumns(){
			return getToList();
		}
		
		public void setEnabled(boolean enabled){
			super.setEnabled(enabled);
			getShuttle().setEnabled(enabled);
		}
		
	}
	
	/**
	 * Offers only foreign keys marked to be added, and shows each local column beside the column
	 * it references.
	 */
	static class DistributedReferencePanel extends JPanel implements ItemListener{
		
		private static final long serialVersionUID = 1L;
		private JComboBox<Constraint>		foreignKeyCombo;
		private JTable						constraintTable;
		private ConstraintJtableModel 		tableModel;
		private List<Constraint>			constraints;
		private Constraint 					currentConstraint;
		
		public DistributedReferencePanel(List<Constraint> constraints){
			super();
			this.constraints = constraints;
			setLayout(new BorderLayout());
			JPanel referencePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JLabel constraintLabel = new JLabel(Messages.getString("TimesTen.common.FK")); //$NON-NLS-1$
			foreignKeyCombo = new JComboBox<Constraint>();
			foreignKeyCombo.addItemListener(this);
			referencePanel.add(constraintLabel);
			referencePanel.add(foreignKeyCombo);
			
			tableModel = new ConstraintJtableModel();
			constraintTable = new JTable(tableModel);
			
			add(referencePanel, BorderLayout.NORTH);
			add(new JScrollPane(constraintTable), BorderLayout.CENTER);
		}
		
		public void setEnabled(boolean enabled){
			foreignKeyCombo.setEnabled(enabled);
			super.setEnabled(enabled);
		}
		
		public void refreshFKValues(Constraint currentConstraint){
			// Clearing the combo fires itemStateChanged, which resets currentConstraint until an
			// item is selected again.
			foreignKeyCombo.removeAllItems();
			
			for (Constraint c : constraints){
				if ((c.getConstraintType() == IndexInfo.ConstraintType.FOREIGN) && c.addConstraint() ){
					foreignKeyCombo.addItem(c);
				}
			}
			if (currentConstraint != null){
				foreignKeyCombo.setSelectedItem(currentConstraint);
			}
		}
	
		/**
		 * Sets the current constraint and updates the table model for the constraint table
		 */
		public void itemStateChanged(ItemEvent e) {
			currentConstraint =  (Constraint)foreignKeyCombo.getSelectedItem();
			tableModel.fireTableDataChanged();
		}
		
		/**
		 * @return currentConstraint
		 */
		public Constraint getCurrentConstraint(){
			return currentConstraint;
		}
		
		/**
		 * The table model for the constraint table that displays the local columns and the columns that they reference.
		 */
		private class ConstraintJtableModel extends AbstractTableModel	{
			
			private static final long serialVersionUID = 1L;
			private final String[] HEADER = {
					Messages.getString("PartitionTablePanel.localColumn"),  					 //$NON-NLS-1$
					Messages.getString("PartitionTablePanel.referencedColumn")  //$NON-NLS-1$
					};
			
			/**
			 * One row per local column; the referenced constraint must have at least as many
			 * columns, or getValueAt fails.
			 */
			public int getRowCount() {
				if (currentConstraint == null){
					return 0;
				}
				return currentConstraint.getColumns().size();
			}

			public int getColumnCount() {
				return 2;
			}

			public Object getValueAt(int rowIndex, int columnIndex) {
				if (currentConstraint == null) return null;
				if (columnIndex == 0){
					return currentConstraint.getColumns().get(rowIndex);
				} else if (columnIndex == 1){
					// Assumes rConstraint has been set for every foreign key listed in the combo.
					return currentConstraint.getRConstraint().getColumns().get(rowIndex);
				}
				return null;
			}
			
			@Override
			public String getColumnName(int columnIndex) {
				return HEADER[columnIndex];
			}
		}
	}
	
	public enum DistributionType {

		HASH		(Messages.getString("PartitionTablePanel.distributedByHash")), //$NON-NLS-1$
		DUPLICATE	(Messages.getString("PartitionTablePanel.duplicate")), //$NON-NLS-1$
		REFERENCE 	(Messages.getString("PartitionTablePanel.distributedByReference")); //$NON-NLS-1$

		private final String text;
		DistributionType (String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

	}
	
	public static class TableDistribution {
		
		DistributionType type;
		Constraint foreignKey;
		List<Column> hashColumns;
		
		public TableDistribution(DistributionType type){
			this.type = type;
			this.hashColumns = new ArrayList<Column>();
		}
		
		public DistributionType getDistributionType(){
			return this.type;
		}
		
		public Constraint getForeignKey(){
			return this.foreignKey;
		}
		
		public void setForeignKey(Constraint constraint){
			this.foreignKey = constraint;
		}
		
		public List<Column> getHashColumns(){
			return this.hashColumns;
		}
		
		public void setColumnHash(List<Column> selectedColumns){
			this.hashColumns = selectedColumns;
		}
		
		/**
		 * Gets the DDL of the alter table statement for this table distribution.
		 * @return - DDL alter table statement
		 */
		public String getDDL(){
			// Gives "\nALTER TABLE #TABLE# DISTRIBUTE BY HASH(A, B);" for hash columns A and B. The #TABLE#
			// placeholder is replaced by the caller. The keyword follows the type's constant name,
			// not its display text.
			StringBuilder sb = new StringBuilder();
			
			sb.append("\n");
			sb.append("ALTER TABLE #TABLE# ");
			sb.append(type == DistributionType.DUPLICATE ? "DUPLICATE" : "DISTRIBUTE BY " + type.name());
			
			
			// HASH with no columns writes no column list.
			if (type == DistributionType.HASH && !this.hashColumns.isEmpty()){
				sb.append("("); //$NON-NLS-1$
				sb.append(this.hashColumns.get(0));
				for (int j = 1; j < this.hashColumns.size(); j++){
					sb.append(", " + this.hashColumns.get(j)); //$NON-NLS-1$
				}
				sb.append(")"); //$NON-NLS-1$
			}
			else if (type == DistributionType.REFERENCE){
				sb.append("("); //$NON-NLS-1$
				sb.append(this.foreignKey.getName());
				sb.append(")"); //$NON-NLS-1$
			}
			
			sb.append(";"); //$NON-NLS-1$
			return sb.toString();
		}
	}
	
	public Constraint(String name, IndexInfo.ConstraintType type, String rName){
		this.name = name;
		this.type = type;
		this.rName = rName;
		columns = new ArrayList<Column>();
	}
	
	public String getName(){
		return name;
	}
	
	public IndexInfo.ConstraintType getConstraintType(){
		return type;
	}
	
	public String getRName(){
		return rName;
	}
	
	public List<Column> getColumns(){
		return columns;
	}
	
	/**
	 *@return a comma separated string of the columns of this constraint
	 */
	public String getColumnStr(){
		StringBuilder index = new StringBuilder();
		if (!columns.isEmpty()){
			index.append(columns.get(0));
			for (int i = 1; i < columns.size(); i++){
				index.append("," + columns.get(i)); //$NON-NLS-1$
			}
		}
		return index.toString();
	}
	
	/**
	 *@return addConst
	 */
	public boolean addConstraint(){
		return addConst;
	}
	
	/**
	 *@param addConst
	 */
	public void setAddConstraint(boolean addConst){
		this.addConst = addConst;
	}
	
	/**
	 * @return rConstraint
	 */
	public Constraint getRConstraint(){
		return this.rConstraint;
	}
	
	/**
	 * @param rConstraint
	 */
	public void setRConstraint(Constraint rConstraint){
		this.rConstraint = rConstraint;
	}
	
	/**
	 * @return rTableName
	 */
	public String getRTableName(){
		return this.rTableName;
	}
	
	/**
	 * @param rTableName
	 */
	public void setRTableName(String rTableName){
		this.rTableName = rTableName;
	}
	
	/**
	 * Adds a column to this constraint.
	 * @param name
	 * @param position
	 */
	public void addColumn(String name, int position){
		this.columns.add(new Column(name, position));
	}
	
	/**
	 * Checks whether this constraint has a column with the given name and position.
	 * @param name
	 * @param position
	 * @return true if the column is part of this constraint
	 */
	public boolean containsColumn(String name, int position){
		Column tmp = new Column(name, position);
		return columns.contains(tmp);
	}
	
	/**
	 * Two constraints are equal if their names, types and referenced constraint names
	 * are equal.
	 */
	@Override
	public boolean equals(Object o){
		// Any non-Constraint argument, or a null name or argument, throws; the exception is
		// logged and false is returned. There is no matching hashCode override.
		try {
			Constraint cmp = (Constraint)o;
			return (name.equalsIgnoreCase(cmp.getName()) && type == cmp.getConstraintType() &&
					(rName == null ? cmp.getRName() == null : rName.equalsIgnoreCase(cmp.getRName())));
		} catch (Exception e) {
			_logger.log(Level.INFO, e.getMessage());
			return false;
		}
	}
	
	/**
	 * A constraint is displayed by its name.
	 */
	public String toString(){
		return name;
	}
	
	/**
	 * Compares the type, then the name if the type is the same.
	 */
	public int compareTo(Constraint constraint){
			// Orders by the ordinal of the constraint type, then by name ignoring case; rName
			// plays no part, unlike in equals.
			if (this.type == constraint.getConstraintType()){
				if (this.name.equalsIgnoreCase(constraint.getName())){
					return 0;
				}
				return this.name.compareToIgnoreCase(constraint.getName());
			}
			return Integer.valueOf(this.type.ordinal()).compareTo(constraint.getConstraintType().ordinal());
	}
	
	/**
	 * Identified by a case-insensitive name plus its position within the constraint.
	 */
	static class Column{
		
		private String name;
		private int position;
		
		public Column (String name, int position){
			this.name = name;
			this.position = position;
		}
		
		public String getName(){
			return name;
		}
		
		public int getPosition(){
			return position;
		}
		
		@Override
		public boolean equals(Object o){
			try {
				Column cmp = (Column)o;
				return (name.equalsIgnoreCase(cmp.getName()) && position == cmp.getPosition());
			} catch (Exception e) {
				_logger.log(Level.INFO, e.getMessage());
				return false;
			}
		}
		
		public String toString(){
			return name;
		}
	}

}
