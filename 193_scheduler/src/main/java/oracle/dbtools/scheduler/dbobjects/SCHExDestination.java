/*
 * Schema object whose getType returns TYPE, "SCHEXDESTINATION", the key SCHExDestinationBuilder
 * registers with for building.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractSchemaObject;

/**
 * SCHExDestination database object.
 */
public class SCHExDestination  extends AbstractSchemaObject {

	public static String TYPE = "SCHEXDESTINATION";

	public String getType()
	{
		return TYPE;
	}
}
