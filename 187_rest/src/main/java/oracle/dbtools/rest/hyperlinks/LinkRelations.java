/*
 * String constants naming link relations for use as a hyperlink's rel; passing SELF to a link
 * builder, for example, produces rel "self".
 */
package oracle.dbtools.rest.hyperlinks;

public interface LinkRelations {
	public static final String SELF = "self";
	public static final String EDIT = "edit";
	public static final String FIRST = "first";
	public static final String PREV = "prev";
	public static final String NEXT = "next";
	public static final String COLLECTION = "collection";
	
	// Standard link relations
	public static final String DESCRIBES = "describes";
	public static final String DESCRIBED_BY = "describedby";
}
