/*
 * Validator for SCHChain objects that adds nothing to SchemaObjectValidator; the constructor only
 * passes the provider to it.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.validators.SchemaObjectValidator;

public class SCHChainValidator extends SchemaObjectValidator<SCHChain>{

	/**
	 * Constructor
	 * 
	 * @param provider
	 *            database provider
	 */
	public SCHChainValidator(DBObjectProvider provider) {
		super(provider);
	}

}
