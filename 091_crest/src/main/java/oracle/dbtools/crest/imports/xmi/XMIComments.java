package oracle.dbtools.crest.imports.xmi;

/**
 * An imported XMI element that comments can be attached to: found by its XMI id, given the
 * comment's text.
 */
public interface XMIComments {
	String getId();

	void setComment(String text);
}
