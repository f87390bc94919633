package oracle.dss.util.transform;

import java.util.HashMap;

import oracle.dss.util.LayerMetadataMap;
import oracle.dss.util.MetadataMap;
import oracle.javatools.annotations.Concealed;

/**
 * Implementation of an interface to a member tree organized
 * in a Collection.  Implements a HashMap that is populated
 * by navigating a redundant tree.
 *
 */

@Concealed
@Deprecated
public class TreeRecord extends HashMap {


	/**
	 * The map's own entries are not used; get computes each value from the tree node.
	 */
	private static final long serialVersionUID = 1L;

	// The node of the tree for which this record is a generalization.
    protected TreeNode m_node = null;
 
    // The parent TreeProjection for this entire collection iteration
    protected TreeProjection m_proj = null;

    // The value to use for null member values.
    protected Object m_nullValue = null;

    // The QDR for determining the value of a measure in a RowProjection.
    protected QDRLite m_qdr = null;

    // Maps query fields to metadata/data of the TreeProjection.
    protected TreeMapper m_mapper = null;

    /**
     * Constructor.
     * @param node TreeNode that contains the record's MemberInterface.
     * @param proj TreeProjection where the record's value is located.
     * @param nullValue Object to use if a member has a null value.
     * @param mapper TreeMapper to map from the query fields of the queries to metadata/data within
     * the data source (i.e. TreeProjection)
     */
    public TreeRecord(TreeNode node, TreeProjection proj, Object nullValue, TreeMapper mapper) {
        m_node = node;
        m_proj = proj;
        m_nullValue = nullValue;
        m_mapper = mapper;
    }

    /**
     * Get the value associated with the key.
     * @param key The key value to use to search for the underlying value from the
     * TreeProjection.
     * @return An Object that represents an underlying DataCellInterface.
     */
    @Override
    public Object get(Object key){
        // Keys must be Strings.
        String attr = (String) key;

        try {
        // Mapper entries take precedence over the built-in key names below.
        if(m_mapper!=null) {
            Class mapClass = m_mapper.getMapClass(attr);
            String mapType = m_mapper.getMapType(attr);
            if(mapClass!=null && mapClass.equals(LayerMetadataMap.class) && mapType!=null) {
                return getLayer().getMetadata(TransformUtils.convertLayerMetadataMap(mapType));
            }
            if(mapClass!=null && mapClass.equals(MetadataMap.class) && mapType!=null) {
                String mm = TransformUtils.convertMetadataMap(mapType);
                return getMember().getMetadata(mm);
            }
        }
        // These two match by prefix, so any key starting with the word qualifies.
        if (attr.startsWith("layerInterface")) {
            return getLayer();
        }
        if (attr.startsWith("memberInterface")) {
            return getMember();
        }
        // ID and LABEL match in any case; dataValue must match exactly.
        if (attr.toUpperCase().equals("ID")) {
            Object id = getMember().getValue();
            // Only the ID falls back to the null value; a null label is returned as is.
            if(id==null) return m_nullValue;
            return id;
        }
        if (attr.toUpperCase().equals("LABEL")) {
            return getMember().getMetadata("label");
        }
        if (attr.equals("dataValue")) {
           DataCellInterface dci = getDataValue(getQDR());
           if(dci!=null) return dci.getData("dataValue");
           return null;
        }
        
        // Intentionally fall through to return the collection.
        TreeCollection coll = getCollection();
        return coll;
        } catch (TransformException e) {
			// Map.get cannot declare a checked exception, so TransformException is rethrown
			// unchecked.
			throw new RuntimeException(e.getMessage(),e);
		}
    }
    
    private QDRLite getQDR() throws TransformException {
        // Computed on first use and kept for the record's lifetime, even if m_node is reassigned
        // later.
        if(m_qdr==null) m_qdr =  TransformUtils.getQDRFromTreeNode(m_node);
        return m_qdr;
    }

    /**
     * Get the equals value.
     * @param o Input object to compare.
     * @return Boolean value of the comparison.
     */
    @Override
    public boolean equals(Object o){
        // Records are equal by node alone; map contents, projection and mapper are ignored.
        if(o instanceof TreeRecord) {
            TreeRecord rec = (TreeRecord) o;
            return m_node.equals(rec.m_node);
        }
        return false;
    }

    /**
     * Hash code.
     * @return int value.
     */
    @Override
    public int hashCode(){
        // Builds a new child collection on every call just to hash it.
        TreeCollection tc = getCollection();
        return m_node.hashCode() + (tc!=null ? tc.hashCode() : 0);
    }

    /**
     * Get the node.
     * @return The TreeNode.
     */
    public TreeNode getTreeNode(){
        return m_node;
    }

    /**
     * Get the collection.
     * @return TreeCollection
     */
    public TreeCollection getCollection() {
        // Null for a leaf node.
        TreeNode node = m_node.getFirstChild();
        if(node!=null){
            return new TreeCollection(node, m_proj, m_nullValue, m_mapper);
        }
        return null;
    }
    
    /**
     * Get the Layer.
     * @return LayerInterface
     */
    public LayerInterface getLayer() throws TransformException {
    	// When a mapper is set, it decides the layer and member instead of the node.
    	if(m_mapper!=null) return m_mapper.getLayer(m_node);
        return m_node.getLayer();
    }

    /**
     * Get the Member.
     * @return MemberInterface.
     */
    public MemberInterface getMember() throws TransformException {
        if(m_mapper!=null) {
        	return  m_mapper.getMember(m_node);
        }

        return m_node.getMember();
    }

    /**
     * Get data value.
     * @param qdr QDR object.
     * @return DataCellInterface.
     */
    public DataCellInterface getDataValue(QDRLite qdr){
        // Requires a projection; no null check is made.
        return m_proj.getData(qdr);
    }
}
