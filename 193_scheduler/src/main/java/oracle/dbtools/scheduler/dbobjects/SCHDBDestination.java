/*
 * Schema object whose getType returns TYPE, "SCHDBDESTINATION", the key SCHDBDestinationBuilder
 * registers with for building.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractSchemaObject;

/**
 * SCHDBDestination database object.
 */
public class SCHDBDestination  extends AbstractSchemaObject {

	public static String TYPE = "SCHDBDESTINATION";

	public String getType()
	{
		return TYPE;
	}
}
