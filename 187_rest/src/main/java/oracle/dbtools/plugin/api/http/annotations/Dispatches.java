/*
 * Runtime-retained annotation on a servlet class naming the path templates it serves.
 */
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The path templates a servlet serves.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Dispatches {
	// PathTemplate has an empty target list, so it can only appear nested here.
	PathTemplate[] value();
}
