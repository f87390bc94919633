package oracle.dbtools.rest.resource.jdbc;

import java.net.URI;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.rest.resource.ResourceIdentifiers;

/**
 * <p>
 * Generate the hyperlinks calculated from a given request, as well as a given {@link FieldMetadata}
 * instance.
 * </p>
 * 
 * @see FieldMetadata
 */
class ResourceHyperlinks {

    private final boolean collection; 
    private final FieldMetadata fields;
    private final ResourceIdentifiers ids;
    private final UriRequest uri;
    
    /**
     * <p>
     * Create a new instance of the <code>ResourceHyperlinks</code> utility class.
     * </p>
     * 
     * @param uri the base uri from the request used to calculate the hyperlinks
     * @param ids the utility class to encode identifiers
     * @param fields the cached field metadata from the underlying result set
     */
    ResourceHyperlinks(UriRequest uri, ResourceIdentifiers ids, FieldMetadata fields) {
        this.uri = uri;
        this.ids = ids;
        this.fields = fields;
        // A trailing slash on the path marks a collection request; metadata() relies on this to
        // pick its path.
        this.collection = uri.getPathInfo().endsWith("/");
    }
    
    /**
     * <p>
     * Generate the self url in relation to the current row in the result set.
     * </p>
     * 
     * @param rs the result set to create the link for
     * @return the link to the <b>current</b> row in the given result set, or null if there are no key fields
     * @throws SQLException if any failure occurred reading from the result set
     */
    String item(ResultSet rs) throws SQLException {
        if (fields.hasKeys()) {
            List<Object> fields = new ArrayList<>(this.fields.keySize());
            // Keys declared by name take precedence; index-based keys are used only when the set
            // of names is empty.
            if (this.fields.keys().size() > 0) {
            	for (String name : this.fields.keys()) {
		            Object value = rs.getObject(name);
		            DataType type = DataType.datatype(value);
		            // Only scalar types can be encoded into an identifier. Any other column type
		            // fails with IllegalStateException rather than producing a link.
		            switch (type) {
		                case NULL:
		                case BOOLEAN:
		                case NUMBER:
		                case TEXT:
		                    break;
		                case TIMESTAMP:
		                    value = rs.getTimestamp(name);
		                    break;
		                default:
		                    throw new IllegalStateException();
		            }
		            fields.add(value);
		        }
            } else {
            	for (int index : this.fields.keyIndices()) {
		            Object value = rs.getObject(index);
		            DataType type = DataType.datatype(value);
		            switch (type) {
		                case NULL:
		                case BOOLEAN:
		                case NUMBER:
		                case TEXT:
		                    break;
		                case TIMESTAMP:
		                    value = rs.getTimestamp(index);
		                    break;
		                // ROWID is accepted only on the index path, where it is encoded through
		                // its string form.
		                case ROWID:
		                	value= rs.getString(index);
		                	break;
		                default:
		                    throw new IllegalStateException();
		            }
		            fields.add(value);
		        }
            }
            // Values are encoded in key order, so the same row always yields the same identifier.
            String id = ids.encode(fields);
            return uri.resolveLocation(id);
        } else {
            return null;
        }
    }
 
    /**
     * <p>
     * Generate the metadata url in relation to the view entity.
     * </p>
     * 
     * @return the metadata url for the request
     */
    String metadata() {
    	//
    	// Note: There's a subtle difference between the collection and item hyperlinks
    	//       sometimes the view is represented with and without an extra trailing 
    	//       forward slash - this code just tries to strip that out.
    	//
		URI metadataCatalog = URIs.resolve(uri.getContextPathURI(), "metadata-catalog/");
		// Drop the leading slash so the path resolves relative to the metadata catalog and not the
		// root.
		String path = URIs.relativeTo(uri.getContextPathURI(), uri.getBaseURI());
		if (!collection) {
			// Item requests resolve against the base URI as "item", so every item shares one
			// metadata URL.
			URI item = URIs.resolve(uri.getBaseURI(), "item");
			path = URIs.relativeTo(uri.getContextPathURI(), item);
		}
		return URIs.resolve(metadataCatalog, path).toASCIIString();
    }
    
    /**
     * <p>
     * Generate the absolute self url of the request.
     * </p>
     * 
     * @return the self url for the request
     */
    String self() {
        return uri.getAbsoluteLocation();
    }
}
