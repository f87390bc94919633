/*
 * Validator for SCHDBDestGroup objects that adds nothing to SchemaObjectValidator; the constructor
 * only passes the provider to it.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.validators.SchemaObjectValidator;

public class SCHDBDestGroupValidator extends SchemaObjectValidator<SCHDBDestGroup>{

	/**
	 * Constructor
	 * 
	 * @param provider
	 *            database provider
	 */
	public SCHDBDestGroupValidator(DBObjectProvider provider) {
		super(provider);
	}

}
