/*
 * Validator for SCHExDestination objects that adds nothing to SchemaObjectValidator; the
 * constructor only passes the provider on to it.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.validators.SchemaObjectValidator;

public class SCHExDestinationValidator extends SchemaObjectValidator<SCHExDestination>{

	/**
	 * Constructor
	 * 
	 * @param provider
	 *            database provider
	 */
	public SCHExDestinationValidator(DBObjectProvider provider) {
		super(provider);
	}

}
