package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * Checks a parameter's value and reads it as its type. The reading is done by the command parser's
 * transformer for the type ({@link #getTransformer()}, {@code newscriptrunner.util.transformer});
 * this class adds the parameter's rules: an empty value, the allowed values, the connection that a
 * database check needs. Set up with {@link #setupValidator} before use. Validators are found by
 * their simple class name through {@link ValidatorServiceLoader}.
 */
public abstract class AbstractValidatorService<T> {
    protected boolean nullable = true;
    protected String allowed;
    protected String dateFormat;
    protected String name;
    protected ScriptRunnerContext ctx;

    public void setupValidator(boolean nullable, String allowed, String dateFormat, String name, ScriptRunnerContext ctx) {
        this.nullable = nullable;
        this.allowed = allowed;
        this.dateFormat = dateFormat;
        this.name = name;
        this.ctx = ctx;
    }

    /** The transformer that reads one value of the type. */
    protected abstract Transformer<String, ? extends T> getTransformer();

    /** True for a check made in the database: it needs the context's connection. */
    protected boolean needsConnection() {
        return false;
    }

    /** Fails when the value is not one the parameter takes. */
    public void validate(String value) throws ParameterFailedValidationException, ConnectionNotValidException {
        getCleanParm(value);
    }

    /** The value read as its type; null for an empty value that the parameter allows. */
    public T getCleanParm(String value) throws ParameterFailedValidationException, ConnectionNotValidException {
        if (value == null || value.isEmpty()) {
            if (nullable) {
                return null;
            }
            throw new ParameterFailedValidationException(ParmResources.format("MISSING_PARM_VALUE", name));
        }
        checkAllowed(value);
        return read(value);
    }

    /** Each of the comma separated values read as the type. */
    public List<T> StringToTypeList(String value) throws ParameterFailedValidationException, ConnectionNotValidException {
        List<T> values = new ArrayList<>();
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty()) {
                    values.add(read(item.trim()));
                }
            }
        }
        return values;
    }

    private T read(String value) throws ParameterFailedValidationException, ConnectionNotValidException {
        if (needsConnection()) {
            Connection conn = ctx == null ? null : ctx.getCurrentConnection();
            if (conn == null) {
                throw new ConnectionNotValidException(ParmResources.format("CONNECTION_REQUIRED", name));
            }
        }
        List<String> errors = new ArrayList<>();
        T result = getTransformer().transform(value, errors::add, getEnvironment());
        if (!errors.isEmpty() || result == null) {
            String reason = errors.isEmpty() ? "" : String.join("\n", errors);
            throw new ParameterFailedValidationException(ParmResources.format("VALIDATION_FAILED", name, value, reason).trim());
        }
        return result;
    }

    protected void checkAllowed(String value) throws ParameterFailedValidationException {
        if (allowed == null || allowed.trim().isEmpty()) {
            return;
        }
        for (String item : allowed.split(",")) {
            if (item.trim().equalsIgnoreCase(value.trim())) {
                return;
            }
        }
        throw new ParameterFailedValidationException(ParmResources.format("VALUE_NOT_ALLOWED", value, name, allowed));
    }

    /** The context's environment (locale, current directory), the default locale without one. */
    protected Environment getEnvironment() {
        return ctx != null ? ctx.getEnvironment() : Locale::getDefault;
    }
}
