package oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.AbstractValidatorService;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;

/**
 * One parameter of a command's model: a standard parameter ({@code -name value}) or a positional
 * one (a bare word), the validator that checks and reads its value, and its rules (required,
 * empty value allowed, default, allowed values, date format, case). Made by
 * {@code StandardParameter.withValidator(V.class)...build()}.
 */
public class StandardParameter {

    /** What happens to the case of the value as typed. */
    public enum CASE {
        UPPER, LOWER, PERSIST
    }

    private final Class<? extends AbstractValidatorService<?>> validator;
    private final boolean positional;
    private final boolean required;
    private final boolean nullable;
    private final boolean singleValue;
    private final String defaultValue;
    private final String allowed;
    private final String dateFormat;
    private final CASE paramCase;

    private StandardParameter(Build b) {
        validator = b.validator;
        positional = b.positional;
        required = b.required;
        nullable = b.nullable;
        singleValue = b.singleValue;
        defaultValue = b.defaultValue;
        allowed = b.allowed;
        dateFormat = b.dateFormat;
        paramCase = b.paramCase;
    }

    public static Build withValidator(Class<? extends AbstractValidatorService<?>> validator) {
        return new Build(validator);
    }

    /** The builder; each method returns it, {@link #build()} makes the parameter. */
    public static class Build {
        private final Class<? extends AbstractValidatorService<?>> validator;
        private boolean positional;
        private boolean required;
        private boolean nullable;
        private boolean singleValue;
        private String defaultValue;
        private String allowed;
        private String dateFormat;
        private CASE paramCase = CASE.PERSIST;

        private Build(Class<? extends AbstractValidatorService<?>> validator) {
            this.validator = validator;
        }

        /** Given as {@code -name value}. */
        public Build isStandard() {
            positional = false;
            return this;
        }

        /** Given as a bare word, in the order of the positional parameters' names. */
        public Build isPositional() {
            positional = true;
            return this;
        }

        public Build isRequired(boolean required) {
            this.required = required;
            return this;
        }

        /** Whether {@code -name} may be given without a value. */
        public Build allowNull(boolean nullable) {
            this.nullable = nullable;
            return this;
        }

        /** A positional parameter that takes one word only. */
        public Build singleValue(boolean singleValue) {
            this.singleValue = singleValue;
            return this;
        }

        public Build defaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        /** The values allowed, separated by commas (compared ignoring case). */
        public Build allowedValues(String allowed) {
            this.allowed = allowed;
            return this;
        }

        public Build dateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
            return this;
        }

        public Build paramCase(CASE paramCase) {
            this.paramCase = paramCase;
            return this;
        }

        public StandardParameter build() {
            return new StandardParameter(this);
        }
    }

    public Class<? extends AbstractValidatorService<?>> getValidator() {
        return validator;
    }

    public boolean isStandard() {
        return !positional;
    }

    public boolean isPositional() {
        return positional;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isSingleValue() {
        return singleValue;
    }

    public String getDefault() {
        return defaultValue;
    }

    public String getAllowed() {
        return allowed;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public CASE getCase() {
        return paramCase;
    }

    /** A flag: {@code -name} alone means true. */
    public boolean isBoolean() {
        return BooleanValidator.class.isAssignableFrom(validator);
    }

    /** The value as typed, in the parameter's case. */
    public String applyCase(String value) {
        if (value == null) {
            return null;
        }
        switch (paramCase) {
            case UPPER:
                return value.toUpperCase();
            case LOWER:
                return value.toLowerCase();
            default:
                return value;
        }
    }
}
