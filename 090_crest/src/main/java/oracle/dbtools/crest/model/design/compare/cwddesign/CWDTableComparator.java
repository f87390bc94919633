/*
 * Compares two tables property by property and copies the selected differences from the source
 * table onto the target table. Each constructor builds an ordered list of holders: name, then
 * schema if a storage proxy was given, comment and notes, a set of table attributes, and finally
 * column order. A holder is marked modified and selected when both tables exist and their values
 * differ. copySelectedProperties runs the superclass's left-to-right copy first and this class's
 * table-specific copy second. Column order is judged either from the column nodes of a navigation
 * compare tree, when a left selection object is available, or by comparing columns position by
 * position. presetColumnsOrder recomputes that holder once the selection object is in place.
 */
package oracle.dbtools.crest.model.design.compare.cwddesign;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.PropertyHolder;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.TableProxy;

public class CWDTableComparator extends PropertiesComparator {

    /**
     * Left table; null when the table exists only on the target side, which makes hasToBeDrop
     * return true.
     */
    private final Table sourceTable;

    private final Table targetTable;
    
    /**
     * Storage-side proxies that carry the user schema. Only the four-argument constructor sets
     * them; otherwise both stay null and no schema holder is built.
     */
    private TableProxy sourceTableProxy;

    private TableProxy targetTableProxy;

    /**
     * Compare-tree node whose first child holds the left table's column nodes; it is set through
     * setLeftSelectionObject.
     */
    private CompareCWDDesigns selectionObject;

    public CWDTableComparator(Table sourceTable, Table targetTable) {
        super(sourceTable, targetTable);
        this.sourceTable = sourceTable;
        this.targetTable = targetTable;
        initPropertiesList();
    }
    
    public CWDTableComparator(Table sourceTable, Table targetTable, TableProxy sourceProxy, TableProxy targetProxy) {
        super(sourceTable, targetTable);
        this.sourceTable = sourceTable;
        this.targetTable = targetTable;
        this.sourceTableProxy = sourceProxy;
        this.targetTableProxy = targetProxy;
        // The proxies are assigned before initPropertiesList so that it can decide whether to add
        // the schema holder.
        initPropertiesList();
    }

    
    /**
     * Copy properties.
     */
    public void copySelectedProperties() {
        // The superclass copy runs first and the table-specific copy second. Each one acts only on
        // the holder names it recognises.
        copyPropertiesFromLeftToRight();
        copyPropertiesFromTableToTable();
    }

