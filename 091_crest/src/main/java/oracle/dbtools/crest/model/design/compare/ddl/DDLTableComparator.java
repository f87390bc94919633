/*
 * Compares a source and a target relational table property by property, and can copy the chosen
 * differences from source to target. The constructor fills propertiesList with one holder per
 * property. Each holder carries the left and right values as text and flags for modified,
 * selected, excluded or filtered. copySelectedProperties later reads the selected holders and
 * writes them into the target table and its proxy. Column order is judged from the attached
 * comparison tree of column nodes when there is one, otherwise from the two tables' column lists.
 * The hasToBe methods read the same holders to decide how the target must change.
 */
package oracle.dbtools.crest.model.design.compare.ddl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.PropertyHolder;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;

public class DDLTableComparator extends PropertiesComparator {

	private final Table sourceTable;
	private final Table targetTable;
	private TableProxy sourceTableProxy;
	private TableProxy targetTableProxy;
	private CompareRelationalModels selectionObject;
	private StorageDesign storageDesign;

	/**
	 * Static, so one list is shared by every instance of this class; both getters below return
	 * this same list.
	 */
	protected static List propertiesFilterList = new ArrayList();

	/**
	 * Constructor
	 * 
	 * @param sourceTable
	 *            Table on the left side
	 * @param targetTable
	 *            Table on the right side
	 * @param sourceProxy
	 *            Proxy of the left table
	 * @param targetProxy
	 *            Proxy of the right table
	 */
	public DDLTableComparator(Table sourceTable, Table targetTable, TableProxy sourceProxy, TableProxy targetProxy) {
		super(sourceTable, targetTable);
		this.sourceTable = sourceTable;
		this.targetTable = targetTable;
		this.sourceTableProxy = sourceProxy;
		this.targetTableProxy = targetProxy;
		// The storage design comes from the source table, or from the target table when only
		// the target exists.
		Table designTable = (sourceTable != null) ? sourceTable : targetTable;
		// designTable must not be null, so at least one of the two tables is required.
		// storageDesign is looked up for that table's selected RDBMS site and later formats column
		// names.
		Design design = designTable.getDesign();
		this.storageDesign = design.getStorageDesign(designTable.getSelectedRDBMSSite());
		// The fields above are assigned first because initPropertiesList reads both tables, both
		// proxies and storageDesign (through getElementsToString).
		initPropertiesList();
		initPropertiesFilterList();
	}

	@Override
	public void copySelectedProperties() {
		// The generic copy runs first, then the table-specific properties handled by
		// copyPropertiesFromTableToTable.
		copyPropertiesFromLeftToRight();
		copyPropertiesFromTableToTable();
	}

