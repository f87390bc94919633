package oracle.dbtools.rest.resource.generator;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Produces a resource's representation from a handler's metadata (its source and parameters).
 * Implementations are registered with {@code @Provides} and named by the source type they serve
 * ({@code @Named}); {@link ResourceGenerators} picks one by that name.
 */
public interface ResourceGenerator {
	void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;
}
