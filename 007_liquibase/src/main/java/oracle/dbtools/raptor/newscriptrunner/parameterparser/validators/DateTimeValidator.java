package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

/**
 * A date and time in the parameter's date format (yyyy-MM-dd HH:mm:ss when it has none).
 */
public class DateTimeValidator extends DateValidator {
    @Override
    protected String defaultFormat() {
        return "yyyy-MM-dd HH:mm:ss";
    }
}
