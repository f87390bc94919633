/*
 * Presents each object map of one predicate-object map as a table row with three columns: the
 * object value, its mapping type and its term map properties. Every read goes straight to the
 * node's live object map list, so the table holds no copy and mirrors the tree. Edits come in
 * through setValueAt: a value edit rewrites the matching child node in place, while a type edit
 * swaps the row's object map for a new one built for that type. Both end with a full data-changed
 * event, and removeRow deletes a row's object map from the tree.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.objectmap;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.language.ColumnNameNode;
import oracle.dbtools.rdfgraph.r2rml.language.ObjectMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.PredicateObjectMap;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLStringNode;
import oracle.dbtools.rdfgraph.r2rml.language.StringTemplateNode;
import oracle.dbtools.rdfgraph.r2rml.language.TermMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.dbtools.rdfgraph.utils.RDFPrefixManager;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;

@SuppressWarnings("serial")
public class ObjectMapTableModel extends AbstractTableModel {

    /**
     * The header count sets the column count; the third header is a blank string, so the
     * properties column shows no title.
     */
    private final String headers[] = {R2RMLArb.getString("OBJECT_VALUE"),RdfgraphArb.getString("TYPE"), " "};

    private final PredicateObjectMap node;
    /**
     * Column indices shared by getValueAt and setValueAt; they must follow the order of headers.
     */
    final int TMAP_TYPE_VAL = 0;
    final int TMAP_TYPE_COL = 1;
    final int TMAP_PROPS_COL = 2;

    public ObjectMapTableModel(PredicateObjectMap node) {
        this.node = node;
    }

    @Override
    public int getRowCount() {
        return node.getObjectMaps().size();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public Object getValueAt(int row, int col) {

        switch (col) {
        case TMAP_TYPE_VAL:
            // Each entry is cast to ObjectMapNode, so a list entry of another node type throws a
            // ClassCastException here.
            return ((ObjectMapNode) node.getObjectMaps().get(row)).getSimpleValue();
        case TMAP_TYPE_COL:
            return ((ObjectMapNode) node.getObjectMaps().get(row)).getMappingType();
        case TMAP_PROPS_COL:
            List<R2RMLNode> props = ((TermMapNode) node.getObjectMaps().get(row)).getTermMapProperties();
            // Each property value is shortened through the prefix manager and joined with ", ", so
            // two properties show as "a, b"; an empty list shows the localized default label
            // instead.
            String result = props.isEmpty() ? R2RMLArb.getString("ObjectMapTableModel._DEFAULT_")
                    : String.join(", ", props.stream().map(s -> RDFPrefixManager.shortenURI(s.getValue())).collect(Collectors.toList()));
            return result;
        default:
            // Any other column index yields the literal text "NULL" rather than throwing.
            return "NULL";
        }
    }

    public void setValueAt(Object aValue, int rowIndex, int column) {

        // The model writes nothing for the properties column; it only fires a refresh, which
        // redraws from whatever the tree already holds.
        if (column == TMAP_PROPS_COL) {
            setTermMapProperties();
            return;
        }
        if (column == TMAP_TYPE_VAL)
            setTermMapValue(aValue, rowIndex, column);
        if (column == TMAP_TYPE_COL)
            setTermMappingType(aValue, rowIndex, column);
        // The whole table is refreshed because a type change can replace the row's node, not just
        // one cell.
        fireTableDataChanged();
    }

    public void setTermMapProperties() {
        fireTableDataChanged();
    }

    private void setTermMapValue(Object aValue, int rowIndex, int column) {

        String sTMapType = "";
        String cTMapType = "";
        String sTmapValue = "";
        String cTmapValue = "";
        // The edited column supplies its new text and the other column is read from the current
        // row, so the method always works on a full value/type pair.
        if (column == 0)
            sTmapValue = (String) aValue;
        else
            sTmapValue = (String) getValueAt(rowIndex, 0);

        if (column == 1)
            sTMapType = (String) aValue;
        else
            sTMapType = (String) getValueAt(rowIndex, 1);

        ObjectMapNode objectMap = (ObjectMapNode) node.getObjectMaps().get(rowIndex);

        // A constant in shortcut form keeps its value on the object map node itself; every other
        // handled type writes to the child found under that type's predicate. A type matching none
        // of the labels, such as a reference, changes nothing.
        if (sTMapType.equals(R2RMLArb.getString("CONSTANT")) && objectMap.isShortcut())
            node.getObjectMaps().get(rowIndex).setValue(sTmapValue);
        if (sTMapType.equals(R2RMLArb.getString("CONSTANT")) && !objectMap.isShortcut())
            objectMap.getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#constant>").setValue(sTmapValue);
        if (sTMapType.equals(R2RMLArb.getString("TEMPLATE")))
            objectMap.getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#template>").setValue(sTmapValue);
        if (sTMapType.equals(R2RMLArb.getString("COLUMN")))
            objectMap.getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#column>").setValue(sTmapValue);
    }

    public void setTermMappingType(Object aValue, int rowIndex, int column) {

        String sTMapType = "";
        String cTMapType = "";
        String sTmapValue = "";
        String cTmapValue = "";
        if (column == 0)
            sTmapValue = (String) aValue;
        else
            sTmapValue = (String) getValueAt(rowIndex, 0);

        if (column == 1)
            sTMapType = (String) aValue;
        else
            sTMapType = (String) getValueAt(rowIndex, 1);

        ObjectMapNode objectMap = (ObjectMapNode) node.getObjectMaps().get(rowIndex);

        // Choosing the type the row already has leaves the node untouched, so its value and any
        // properties survive.
        if(objectMap.getMappingType().equals(sTMapType))
            return;
        
        if (sTMapType.equals(R2RMLArb.getString("CONSTANT")) && objectMap.isShortcut())
            node.getObjectMaps().get(rowIndex).setValue(sTmapValue);
        // A type change rebuilds the row: the old object map is removed, and a new one with a
        // fresh blank-node id ("_:" plus a random id) is attached. It carries only the new type's
        // predicate and the current value, so earlier term map properties are dropped.
        if (sTMapType.equals(R2RMLArb.getString("CONSTANT")) && !objectMap.isShortcut()) {
            node.removeChild(objectMap);
            objectMap = new ObjectMapNode("_:" + RDFStringUtils.generateRandomId());
            node.addChildEdge("<http://www.w3.org/ns/r2rml#objectMap>", objectMap);
            objectMap.addChildEdge("<http://www.w3.org/ns/r2rml#constant>", new R2RMLNode(sTmapValue));
        }

        if (sTMapType.equals(R2RMLArb.getString("TEMPLATE"))) {
            node.removeChild(objectMap);
            objectMap = new ObjectMapNode("_:" + RDFStringUtils.generateRandomId());
            node.addChildEdge("<http://www.w3.org/ns/r2rml#objectMap>", objectMap);
            objectMap.addChildEdge("<http://www.w3.org/ns/r2rml#template>", new StringTemplateNode(sTmapValue));
        }
        if (sTMapType.equals(R2RMLArb.getString("COLUMN"))) {
            node.removeChild(objectMap);
            objectMap = new ObjectMapNode("_:" + RDFStringUtils.generateRandomId());
            node.addChildEdge("<http://www.w3.org/ns/r2rml#objectMap>", objectMap);
            objectMap.addChildEdge("<http://www.w3.org/ns/r2rml#column>", new ColumnNameNode(sTmapValue));
        }
        if (sTMapType.equals(R2RMLArb.getString("REFERENCE"))) {
            node.removeChild(objectMap);
            objectMap = new ObjectMapNode("_:" + RDFStringUtils.generateRandomId());
            node.addChildEdge("<http://www.w3.org/ns/r2rml#objectMap>", objectMap);
            // The new parent triples map is a placeholder node holding the localized
            // click-to-define text until a real parent is chosen.
            objectMap.addChildEdge("<http://www.w3.org/ns/r2rml#parentTriplesMap>", new TriplesMapNode(R2RMLArb.getString("ObjectMapTableModel._CLICK_TO_DEFINE_")));
        }
    }

    public void removeRow(int rowIndex) {
        R2RMLNode objectMap = node.getObjectMaps().get(rowIndex);
        node.removeChild(objectMap);
        fireTableDataChanged();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell accepts edits, including the properties column.
        return true;
    }

    public String getColumnName(int column) {
        return headers[column];
    }

}
