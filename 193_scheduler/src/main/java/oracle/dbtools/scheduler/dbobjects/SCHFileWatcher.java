/*
 * Schema object whose getType returns TYPE, "SCHFILEWATCHER", the key SCHFileWatcherBuilder
 * registers with.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractSchemaObject;

/**
 * SCHFileWatcher database object.
 */
public class SCHFileWatcher  extends AbstractSchemaObject {

	public static String TYPE = "SCHFILEWATCHER";

	public String getType()
	{
		return TYPE;
	}
}
