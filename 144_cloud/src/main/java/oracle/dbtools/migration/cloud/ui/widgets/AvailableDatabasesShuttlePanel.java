/*
 * Wraps a Shuttle widget whose two ListPickers hold the available and selected schema JLists, and
 * mirrors their contents to and from the CloudMigrationController. The constructor builds the
 * shuttle, and createShuttlePanel and the listener and update methods depend on that having run.
 * updateBothList copies what the lists show into the controller, updateBothListModelToUI refills
 * the lists from the controller, and cleanBothLists empties both sides. The two array-based update
 * methods replace a list's contents directly. The controller reference is static, so all instances
 * share it.
 */
package oracle.dbtools.migration.cloud.ui.widgets;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.bali.ewt.shuttle.ShuttleListener;
import oracle.dbtools.migration.cloud.CloudMigrationsResources;
import oracle.dbtools.migration.cloud.ui.controller.CloudMigrationController;
import oracle.dbtools.migration.cloud.ui.utils.Utilities;
import oracle.dbtools.raptor.ui.LayoutControl;

public class AvailableDatabasesShuttlePanel {

	/**
	 * Each constructor overwrites this with CloudMigrationController.getInstance(), and every
	 * instance reads the same static field.
	 */
	private static CloudMigrationController cloudMigrationController;
	JLabel availableDBs;
	JLabel selectedDBs;
	JList<String> availableDBList;
	/**
	 * These field models are the ones that cleanBothLists and updateBothListModelToUI put back on
	 * the JLists after setListData has swapped in other models.
	 */
	DefaultListModel<String> availableDBListModel;
	JList<String> selectedDBList;
	DefaultListModel<String> selectedDBListModel;
	Shuttle shuttle;
	ListPicker availableDBPicker;
	ListPicker selectedDBPicker;
	JPanel shuttlePanel;

	public AvailableDatabasesShuttlePanel() {
		cloudMigrationController = CloudMigrationController.getInstance();
		// Must run before any other method, since they all dereference the fields it sets.
		createShuttleStructure();
	}

	public void createShuttleStructure() {
		// Shuttle Creation
		availableDBListModel = populateAvailableSchemasListModel();
		availableDBList = new JList<String>(availableDBListModel);
		selectedDBListModel = new DefaultListModel<String>();
		selectedDBList = new JList<String>(selectedDBListModel);
		availableDBPicker = new ListPicker(availableDBList);
		selectedDBPicker = new ListPicker(selectedDBList);
		shuttle = new Shuttle();
		availableDBs = new JLabel(getNLS("AVALIABLE_DATABASES_PANEL_AVALIABLE_DATABASES"));
		selectedDBs = new JLabel(getNLS("SELECTED_DATABASES_PANEL_AVALIABLE_DATABASES"));

		// The labels go in under the Shuttle's FromHeader and ToHeader constraints, one per side.
		shuttle.add(availableDBs, "FromHeader");
		shuttle.add(selectedDBs, "ToHeader");
		shuttle.setFromPicker(availableDBPicker);
		shuttle.setToPicker(selectedDBPicker);

	}

