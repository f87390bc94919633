/*
 * Schema object whose getType returns TYPE, "SCHDBDESTGROUP", the key SCHDBDestGroupBuilder
 * registers with.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractSchemaObject;

/**
 * SCHDBDestGroup database object.
 */
public class SCHDBDestGroup  extends AbstractSchemaObject {

	public static String TYPE = "SCHDBDESTGROUP";

	public String getType()
	{
		return TYPE;
	}
}
