/*
 * Validator for RDFModel objects that adds nothing to its superclass's generic schema-object
 * checks.
 */
package oracle.dbtools.rdfgraph.dbobjects;

import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.validators.SchemaObjectValidator;

public class RDFModelValidator extends SchemaObjectValidator<RDFModel> {
    public RDFModelValidator(DBObjectProvider provider) {
        super(provider);
        
    }
}
