package oracle.javatools.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies the category of an annotated declaration.
 * 
 * <b>Intended to be used by automated tooling for the categorization of API's.</b>
 * <p>The following categories are defined by the platform:
 * <table BORDER>
 * <caption><font color="red">Categories defined by the platform:</font></caption>
 * <tr><td>public</td><td>Indicates that this item is part of the component's public API, and may be depended on by other components</td></tr>
 * <tr><td>protected</td><td>Indicates that this item is part of the component's internal API, and should only be used by internal code and not by other components</td></tr>
 * <tr><td>private</td><td>Indicates that this item is not part of the component's API, and should not be referenced outside of its implementation.  For example, in OSGi terms, this item should not be associated with any package that is exported.</td></tr>
 * <tr><td>private-partner</td><td>Indicates that this item is not part of the component's official API, but may be depended on by specially crafted partner components.  Such components might be described as part of a superset installation or component.</td></tr>
 * <tr><td>unknown</td><td>The default.  Note that method parameters are unknown, inner classes in private methods or fields are unknown, and every declaration not in a source file is unknown.</td></tr>
 * </table>
 *
 */
@Documented
@Target(value = {ElementType.METHOD, ElementType.FIELD})
@Retention(value = RetentionPolicy.SOURCE)
public @interface Category
{
    // The category string, with no default value, so every use must supply one. Only the names in
    // the table above are defined; nothing here checks the text. Because retention is SOURCE, the
    // annotation is dropped at compile time and can be read only by source-level tools or
    // annotation processors, never by reflection, and it applies only to methods and fields.
    String value();
}
