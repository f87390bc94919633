/*
 * Schema object whose getType returns TYPE, "SCHCREDENTIAL", the key SCHCredentialBuilder
 * registers with.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractSchemaObject;

/**
 * SCHCredential database object.
 */
public class SCHCredential  extends AbstractSchemaObject {

	public static String TYPE = "SCHCREDENTIAL";

	public String getType()
	{
		return TYPE;
	}
}