	@Override
	protected void initPropertiesList() {
		// Holders are added in a fixed order: name, schema (only when at least one proxy exists),
		// comments and notes, then the table properties below, ending with column order.
		initNameProperty();
		if (sourceTableProxy != null || targetTableProxy != null) {
			initSchemaProperty();
		}
		initCommentsAndNotes();
		EngPropertyHolder ph = new PropertyHolder(TEMP_TABLE_SCOPE);
		ph.setLeftValue(sourceTable != null ? sourceTable.getScope() : ""); //$NON-NLS-1$
		ph.setRightValue(targetTable != null ? targetTable.getScope() : ""); //$NON-NLS-1$
		// The same pattern repeats for each property below. A missing table shows as "", and an
		// excluded property is only flagged excluded. Modified and selected are set only when both
		// tables exist and their values differ, so a one-sided comparison marks nothing.
		if (isExcludedFromComparison(TEMP_TABLE_SCOPE))
			ph.setExcluded(true);
		else if ((sourceTable != null && targetTable != null) && !sourceTable.getScope().equals(targetTable.getScope())) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		ph = new PropertyHolder(TABLE_TYPE);
		ph.setLeftValue(sourceTable != null ? sourceTable.getDesign().getDesignLevelSettings().getClassificationTypeNameByID(sourceTable.getTypeID()) : ""); //$NON-NLS-1$
		ph.setRightValue(targetTable != null ? targetTable.getDesign().getDesignLevelSettings().getClassificationTypeNameByID(targetTable.getTypeID()) : ""); //$NON-NLS-1$
		if (isExcludedFromComparison(TABLE_TYPE))
			ph.setExcluded(true);
		else if ((sourceTable != null && targetTable != null) && !sourceTable.getTypeID().equals(targetTable.getTypeID())) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		ph = new PropertyHolder(STRUCTURED_TYPE);
		if (sourceTable != null && sourceTable.getBasedOnStructuredType() != null)
			ph.setLeftValue(sourceTable.getBasedOnStructuredType().getName());
		else
			ph.setLeftValue(""); //$NON-NLS-1$
		if (targetTable != null && targetTable.getBasedOnStructuredType() != null)
			ph.setRightValue(targetTable.getBasedOnStructuredType().getName());
		else
			ph.setRightValue(""); //$NON-NLS-1$
		if (isExcludedFromComparison(STRUCTURED_TYPE))
			ph.setExcluded(true);
		else if ((sourceTable != null && targetTable != null) && (sourceTable.getBasedOnStructuredType() != targetTable.getBasedOnStructuredType())) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		ph = new PropertyHolder(MIN_VOLUMES);
		ph.setLeftValue(sourceTable != null ? sourceTable.getMinVolumes() : ""); //$NON-NLS-1$
		ph.setRightValue(targetTable != null ? targetTable.getMinVolumes() : ""); //$NON-NLS-1$
		if (isExcludedFromComparison(MIN_VOLUMES))
			ph.setExcluded(true);
		else if ((sourceTable != null && targetTable != null) && !sourceTable.getMinVolumes().equals(targetTable.getMinVolumes())) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		ph = new PropertyHolder(EXPECTED_VOLUMES);
		ph.setLeftValue(sourceTable != null ? sourceTable.getExpectedVolumes() : ""); //$NON-NLS-1$
		ph.setRightValue(targetTable != null ? targetTable.getExpectedVolumes() : ""); //$NON-NLS-1$
		if (isExcludedFromComparison(EXPECTED_VOLUMES))
			ph.setExcluded(true);
		else if ((sourceTable != null && targetTable != null) && !sourceTable.getExpectedVolumes().equals(targetTable.getExpectedVolumes())) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		ph = new PropertyHolder(MAX_VOLUMES);
		ph.setLeftValue(sourceTable != null ? sourceTable.getMaxVolumes() : ""); //$NON-NLS-1$
		ph.setRightValue(targetTable != null ? targetTable.getMaxVolumes() : ""); //$NON-NLS-1$
		if (isExcludedFromComparison(MAX_VOLUMES))
			ph.setExcluded(true);
		else if ((sourceTable != null && targetTable != null) && !sourceTable.getMaxVolumes().equals(targetTable.getMaxVolumes())) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		ph = new PropertyHolder(GROWTH_PERCENT);
		ph.setLeftValue(sourceTable != null ? sourceTable.getGrowthPercent() : ""); //$NON-NLS-1$
		ph.setRightValue(targetTable != null ? targetTable.getGrowthPercent() : ""); //$NON-NLS-1$
		if (isExcludedFromComparison(GROWTH_PERCENT))
			ph.setExcluded(true);
		else if ((sourceTable != null && targetTable != null) && !sourceTable.getGrowthPercent().equals(targetTable.getGrowthPercent())) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		ph = new PropertyHolder(GROWTH_TYPE);
		ph.setLeftValue(sourceTable != null ? sourceTable.getGrowthType() : ""); //$NON-NLS-1$
		ph.setRightValue(targetTable != null ? targetTable.getGrowthType() : ""); //$NON-NLS-1$
		if (isExcludedFromComparison(GROWTH_TYPE))
			ph.setExcluded(true);
		else if ((sourceTable != null && targetTable != null) && !sourceTable.getGrowthType().equals(targetTable.getGrowthType())) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		ph = new PropertyHolder(NORMAL_FORM);
		ph.setLeftValue(sourceTable != null ? sourceTable.getNormalForm() : ""); //$NON-NLS-1$
		ph.setRightValue(targetTable != null ? targetTable.getNormalForm() : ""); //$NON-NLS-1$
		if (isExcludedFromComparison(NORMAL_FORM))
			ph.setExcluded(true);
		else if ((sourceTable != null && targetTable != null) && !sourceTable.getNormalForm().equals(targetTable.getNormalForm())) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		ph = new PropertyHolder(ADEQUATELY_NORMALIZED);
		ph.setLeftValue(sourceTable != null ? sourceTable.getAdequatelyNormalized() : ""); //$NON-NLS-1$
		ph.setRightValue(targetTable != null ? targetTable.getAdequatelyNormalized() : ""); //$NON-NLS-1$
		if (isExcludedFromComparison(ADEQUATELY_NORMALIZED))
			ph.setExcluded(true);
		else if ((sourceTable != null && targetTable != null) && !sourceTable.getAdequatelyNormalized().equals(targetTable.getAdequatelyNormalized())) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		ph = new PropertyHolder(COLUMNS_ORDER);

		// Values are the "; "-joined formatted column names, for example "ID; NAME".
		ph.setLeftValue(sourceTable != null ? getElementsToString(sourceTable) : ""); //$NON-NLS-1$
		ph.setRightValue(targetTable != null ? getElementsToString(targetTable) : ""); //$NON-NLS-1$
		if (isExcludedFromComparison(COLUMNS_ORDER))
			ph.setExcluded(true);
		else {
			// Here modified and selected follow only the order test, not a comparison of the two
			// value strings.
			if (!equalColumnsOrderNew(sourceTable, targetTable)) {
				ph.setSelected(true);
				ph.setModified(true);
			}
			// With useColumnsOrder off, a differing order is still marked modified but stays
			// unselected.
			if (!useColumnsOrder)
				ph.setSelected(false);
		}
		propertiesList.add(ph);
	}

