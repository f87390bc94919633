package oracle.dbtools.raptor.controls.validators;

/**
 * Checks a value entered for a property; when it is refused, the message says why.
 */
public interface IValidator {
    boolean isValid(String propertyName, Object propertyValue);

    /** Why the last value checked was refused. */
    String getMessage();
}
