/*
 * Schema object whose getType returns TYPE, "SCHEXDESTGROUP", the key SCHExDestGroupBuilder
 * registers with.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractSchemaObject;

/**
 * SCHExDestGroup database object.
 */
public class SCHExDestGroup  extends AbstractSchemaObject {

	public static String TYPE = "SCHEXDESTGROUP";

	public String getType()
	{
		return TYPE;
	}
}
