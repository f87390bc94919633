/*
 * Validator for SCHExDestGroup objects that adds nothing to SchemaObjectValidator; the constructor
 * only passes the provider to it.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.validators.SchemaObjectValidator;

public class SCHExDestGroupValidator extends SchemaObjectValidator<SCHExDestGroup>{

	/**
	 * Constructor
	 * 
	 * @param provider
	 *            database provider
	 */
	public SCHExDestGroupValidator(DBObjectProvider provider) {
		super(provider);
	}

}
