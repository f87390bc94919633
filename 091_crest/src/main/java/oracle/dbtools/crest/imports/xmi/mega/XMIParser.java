package oracle.dbtools.crest.imports.xmi.mega;

import java.util.Collection;

/**
 * What an XMI file's parser gives the importer: the classes, the associations between them and
 * the inheritances it read.
 */
public interface XMIParser {
	Collection getClasses();

	Collection getAssociations();

	Collection getInheritances();
}