	public static List getStaticPropertiesFilterList() {
		return propertiesFilterList;
	}

	public List getPropertiesFilterList() {
		return propertiesFilterList;
	}

	private void copyPropertiesFromTableToTable() {
		// Copies only when both tables exist. Each selected holder maps by name to one setter on
		// the target, and holders with no branch here, column order among them, are skipped. A
		// selected schema is copied as the source proxy's schema name, only when both proxies
		// exist and the source has a schema.
		if (sourceTable != null && targetTable != null) {
			for (Iterator it = propertiesList.iterator(); it.hasNext();) {
				EngPropertyHolder ph = (EngPropertyHolder) it.next();
				if (ph.isSelected()) {
					if (ph.getName().equals(TEMP_TABLE_SCOPE))
						targetTable.setScope(sourceTable.getScope());
					else if (ph.getName().equals(TABLE_TYPE))
						targetTable.setTypeID(sourceTable.getTypeID());
					else if (ph.getName().equals(STRUCTURED_TYPE))
						targetTable.setBasedOnStructuredType(sourceTable.getBasedOnStructuredType());
					else if (ph.getName().equals(MIN_VOLUMES))
						targetTable.setMinVolumes(sourceTable.getMinVolumes());
					else if (ph.getName().equals(EXPECTED_VOLUMES))
						targetTable.setExpectedVolumes(sourceTable.getExpectedVolumes());
					else if (ph.getName().equals(MAX_VOLUMES))
						targetTable.setMaxVolumes(sourceTable.getMaxVolumes());
					else if (ph.getName().equals(GROWTH_PERCENT))
						targetTable.setGrowthPercent(sourceTable.getGrowthPercent());
					else if (ph.getName().equals(GROWTH_TYPE))
						targetTable.setGrowthType(sourceTable.getGrowthType());
					else if (ph.getName().equals(NORMAL_FORM))
						targetTable.setNormalForm(sourceTable.getNormalForm());
					else if (ph.getName().equals(ADEQUATELY_NORMALIZED))
						targetTable.setAdequatelyNormalized(sourceTable.getAdequatelyNormalized());
					else if (ph.getName().equals(SCHEMA) && sourceTableProxy != null && targetTableProxy != null)
						if (sourceTableProxy.getUserSchema() != null)
							targetTableProxy.setUserSchema(sourceTableProxy.getUserSchema().getName());
				}
			}
		}
	}

	public CompareRelationalModels getSelectionObject() {
		return selectionObject;
	}

	public void setLeftSelectionObject(CompareRelationalModels leftSelectionObject) {
		this.selectionObject = leftSelectionObject;
	}

