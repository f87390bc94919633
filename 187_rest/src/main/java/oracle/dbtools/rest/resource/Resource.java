package oracle.dbtools.rest.resource;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A REST resource generated from a source of type {@code T} (e.g. a query's result set) into a
 * response.
 *
 * @param <T> the type of the source the resource is generated from
 */
public interface Resource<T> {
	void generate(HttpServletRequest request, HttpServletResponse response, T source) throws IOException;

	Builder modify();

	/**
	 * Builder of a resource's settings.
	 */
	public static interface Builder {
		Resource<?> build();
	}
}
