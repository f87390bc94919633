/*
 * Validator for SCHDBDestination objects that adds nothing to SchemaObjectValidator; the
 * constructor only passes the provider on to it.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.validators.SchemaObjectValidator;

public class SCHDBDestinationValidator extends SchemaObjectValidator<SCHDBDestination>{

	/**
	 * Constructor
	 * 
	 * @param provider
	 *            database provider
	 */
	public SCHDBDestinationValidator(DBObjectProvider provider) {
		super(provider);
	}

}