	public String getLeftName() {
		// Formats the localized source label around the table name; returns "" when there is no
		// source table.
		return sourceTable != null ? MessageFormat.format(Messages.getString("DDLTableComparator.sourceTable"), sourceTable.getName()) : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getRightName() {
		return targetTable != null ? MessageFormat.format(Messages.getString("DDLTableComparator.targetTable"), targetTable.getName()) : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Builds a "; "-separated list of formatted element names, for example "A; B; C" for three
	 * columns. It needs storageDesign, which the constructor sets.
	 */
	private String getElementsToString(Table sourceTable) {
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		// The first name is appended bare and later ones get a "; " prefix, so a table without
		// elements yields "".
		for (Iterator it = Arrays.asList(sourceTable.getElements()).iterator(); it.hasNext();) {
			ContainedObject co = (ContainedObject) it.next();
			if (first) {
				sb.append(storageDesign.getFormatedName(co.getName()));
				first = false;
			} else {
				sb.append("; ").append(storageDesign.getFormatedName(co.getName())); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}

	/**
	 * Walks the source columns by position. Once the index passes the end of a shorter target, it
	 * returns true. A position makes it return false only if the target column was not imported
	 * from that source column, has another name, and either has another data type or bears the
	 * name of some source column. For example, source [ID, NAME] and target [ID, LABEL] with equal
	 * types, and no LABEL in the source, still count as equal.
	 */
	private boolean equalColumnOrder(Table sourseTable, Table targetTable) {
		if (sourceTable != null && targetTable != null) {
			ContainedObject[] sourseColumns = sourseTable.getElements();
			ContainedObject[] targetColumns = targetTable.getElements();

			for (int i = 0; i < sourseColumns.length; i++) {
				if (i > targetColumns.length - 1) return true;

				Column sCol = (Column) sourseColumns[i];
				Column tCol = (Column) targetColumns[i];

				if (tCol.getImportedId() == null || !sCol.getObjectID().equals(tCol.getImportedId()))// the target column isn't from the source table
					if (!tCol.getName().equals((sCol).getName()))// the target has different name with the source
						if (!tCol.getDataType().toString().equals(sCol.getDataType().toString())
								|| sCol.getContainer().getElementByName(tCol.getName()) != null) {
							return false;
						}
			}
		}
		return true;
	}

	private boolean equalColumnsOrderNew(Table sourseTable, Table targetTable) {

		// With a comparison tree attached, order is read from its column nodes; otherwise the two
		// tables are compared directly.
		if (getLeftSelectionObject() != null) {
			CompareRelationalModels[] cnodes = getColumnNodes(getSelectionObject());
			for (int i = 0; i < cnodes.length; i++) {
				CompareRelationalModels colnode = cnodes[i];

				// A new column followed anywhere later by an unchanged column means an insert in
				// the middle. For example, nodes [A unchanged, B new, C unchanged] give false at
				// B, while new columns only at the end keep the order equal.
				if (colnode.getStatus() == ModelIdObjectSelection.STATE_NEW) {
					if (isBeforeUnchangedColumn(i, cnodes)) return false;
				}

				// An existing column's position i among the kept nodes must equal the index of its
				// matching target column. For example, A at position 0 matched to a target column
				// at index 1 gives false.
				if (colnode.getStatus() == ModelIdObjectSelection.STATE_UNCHANGED || colnode.getStatus() == ModelIdObjectSelection.STATE_MODIFIED) {
					Column rcolumn = (Column) colnode.getCorrespondentNode().getObject();

					if (rcolumn != null && i != rcolumn.getIndex()) return false;
				}
			}
			return true;
		} else {
			return equalColumnOrder(sourseTable, targetTable);
		}

	}

	private CompareRelationalModels[] getColumnNodes(CompareRelationalModels tableNode) {
		List list = new ArrayList();
		// The first child of the table node is taken as the group holding the column nodes.
		CompareRelationalModels columns = (CompareRelationalModels) tableNode.getChild(0);
		int nod_number = columns.getNumberOfChildren();
		for (int i = 0; i < nod_number; i++) {
			CompareRelationalModels cnode = (CompareRelationalModels) columns.getChild(i);
			// keep existing columns and only the selected new ones
			if (cnode.getStatus() != ModelIdObjectSelection.STATE_DELETED) {
				if (cnode.isSelected() && cnode.getStatus() == ModelIdObjectSelection.STATE_NEW || cnode.getStatus() != ModelIdObjectSelection.STATE_NEW) {
					list.add(cnode);
				}
			}
		}
		return (CompareRelationalModels[]) list.toArray(new CompareRelationalModels[0]);
	}

	private boolean isBeforeUnchangedColumn(int index, CompareRelationalModels[] cnodes) {
		// Scans only the nodes after index and returns true at the first unchanged one.
		for (int i = index + 1; i < cnodes.length; i++) {
			if (cnodes[i].getStatus() == ModelIdObjectSelection.STATE_UNCHANGED) return true;
		}
		return false;
	}

	/**
	 * Returns true when both tables exist and a selected holder is one of these: the schema (while
	 * settings is null or includes the schema in DDL), the structured type, the spatial table
	 * flag, or a column order that still differs. Otherwise it defers to hasCreateProperties. With
	 * either table missing it returns false.
	 */
	protected boolean hasToBeRename() {
		if ((sourceTable != null && targetTable != null)) {
			for (Iterator it = propertiesList.iterator(); it.hasNext();) {
				EngPropertyHolder ph = (EngPropertyHolder) it.next();
				if (ph.isSelected()) {
					if (ph.getName().equals(SCHEMA) && (settings == null || settings.isIncludeSchemaInDDL())) return true;
					if (ph.getName().equals(STRUCTURED_TYPE)) return true;
					if (ph.getName().equals(SPATIAL_TABLE)) return true;
					if (ph.getName().equals(COLUMNS_ORDER) && !equalColumnsOrderNew(sourceTable, targetTable)) return true;
				}
			}
			return hasCreateProperties();
		}
		return false;
	}

	protected boolean hasToBeRenameOnly() {
		// Returns true only when hasToBeRename is false, both tables exist and the first NAME
		// holder found is selected.
		if (!hasToBeRename() && (sourceTable != null && targetTable != null)) {
			for (Iterator it = propertiesList.iterator(); it.hasNext();) {
				EngPropertyHolder ph = (EngPropertyHolder) it.next();
				if (ph.getName().equals(NAME)) return ph.isSelected();
			}
		}
		return false;
	}

	protected boolean hasToBeDrop() {
		// A table present only on the target side always needs a drop; all other cases go to the
		// superclass.
		if (sourceTable == null && targetTable != null) return true;
		return super.hasToBeDrop();
	}

	protected void initSchemaProperty() {
		EngPropertyHolder ph = new PropertyHolder(SCHEMA);
		ph.setLeftValue((sourceTableProxy != null && sourceTableProxy.getUserSchema() != null ? sourceTableProxy.getUserSchema().getName() : "")); //$NON-NLS-1$
		ph.setRightValue((targetTableProxy != null && targetTableProxy.getUserSchema() != null ? targetTableProxy.getUserSchema().getName() : "")); //$NON-NLS-1$
		if (isExcludedFromComparison(SCHEMA)) ph.setExcluded(true);
		else {
			// Schema names are compared exactly or ignoring case, depending on caseSensitive, so
			// "HR" and "hr" count as equal when caseSensitive is false. A difference is always
			// marked modified, but it is selected only with useSchema and otherwise flagged
			// filtered.
			if (caseSensitive) {
				if (!ph.getLeftValue().equals(ph.getRightValue())) {
					ph.setModified(true);
					if (useSchema) ph.setSelected(true);
					else ph.setFiltered(true);
				}
			} else {
				if (!ph.getLeftValue().equalsIgnoreCase(ph.getRightValue())) {
					ph.setModified(true);
					if (useSchema) ph.setSelected(true);
					else ph.setFiltered(true);
				}
			}
		}
		propertiesList.add(ph);
	}

	public Table getSourceTable() {
		return sourceTable;
	}

	public TableProxy getSourceTableProxy() {
		return sourceTableProxy;
	}

	public Table getTargetTable() {
		return targetTable;
	}

	public TableProxy getTargetTableProxy() {
		return targetTableProxy;
	}

	public void presetColumnsOrder() {
		EngPropertyHolder ph = getPropertyHolderByName(COLUMNS_ORDER);
		// Does nothing when no COLUMNS_ORDER holder exists.
		if (ph != null) {
			// With a tree, the left value is built from the kept column nodes, so it lists only
			// the selected new columns. Both flags are reset to false when the orders match.
			if (getLeftSelectionObject() != null) {

				ph.setRightValue(targetTable != null ? getElementsToString(targetTable) : ""); //$NON-NLS-1$

				CompareRelationalModels[] nodes = getColumnNodes(getSelectionObject());
				ph.setLeftValue(sourceTable != null ? getElementsToString(nodes) : ""); //$NON-NLS-1$

				if (!equalColumnsOrderNew(sourceTable, targetTable)) {
					ph.setSelected(true);
					ph.setModified(true);
				} else {
					ph.setSelected(false);
					ph.setModified(false);
				}
			} else {
				// Without a tree, the flags are only raised here and never cleared, so a
				// difference marked earlier stays marked.
				ph.setLeftValue(sourceTable != null ? getElementsToString(sourceTable) : ""); //$NON-NLS-1$
				ph.setRightValue(targetTable != null ? getElementsToString(targetTable) : ""); //$NON-NLS-1$

				if (!equalColumnsOrderNew(sourceTable, targetTable)) {
					ph.setSelected(true);
					ph.setModified(true);
				}
			}

			// useColumnsOrder off overrides any selection made above.
			if (!useColumnsOrder) ph.setSelected(false);
		}
	}

	/**
	 * Same "; "-joined format as getElementsToString(Table), built from the objects behind the
	 * given nodes in their order.
	 */
	private String getElementsToString(CompareRelationalModels[] nodes) {
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		for (int i = 0; i < nodes.length; i++) {
			ContainedObject co = (ContainedObject) nodes[i].getObject();
			if (first) {
				sb.append(storageDesign.getFormatedName(co.getName()));
				first = false;
			} else {
				sb.append("; ").append(storageDesign.getFormatedName(co.getName())); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}
}
