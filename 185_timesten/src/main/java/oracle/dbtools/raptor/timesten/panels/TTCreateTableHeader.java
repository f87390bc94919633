/*
 * Adds TimesTen primary key index settings to the table info panel: a choice between a range and a
 * hash index, plus a page count that only hash uses. Both settings are read from and written back
 * to the TTPrimaryKeyIndexType property of the table being edited, so that property must already
 * exist when the constructor runs. The radio buttons write the index type through stateChanged,
 * and the page field writes the count when it loses focus. A listener on the table enables the
 * controls when a primary key is added and disables them when one is removed.
 */
package oracle.dbtools.raptor.timesten.panels;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.text.NumberTextField;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.ttdbobjects.TTPrimaryKeyIndexType;
import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ideimpl.db.DBUILayoutHelper;
import oracle.ideimpl.db.panels.table.TableInfoPanel;
import oracle.javatools.db.Constraint;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.PKConstraint;
import oracle.javatools.db.Table;
import oracle.javatools.db.event.DBObjectChange;
import oracle.javatools.db.event.DBObjectListener;
import oracle.javatools.dialogs.MessageDialog;

public class TTCreateTableHeader extends TableInfoPanel implements ChangeListener {

	private JRadioButton rangeIndex,hashIndex;
	private NumberTextField pages;
	private TTPrimaryKeyIndexType indexType;
	private JPanel setupPanel;
	private DBEditorConfig _config;


	public TTCreateTableHeader(DBEditorConfig config, DBUILayoutHelper helper) {
		_config = config;
		addTimesTenTableComponents(helper);
	}
	@Override
	protected void layoutComponents(DBUILayoutHelper helper){
		super.layoutComponents(helper);
	}
	/**
	 * Add the TT Timesten components to the panel
	 */
	private void addTimesTenTableComponents(DBUILayoutHelper helper) {
		// Add UI for Primary key index
		Table updatedObject = (Table) _config.getUpdatedObject();
		// Cast and later dereferenced without a null check, so the table must already carry this
		// property; TTLatestTablePanelLibrary creates it for new tables and builds it before
		// editing.
		indexType = (TTPrimaryKeyIndexType) updatedObject.getProperty("TTPrimaryKeyIndexType");
		rangeIndex = new JRadioButton(Messages.getString("TimestenTable.range"));
		hashIndex = new JRadioButton(Messages.getString("TimestenTable.hash"));
		pages = new NumberTextField(15);
		setupPanel = new JPanel();
		DBUILayoutHelper newHelper = new DBUILayoutHelper(this);
		setupPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimestenTable.indexConfiguration")));
		pages.setEnabled(false);
		ButtonGroup group = new ButtonGroup();
		group.add(rangeIndex);
		group.add(hashIndex);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(rangeIndex);
		panel.add(hashIndex);
		newHelper.add(new JLabel(Messages.getString("TimestenTable.indexType")));
		newHelper.add(panel);
		newHelper.nextRow();
		newHelper.add(new JLabel(Messages.getString("TimestenTable.pageSize")));
		newHelper.add(pages);
		newHelper.layout();
		helper.add(this, 2, 1, true, false);
		// Select the index type stored in the table property
		if(indexType.getIndexType().equals(TTPrimaryKeyIndexType.TTPrimaryKeyType.RANGE)) {
			rangeIndex.setSelected(true);
			pages.setEnabled(false);
			// For a range index the whole group starts disabled. If an edited table already has a
			// primary key, the check at the end of this method enables the group again, and the
			// page field stays off because hash is not selected.
			enableControl(false);
		}
		else {
			hashIndex.setSelected(true);
			pages.setText((Integer.toString(indexType.getPagesSize())));
		}
		// Listeners for the index button
		rangeIndex.addChangeListener(this);
		hashIndex.addChangeListener(this);
		// Enable and disable the ui when a primary key is added or removed
		updatedObject.addObjectListener(new DBObjectListener() {
			@Override
			public void objectUpdated(DBObjectChange objectsChanged) {
	          for(DBObject child:objectsChanged.getOwnedObjectsAdded()){
	        	  if(child instanceof PKConstraint) {
	        		  // PK constraint added
	        		  enableControl(true);
	        	  }
	          }
	          for(DBObject child:objectsChanged.getOwnedObjectsRemoved()){
	        	  if(child instanceof PKConstraint) {
	        		  enableControl(false);
	        	  }
	          }
			}});
		pages.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A disabled field, as under a range index or without a primary key, is not
				// validated.
				if(pages.isEnabled()) {
					if(pages.getText().isEmpty()) {
						MessageDialog.error(TTCreateTableHeader.this, Messages.getString("TimestenTable.pageError"), Messages.getString("TimesTen.common.error"), null);
						pages.setText("");
						pages.requestFocus();
					}
					else {
						// Only a count above zero is stored; zero, a negative or an unparsable number
						// clears the field and keeps focus.
						int pagesize;
						// For the text "20" the count 20 is stored; for "abc" the parse fails, the
						// value becomes 0 and the error path runs.
						try {
							pagesize = Integer.parseInt(pages.getText());
						} catch (NumberFormatException ex) {
							pagesize = 0;
						}
						if(pagesize > 0) 
							indexType.setPagesSize(pagesize);
						else {
							MessageDialog.error(TTCreateTableHeader.this, Messages.getString("TimestenTable.pageError"), Messages.getString("TimesTen.common.error"), null);
							pages.setText("");
							pages.requestFocus();
						}									
					}
				}
			}			
		});
		// A new table has no original object, so its controls wait for the primary key listener.
		// An edited table runs enableControl(true) only if its updated table already holds a
		// primary key; otherwise the controls keep the state set above.
		if(_config.getOriginalObject() == null)
			enableControl(false);
		else {
			// Decide on the primary key.
			if(hasPK()) {
				enableControl(true);
			}
		}
	}
	private boolean hasPK() {
		Table table = (Table) _config.getUpdatedObject();
		for(Constraint con: table.getConstraints()) {
			if(con instanceof PKConstraint) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Toggles the header and both radio buttons; the page field follows them and is enabled only
	 * while hash is selected.
	 */
	private void enableControl(boolean availability) {
		Component[]  compList = setupPanel.getComponents();
		for(Component ct:compList) {
			ct.setEnabled(availability);
		}
		this.setEnabled(availability);
		hashIndex.setEnabled(availability);
		rangeIndex.setEnabled(availability);
		pages.setEnabled(availability && hashIndex.isSelected());
	}
	@Override
	public void stateChanged(ChangeEvent e) {
		// A ChangeEvent also fires for rollover and press changes, so only a selected source is
		// acted on. The cast relies on this listener being registered only on the two radio
		// buttons.
		JRadioButton object = (JRadioButton) e.getSource();
		if(object.isSelected()) {
			// Range index
			if(object == rangeIndex) {
				indexType.setIndexType(TTPrimaryKeyIndexType.TTPrimaryKeyType.RANGE);
				// Switching to range drops the stored page count to 0 and blanks the field, so
				// returning to hash needs a new count.
				indexType.setPagesSize(0);
				pages.setText("");
				pages.setEnabled(false);
			}
			else {
				indexType.setIndexType(TTPrimaryKeyIndexType.TTPrimaryKeyType.HASH);				
				pages.setEnabled(true);
			}
		}		
	}
}
