/*
 * Contract each parameter kind meets: validating values and its default, and reporting its name,
 * default, description and required flag.
 */
package oracle.dbtools.os.model.parameters;

public interface OSParameter {
    public boolean isValid(String value);
    public boolean isValidDefaultValue();
    public String getName();
    public String getDefaultValue();
    public String getDescription();
    public boolean isRequired();
}
