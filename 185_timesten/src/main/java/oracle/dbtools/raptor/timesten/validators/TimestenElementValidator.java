package oracle.dbtools.raptor.timesten.validators;

import java.util.Collection;

import oracle.dbtools.raptor.timesten.ttdbobjects.TimestenElement;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.validators.DBObjectValidator;

/**
 * Validator for TimesTen elements.
 */
public class TimestenElementValidator extends DBObjectValidator<TimestenElement> {
	
    /** 
     * Construct a validator using the given provider. 
     */
    public TimestenElementValidator(DBObjectProvider provider) {
        super(provider);
    }
    
    /** 
     * Adds the TimesTen-specific properties that are not to be flushed 
     * when editing. 
     */
	@Override
	protected Collection<String> listAlwaysValidProperties() {
		// Builds on the parent's list and adds to it in place, so the parent must return a
		// modifiable collection.
		Collection<String> toReturn = super.listAlwaysValidProperties();
        toReturn.add("TIMESTENELEMENT");
        toReturn.add("foreignKeyName");
        toReturn.add("columnHash");
        toReturn.add("timestenPartitionType");
        toReturn.add("tableAction");
        toReturn.add("table");
        return toReturn;
	}


}
