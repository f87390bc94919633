/*
 * Keeps four lists, for classes, associations, inheritances and tables, each created empty by the
 * constructor; every getter returns the stored list object, so callers share it. Unlike its
 * sibling parsers it does not implement XMIParser.
 */
package oracle.dbtools.crest.imports.xmi.mega;

import java.util.ArrayList;
import java.util.Collection;

public class XMI11ParserRatXDE {
	private Collection classes;
	private Collection associations;
	private Collection inheritances;
	private Collection tables;

	public XMI11ParserRatXDE(String fileName) throws Exception {
		this.classes = new ArrayList();
		this.associations = new ArrayList();
		this.inheritances = new ArrayList();
		this.tables = new ArrayList();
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

	public Collection getTables() {
		return this.tables;
	}
}