    /**
     * Inits the compared table properties.
     */
    protected void initPropertiesList() {        		
        initNameProperty();
        
        // Schema is considered when at least one proxy exists, but initSchemaProperty adds a
        // holder only when both proxies exist and both storage designs are open.
        if (sourceTableProxy != null || targetTableProxy != null) {
            initSchemaProperty();
        }
        initCommentsAndNotes();

        EngPropertyHolder engOption = new PropertyHolder(ABBREVIATION);
        engOption.setLeftValue(sourceTable != null ? sourceTable.getAbbreviation() : ""); //$NON-NLS-1$
        engOption.setRightValue(targetTable != null ? targetTable.getAbbreviation() : ""); //$NON-NLS-1$
        if (sourceTable != null && targetTable != null) {
            // The abbreviation is compared ignoring case, unlike the other attributes below: "EMP"
            // against "emp" is not flagged.
            if (!sourceTable.getAbbreviation().equalsIgnoreCase(targetTable.getAbbreviation())) {
                engOption.setModified(true);
                engOption.setSelected(true);
            }
        }

        propertiesList.add(engOption);
        
        engOption = new PropertyHolder(TEMP_TABLE_SCOPE);
        engOption.setLeftValue(sourceTable != null ? sourceTable.getScope() : ""); //$NON-NLS-1$
        engOption.setRightValue(targetTable != null ? targetTable.getScope() : ""); //$NON-NLS-1$
        if (sourceTable != null && targetTable != null) {
            if (!sourceTable.getScope().equals(targetTable.getScope())) {
                engOption.setModified(true);
                engOption.setSelected(true);
            }
        }

        propertiesList.add(engOption);
        
        engOption = new PropertyHolder(TABLE_TYPE);
        // The displayed values are classification type names looked up through each table's own
        // design settings, while the difference check compares the raw type IDs.
        engOption.setLeftValue(sourceTable != null ? sourceTable.getDesign().getDLSettings().getClassificationTypeNameByID(
                sourceTable.getTypeID()) : ""); //$NON-NLS-1$
        engOption.setRightValue(targetTable != null ? targetTable.getDesign().getDLSettings().getClassificationTypeNameByID(
                targetTable.getTypeID()) : ""); //$NON-NLS-1$
        if (sourceTable != null && targetTable != null) {
            if (!sourceTable.getTypeID().equals(targetTable.getTypeID())) {
                engOption.setModified(true);
                engOption.setSelected(true);
            }
        }

        propertiesList.add(engOption);
        
        engOption = new PropertyHolder(MIN_VOLUMES);
        engOption.setLeftValue(sourceTable != null ? sourceTable.getMinVolumes() : ""); //$NON-NLS-1$
        engOption.setRightValue(targetTable != null ? targetTable.getMinVolumes() : ""); //$NON-NLS-1$
        if (sourceTable != null && targetTable != null) {
            if (!sourceTable.getMinVolumes().equals(targetTable.getMinVolumes())) {
                engOption.setModified(true);
                engOption.setSelected(true);
            }
        }

        propertiesList.add(engOption);
        
        engOption = new PropertyHolder(EXPECTED_VOLUMES);
        engOption.setLeftValue(sourceTable != null ? sourceTable.getExpectedVolumes() : ""); //$NON-NLS-1$
        engOption.setRightValue(targetTable != null ? targetTable.getExpectedVolumes() : ""); //$NON-NLS-1$
        if (sourceTable != null && targetTable != null) {
            if (!sourceTable.getExpectedVolumes().equals(targetTable.getExpectedVolumes())) {
                engOption.setModified(true);
                engOption.setSelected(true);
            }
        }

        propertiesList.add(engOption);
        
        engOption = new PropertyHolder(MAX_VOLUMES);
        engOption.setLeftValue(sourceTable != null ? sourceTable.getMaxVolumes() : ""); //$NON-NLS-1$
        engOption.setRightValue(targetTable != null ? targetTable.getMaxVolumes() : ""); //$NON-NLS-1$
        if (sourceTable != null && targetTable != null) {
            if (!sourceTable.getMaxVolumes().equals(targetTable.getMaxVolumes())) {
                engOption.setModified(true);
                engOption.setSelected(true);
            }
        }

        propertiesList.add(engOption);
        
        engOption = new PropertyHolder(GROWTH_PERCENT);
        engOption.setLeftValue(sourceTable != null ? sourceTable.getGrowthPercent() : ""); //$NON-NLS-1$
        engOption.setRightValue(targetTable != null ? targetTable.getGrowthPercent() : ""); //$NON-NLS-1$
        if (sourceTable != null && targetTable != null) {
            if (!sourceTable.getGrowthPercent().equals(targetTable.getGrowthPercent())) {
                engOption.setModified(true);
                engOption.setSelected(true);
            }
        }

        propertiesList.add(engOption);
        
        engOption = new PropertyHolder(GROWTH_TYPE);
        engOption.setLeftValue(sourceTable != null ? sourceTable.getGrowthType() : ""); //$NON-NLS-1$
        engOption.setRightValue(targetTable != null ? targetTable.getGrowthType() : ""); //$NON-NLS-1$
        if (sourceTable != null && targetTable != null) {
            if (!sourceTable.getGrowthType().equals(targetTable.getGrowthType())) {
                engOption.setModified(true);
                engOption.setSelected(true);
            }
        }

        propertiesList.add(engOption);
        
        engOption = new PropertyHolder(NORMAL_FORM);
        engOption.setLeftValue(sourceTable != null ? sourceTable.getNormalForm() : ""); //$NON-NLS-1$
        engOption.setRightValue(targetTable != null ? targetTable.getNormalForm() : ""); //$NON-NLS-1$
        if (sourceTable != null && targetTable != null) {
            if (!sourceTable.getNormalForm().equals(targetTable.getNormalForm())) {
                engOption.setModified(true);
                engOption.setSelected(true);
            }
        }

        propertiesList.add(engOption);
        
        engOption = new PropertyHolder(ADEQUATELY_NORMALIZED);
        engOption.setLeftValue(sourceTable != null ? sourceTable.getAdequatelyNormalized() : ""); //$NON-NLS-1$
        engOption.setRightValue(targetTable != null ? targetTable.getAdequatelyNormalized() : ""); //$NON-NLS-1$
        if (sourceTable != null && targetTable != null) {
            if (!sourceTable.getAdequatelyNormalized().equals(targetTable.getAdequatelyNormalized())) {
                engOption.setModified(true);
                engOption.setSelected(true);
            }
        }

        propertiesList.add(engOption);
        
        // Both values list the column names joined by "; ". Unlike the holders above, the modified
        // flag here does not depend on both tables being present.
        engOption = new PropertyHolder(COLUMNS_ORDER);
        engOption.setLeftValue(sourceTable != null ? getElementsToString(sourceTable) : "");
        engOption.setRightValue(targetTable != null ? getElementsToString(targetTable) : "");
        if (!equalColumnsOrderNew(sourceTable, targetTable)) {
            engOption.setSelected(true);
            engOption.setModified(true);
        } 
        // When useColumnsOrder is off, an order difference is still shown as modified but is left
        // unselected.
        if (!useColumnsOrder) {
            engOption.setSelected(false);
        }        
        propertiesList.add(engOption);

    }
    
