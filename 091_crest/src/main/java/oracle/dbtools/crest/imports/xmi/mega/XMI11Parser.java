/*
 * Implements XMIParser with three lists, for classes, associations and inheritances, each created
 * empty by the constructor; every getter returns the stored list itself, not a copy, so callers
 * share it.
 */
package oracle.dbtools.crest.imports.xmi.mega;

import java.util.ArrayList;
import java.util.Collection;

public class XMI11Parser implements
		XMIParser {
	private Collection classes;
	private Collection associations;
	private Collection inheritances;

	public XMI11Parser(String fileName) throws Exception {
		this.classes = new ArrayList();
		this.associations = new ArrayList();
		this.inheritances = new ArrayList();
	}

	public Collection getAssociations() {
		return this.associations;
	}

	public Collection getClasses() {
		return this.classes;
	}

	public Collection getInheritances() {
		return this.inheritances;
	}
}
