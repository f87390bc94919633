/*
 * Rejects null values and values whose string form is empty or only whitespace, storing a message
 * that getMessage then returns.
 */
package oracle.dbtools.raptor.controls.validators;

import oracle.dbtools.raptor.Messages;

public class BlankStringValidator implements IValidator {
	/**
	 * Set only on failure, so a later successful check leaves the previous message in place.
	 */
	private String _msg;
	
	@Override
	public boolean isValid(String propertyName, Object propertyValue) {
		if(propertyValue == null){
			_msg = Messages.getString("ValueNull");
			return false;
		} else {
			String value=propertyValue.toString();
			if(value==null||value.trim().length()<1){
				_msg = Messages.getString("ValueNull");
				return false;
			}
		}		
		return true;
	}

	@Override
	public String getMessage() {
		return _msg;
	}
}
