/*
 * Validator for SCHCredential objects that adds nothing to SchemaObjectValidator; the constructor
 * only passes the provider to it.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.validators.SchemaObjectValidator;

public class SCHCredentialValidator extends SchemaObjectValidator<SCHCredential>{

	/**
	 * Constructor
	 * 
	 * @param provider
	 *            database provider
	 */
	public SCHCredentialValidator(DBObjectProvider provider) {
		super(provider);
	}

}