    /**
     * Copy properties from table to table.
     */
    private void copyPropertiesFromTableToTable() {
        // Copies nothing unless both tables exist. Selected holders with any name not listed here
        // are skipped.
        if (sourceTable != null && targetTable != null) {
            for (Iterator<EngPropertyHolder> iter = propertiesList.iterator(); iter.hasNext();) {
                EngPropertyHolder holder = iter.next();
                if (holder.isSelected()) {
                    if (holder.getName().equals(TEMP_TABLE_SCOPE)) {
                        targetTable.setScope(sourceTable.getScope());
                    } 
                    else if (holder.getName().equals(TABLE_TYPE)) {
                        targetTable.setTypeID(sourceTable.getTypeID());
                    }
                    else if (holder.getName().equals(ABBREVIATION)) {
                        targetTable.setAbbreviation(sourceTable.getAbbreviation());
                    }
                    else if (holder.getName().equals(MIN_VOLUMES)) {
                        targetTable.setMinVolumes(sourceTable.getMinVolumes());
                    }
                    else if (holder.getName().equals(EXPECTED_VOLUMES)) {
                        targetTable.setExpectedVolumes(sourceTable.getExpectedVolumes());
                    }
                    else if (holder.getName().equals(MAX_VOLUMES)) {
                        targetTable.setMaxVolumes(sourceTable.getMaxVolumes());
                    }
                    else if (holder.getName().equals(GROWTH_PERCENT)) {
                        targetTable.setGrowthPercent(sourceTable.getGrowthPercent());
                    }
                    else if (holder.getName().equals(GROWTH_TYPE)) {
                        targetTable.setGrowthType(sourceTable.getGrowthType());
                    }
                    else if (holder.getName().equals(NORMAL_FORM)) {
                        targetTable.setNormalForm(sourceTable.getNormalForm());
                    }
                    else if (holder.getName().equals(ADEQUATELY_NORMALIZED)) {
                        targetTable.setAdequatelyNormalized(sourceTable.getAdequatelyNormalized());
                    }
                    else if (holder.getName().equals(SCHEMA)) {
                        // The schema is copied by name through the proxies. If the source proxy
                        // has no user schema, the target keeps its own.
                        if (sourceTableProxy != null && targetTableProxy != null) {
                            if (sourceTableProxy.getUserSchema() != null) {                                
                                targetTableProxy.setUserSchema(sourceTableProxy.getUserSchema().getName());   
                            }                         
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the selection object for the left table.
     *
     * @return Returns the selectionObject.
     */
    public CompareCWDDesigns getSelectionObject() {
        return selectionObject;
    }

    /**
     * Sets the selection object for the left table.
     *
     * @param selectionObject The selectionObject to set.
     */
    public void setLeftSelectionObject(CompareCWDDesigns selectionObject) {
        this.selectionObject = selectionObject;
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.crest.model.design.compare.PropertiesComparator#getLeftName()
     */
    public String getLeftName() {
        return sourceTable != null ? MessageFormat.format(Messages.getString("CWDTableComparator.SourceTable"),
                sourceTable.getName()) : ""; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.crest.model.design.compare.PropertiesComparator#getRightName()
     */
    public String getRightName() {
        return targetTable != null ? MessageFormat.format(Messages.getString("CWDTableComparator.TargetTable"),
                targetTable.getName()) : ""; //$NON-NLS-1$
    }
    
    /**
     * Joins the names of the table's elements with "; ", so columns ID and NAME give "ID; NAME"; a
     * table with no elements gives "".
     */
    private String getElementsToString(Table table) {
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        Iterator it = Arrays.asList(table.getElements()).iterator();
        while (it.hasNext()){
            ContainedObject col = (ContainedObject) it.next();
            if (first) {
                sb.append(col.getName());
                first = false;
            }
            else {
                sb.append("; ").append(col.getName());
            }
        }
        return sb.toString();
    }
    
    /**
     * Positional check that walks the source columns by index. If the target has no column at an
     * index, the method returns true, so surplus source columns never count as out of order. A
     * pair matches when the target's imported ID equals the source object ID, or the names are
     * equal, or the data types print the same and the target name is not used anywhere in the
     * source table. Any other pair returns false. Every element is cast to Column.
     */
    private boolean equalColumnOrder(Table tab1, Table tab2) {
        if (sourceTable != null && tab2 != null) {
            ContainedObject[] elements1 = tab1.getElements();
            ContainedObject[] elements2 = tab2.getElements();
            for (int i = 0; i < elements1.length; i++) {
                if (i > elements2.length - 1) {
                    return true;
                }
                Column child1 = (Column) elements1[i];
                Column child2 = (Column) elements2[i];
                // target has to be ordered according to source in comparator
                // use importedId instead of the name
                if (child2.getImportedId() != null && child1.getObjectID().equals(child2.getImportedId())) {
                    continue;
                }
                if (child2.getName().equals(child1.getName())) {
                    continue;
                }
                // This covers a renamed column: source [ID, NAME] against target [ID, FULL_NAME]
                // of the same type matches, because FULL_NAME does not occur in the source.
                if (child2.getDataType().toString().equals(child1.getDataType().toString())) {
                    if (child1.getContainer().getElementByName(child2.getName()) == null) {
                        continue; // same type and a name not used in the source table: considered as equal
                    }
                }
                return false;
            }
        }
        return true;
    }
    
    /**
     * Chooses the tree-based check when a left selection object is present; otherwise it falls
     * back to the positional equalColumnOrder.
     */
    private boolean equalColumnsOrderNew(Table sourceTab, Table targetTab) {

        if (getLeftSelectionObject() != null) {
            // selectionObject = left table selection in navigation model
            // new columns are only out of order if they come before an unchanged column
            boolean equalOrder = true;
            // The node list leaves out deleted columns and unselected new columns, so index i is
            // the position the column would hold once the selected changes are applied.
            CompareCWDDesigns[] colNodes = getColumnNodes(selectionObject);
            for (int i = 0; i < colNodes.length; i++) {
                CompareCWDDesigns colNode = colNodes[i];
                // A new column breaks the order only if an unchanged column follows it. Nodes [ID
                // unchanged, X new, NAME unchanged] give false; [ID, NAME, X new] keep the order
                // equal.
                if (colNode.getStatus() == ModelIdObjectSelection.STATE_NEW && isBeforeUnchangedColumn(i, colNodes)) {
                    equalOrder = false;
                    break;
                }
                if ((colNode.getStatus() == ModelIdObjectSelection.STATE_UNCHANGED || colNode.getStatus() == ModelIdObjectSelection.STATE_MODIFIED)) {
                    // check order
                    Column targetCol = (Column) colNode.getCorrespondentNode().getObject();
                    if (targetCol == null)
                        continue; // should not happen
                    if (i != targetCol.getIndex()) {
                        equalOrder = false;
                        break;
                    }
                }
            }
            return equalOrder;

        }
        return equalColumnOrder(sourceTab, targetTab);
    }
    
    // columns of the left table
    private CompareCWDDesigns[] getColumnNodes(CompareCWDDesigns rootNode) {
        List colNodes = new ArrayList();
        CompareCWDDesigns left = (CompareCWDDesigns) rootNode.getChild(0);
        int childrenCount = left.getNumberOfChildren();
        for (int i = 0; i < childrenCount; i++) {
            CompareCWDDesigns column = (CompareCWDDesigns) left.getChild(i);
            // take col deleted out
            if (column.getStatus() == ModelIdObjectSelection.STATE_DELETED) {
                continue;
            }
            // take new only if selected
            if (column.isSelected() && column.getStatus() == ModelIdObjectSelection.STATE_NEW || column.getStatus() != ModelIdObjectSelection.STATE_NEW) {
                colNodes.add(column);
            }
        }
        return (CompareCWDDesigns[]) colNodes.toArray(new CompareCWDDesigns[0]);
    }
    
    /**
     * Only STATE_UNCHANGED counts here; modified or new columns that come later do not make a new
     * column out of order.
     */
    private boolean isBeforeUnchangedColumn(int i, CompareCWDDesigns[] colNodes) {
        for (int j = i + 1; j < colNodes.length; j++) {
            if (colNodes[j].getStatus() == ModelIdObjectSelection.STATE_UNCHANGED) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Has to be renamed.
     *
     * @return true, if the table has to be renamed
     */
    protected boolean hasToBeRename() {
        // Any selected table type or schema holder forces a rename. A selected column-order holder
        // forces one only if the order still differs when recomputed now. Otherwise the superclass
        // decides.
        if (sourceTable != null && targetTable != null) {
            for (Iterator<EngPropertyHolder> iter = propertiesList.iterator(); iter.hasNext();) {
                EngPropertyHolder holder = iter.next();
                if (holder.isSelected()) {
                    // A selected table type or schema change, or a selected column order
                    // difference, makes the table need a rename.
                    if (holder.getName().equals(TABLE_TYPE)) {
                        return  true;
                    }
                    else if (holder.getName().equals(COLUMNS_ORDER) && !equalColumnsOrderNew(sourceTable, targetTable)) {
                        return  true;
                    }
                    else if (holder.getName().equals(SCHEMA)) {
                        return  true;
                    }
                }
            }
        }
        return super.hasToBeRename();
    }
    

    /* (non-Javadoc)
     * @see oracle.dbtools.crest.model.design.compare.PropertiesComparator#hasToBeDrop()
     */
    protected boolean hasToBeDrop() {
        // A table present only on the target side is dropped.
        if (sourceTable == null && targetTable != null) {
            // drop
            return true;
        }
        else {
            return super.hasToBeDrop();
        }

    }
        
    /**
     * Inits the schema property.
     */
    protected void initSchemaProperty() {
        // With a proxy missing or a storage design closed, no schema holder is added at all, so
        // schema is neither copied nor a reason to rename.
        if (sourceTableProxy != null && targetTableProxy != null 
                && sourceTableProxy.getStorageDesign().isOpen() && targetTableProxy.getStorageDesign().isOpen()) {
            EngPropertyHolder engOption = new PropertyHolder(SCHEMA);
            engOption.setLeftValue(sourceTableProxy != null && sourceTableProxy.getUserSchema() != null 
                    ? sourceTableProxy.getUserSchema().getName() : ""); //$NON-NLS-1$
            engOption.setRightValue(targetTableProxy != null && targetTableProxy.getUserSchema() != null 
                    ? targetTableProxy.getUserSchema().getName() : ""); //$NON-NLS-1$
            
            // A schema difference is selected when useSchema is on, and only marked filtered when
            // it is off. Whether "HR" against "hr" counts as a difference depends on
            // caseSensitive.
            if (caseSensitive) {
                if (!engOption.getLeftValue().equals(engOption.getRightValue())) {
                    engOption.setModified(true);
                    if (useSchema) {
                        engOption.setSelected(true);
                    }
                    else {
                        engOption.setFiltered(true);
                    }
                }
            } 
            else {
                if (!engOption.getLeftValue().equalsIgnoreCase(engOption.getRightValue())) {
                    engOption.setModified(true);
                    if (useSchema) {
                        engOption.setSelected(true);
                    }
                    else {
                        engOption.setFiltered(true);
                    }
                }
            }
            
            propertiesList.add(engOption);
        }
    }

    /**
     * @return Returns the sourceTable.
     */
    public Table getSourceTable() {
        return sourceTable;
    }

    /**
     * @return Returns the sourceTableProxy.
     */
    public TableProxy getSourceTableProxy() {
        return sourceTableProxy;
    }

    /**
     * @return Returns the targetTable.
     */
    public Table getTargetTable() {
        return targetTable;
    }
    
    /**
     * @return Returns the targetTableProxy.
     */
    public TableProxy getTargetTableProxy() {
        return targetTableProxy;
    }
    
    /**
     * Recomputes the column-order holder, for example after the selection object has been set, and
     * does nothing if that holder is absent. With a left selection object, the left value is built
     * from the compare-tree nodes, and both flags are set or cleared to match the current result.
     * Without one, the flags can only be raised. In either case, useColumnsOrder off forces the
     * holder to be deselected.
     */
    public void presetColumnsOrder() {
    	EngPropertyHolder engOption = getPropertyHolderByName(COLUMNS_ORDER);
    	if (engOption != null) {
    		if (getLeftSelectionObject() != null) {
                engOption.setRightValue(targetTable != null ? getElementsToString(targetTable) : ""); //$NON-NLS-1$
                CompareCWDDesigns[] leftElements = getColumnNodes(getSelectionObject());
                engOption.setLeftValue(sourceTable != null ? getElementsToString(leftElements) : ""); //$NON-NLS-1$
                if (!equalColumnsOrderNew(sourceTable, targetTable)) {
                    engOption.setSelected(true);
                    engOption.setModified(true);
                } 
                else {
                	engOption.setSelected(false);
                	engOption.setModified(false);
                }
            }
            else {
                engOption.setLeftValue(sourceTable != null ? getElementsToString(sourceTable) : ""); //$NON-NLS-1$
                engOption.setRightValue(targetTable != null ? getElementsToString(targetTable) : ""); //$NON-NLS-1$
                if (!equalColumnsOrderNew(sourceTable, targetTable)) {
                    engOption.setSelected(true);
                    engOption.setModified(true);
                }
            }
            if (!useColumnsOrder) {
                engOption.setSelected(false);
            }
    	}
    }

    /**
     * Same "; " joining as the table overload, but it uses the objects behind the compare-tree
     * nodes, so deleted and unselected new columns are left out.
     */
    private String getElementsToString(CompareCWDDesigns[] leftElements) {
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        for (int i = 0; i < leftElements.length; i++) {
            ContainedObject col = (ContainedObject) leftElements[i].getObject();
            if (first) {
                sb.append(col.getName());
                first = false;
            }
            else {
                sb.append("; ").append(col.getName());
            }            
        }
        return sb.toString();
    }
}
