/*
 * Validates window group objects with only the checks inherited from SchemaObjectValidator.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.validators.SchemaObjectValidator;

public class SCHWindowGroupValidator extends SchemaObjectValidator<SCHWindowGroup> {
    
    public SCHWindowGroupValidator(DBObjectProvider provider) {
        super(provider);
    }

}
