/*
 * Schema object whose getType returns TYPE, "SCHCHAIN", the key SCHChainBuilder registers with.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractSchemaObject;

/**
 * SCHChain database object.
 */
public class SCHChain  extends AbstractSchemaObject {

	public static String TYPE = "SCHCHAIN";

	public String getType()
	{
		return TYPE;
	}
}