	public JPanel createShuttlePanel() {
		// The shuttle is the only component, at row 0; XY fill and spring let it take all spare
		// width and height.
		int row = 0;

		JPanel panel = LayoutControl.GBC.createPanel();
		panel.add(shuttle, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP,
				LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));
		return panel;

	}

	protected String getNLS(String key) {
		return CloudMigrationsResources.get(key);
	}

	public DefaultListModel<String> populateAvailableSchemasListModel() {
		DefaultListModel<String> listModel = Utilities.createEmptyAvaliableListModel();
		return listModel;
	}

	/**
	 * JList.setListData builds a new model from the array and installs it, so availableDBListModel
	 * no longer backs the list until cleanBothLists or updateBothListModelToUI reinstalls it.
	 */
	public void updateAvailableSchemasListModel(String[] availableSchemas) {
		availableDBList.setListData(availableSchemas);
	}

	public void addShuttleListener(ShuttleListener shuttleListener) {
		shuttle.addShuttleListener(shuttleListener);
	}

	/**
	 * As with the available list, this detaches selectedDBListModel from its JList.
	 */
	public void updateSelectedSchemasListModel(String[] selectedSchemas) {
		selectedDBList.setListData(selectedSchemas);
	}

	/**
	 * Action listeners attach to the available-side picker only, and property listeners to the
	 * selected-side picker only.
	 */
	public void addAvailableSchemasActionListener(ActionListener actionListener) {
		availableDBPicker.addActionListener(actionListener);
	}

	public void addSelectedSchemasPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		selectedDBPicker.addPropertyChangeListener(propertyChangeListener);
	}

	/**
	 * Both controller lists are cleared first, so repeated calls replace rather than append. Each
	 * list is then copied in screen order from whichever model the JList holds now, including one
	 * installed by setListData. For selected {"B"} and available {"A","C"}, the controller
	 * receives "B" as selected, then "A" and "C" as available.
	 */
	public void updateBothList() {
		cloudMigrationController.cleanAvailableSchemas();
		cloudMigrationController.cleanSelectedSchemas();
		int selectedContentCount = selectedDBList.getModel().getSize();
		String selectedSchemaName;
		for (int i = 0; i < selectedContentCount; i++) {
			selectedSchemaName = selectedDBList.getModel().getElementAt(i);
			cloudMigrationController.addToSelectedSchemas(selectedSchemaName);
		}

		int avalilabelDBCount = availableDBList.getModel().getSize();
		String availableSchemaName;
		for (int i = 0; i < avalilabelDBCount; i++) {
			availableSchemaName = availableDBList.getModel().getElementAt(i);
			cloudMigrationController.addToAvailableSchemas(availableSchemaName);
		}

	}

	/**
	 * Clears the controller lists, puts the fields' models back on the JLists and clears them, so
	 * the casts always see a DefaultListModel.
	 */
	public void cleanBothLists() {
		cloudMigrationController.cleanAvailableSchemas();
		cloudMigrationController.cleanSelectedSchemas();
		selectedDBList.setModel(selectedDBListModel);
		availableDBList.setModel(availableDBListModel);
		((DefaultListModel<String>) selectedDBList.getModel()).clear();
		((DefaultListModel<String>) availableDBList.getModel()).clear();
		selectedDBList.removeAll();
		availableDBList.removeAll();
	}

	/**
	 * Clears the fields' models, puts them back on the JLists and fills them with the controller's
	 * saved lists, so repeated calls do not duplicate entries.
	 */
	public void updateBothListModelToUI() {
		selectedDBList.removeAll();
		availableDBList.removeAll();
		clearBothListModels();
		selectedDBList.setModel(selectedDBListModel);
		availableDBList.setModel(availableDBListModel);
		// Within each side, the order follows the controller's arrays.
		String[] savedSelectedSchemaList = cloudMigrationController.getSelectedSchemas();
		for (int i = 0; i < savedSelectedSchemaList.length; i++) {
			selectedDBListModel.addElement(savedSelectedSchemaList[i]);
		}

		String[] savedNonSelectedSchemaList = cloudMigrationController.getAvailableSchemas();
		for (int i = 0; i < savedNonSelectedSchemaList.length; i++) {
			availableDBListModel.addElement(savedNonSelectedSchemaList[i]);
		}
	}

	/**
	 * Returns false and clears neither model when either one is null; otherwise clears both and
	 * returns true. createShuttleStructure sets both, so right after construction the result is
	 * true.
	 */
	public boolean clearBothListModels() {
		if (selectedDBListModel == null || availableDBListModel == null) {
			return false;
		}
		if (selectedDBListModel != null) {
			selectedDBListModel.clear();
		}
		if (availableDBListModel != null) {
			availableDBListModel.clear();
		}
		return true;
	}

}
