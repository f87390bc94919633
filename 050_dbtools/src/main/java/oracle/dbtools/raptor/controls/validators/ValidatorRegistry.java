/*
 * Maps string keys to validator classes in a static table that is filled with five defaults when
 * the class loads. getValidator builds a new instance on every call by reflection, so each caller
 * gets its own message field. Registration and removal are synchronized, while lookup is not.
 */
package oracle.dbtools.raptor.controls.validators;

import java.util.HashMap;

import oracle.dbtools.raptor.apex.ApexStatusValidator;
import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * 
 * Registry class for Property Validators
 */
public class ValidatorRegistry {
	private static HashMap<String,Class<? extends IValidator>> _validators = null;
	
	static 
	{
		/*
		 * Register default validators
		 */
		registerValidator("numeric",Numeric.class);
		registerValidator("charset",DBCharset.class);
		registerValidator("apex.status", ApexStatusValidator.class);
		registerValidator("datatype.validator", DataTypeValidator.class);
		registerValidator("blankstring.validator", BlankStringValidator.class);
	}
	
	public synchronized static void registerValidator(String key, Class<? extends IValidator> validator)
	{
		if (_validators == null)
			_validators = new HashMap<String,Class<? extends IValidator>>();
		
		_validators.put(key, validator);
	}
	
	public synchronized static void unRegisterValidator(String key) 
	{
		if (_validators != null)
			_validators.remove(key);
	}
	
	public static IValidator getValidator(String key)
	{
		if (_validators == null || key == null)
			return null;
		
		try 
		{
			Class<? extends IValidator>  cls = _validators.get(key);
			// An unregistered key gives a null class, so this call throws NullPointerException;
			// the catch passes it to the handler and the method returns null.
			return cls.newInstance();
		} catch (Exception e) 
		{
			ExceptionHandler.handleException(e);
		}
		
		return null;
	}
}
