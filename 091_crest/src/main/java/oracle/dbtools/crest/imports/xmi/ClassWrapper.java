/*
 * Holds what is gathered for one class: id, name, comment text, primary-key name and column
 * string, a has-key flag, and collections of attributes and operations. All of these are read and
 * written through plain accessors. getId and setComment fulfil XMIComments, so code written
 * against that interface can tag the object and attach text that getComments later returns.
 */
package oracle.dbtools.crest.imports.xmi;

import java.util.ArrayList;
import java.util.Collection;

public class ClassWrapper implements XMIComments {

	private String id;
	private String name;
	private String comments;
	private String pkName;
	/**
	 * Both collections start as empty lists; the setters store the given reference as is rather
	 * than a copy.
	 */
	private Collection attributes = new ArrayList();
	private Collection operations = new ArrayList();
	private boolean hasPK = false;
	private String pkColumns = "";
	@Override
	public String getId() {
		return id;
	}

	public Collection getAttributes() {
		return attributes;
	}

	public void setAttributes(Collection attributes) {
		this.attributes = attributes;
	}

	public boolean isHasPK() {
		return hasPK;
	}

	public void setHasPK(boolean hasPK) {
		this.hasPK = hasPK;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Collection getOperations() {
		return operations;
	}

	public void setOperations(Collection operations) {
		this.operations = operations;
	}

	public String getPkColumns() {
		return pkColumns;
	}

	public void setPkColumns(String pkColumns) {
		this.pkColumns = pkColumns;
	}

	public String getPkName() {
		return pkName;
	}

	public void setPkName(String pkName) {
		this.pkName = pkName;
	}

	public String getComments() {
		return comments;
	}

	public void setId(String id) {
		this.id=id;	
	}

	@Override
	public void setComment(String text) {
		comments=text;	
	}

}
