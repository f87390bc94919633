package oracle.dbtools.rest.resource.generator;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Application contract for generating resources, based upon certain metadata
 * and request/response parameters.
 *
 * @see ResourceGeneratorMetadata
 */
public interface ResourceGenerators
{

  /**
   *  Resource generator convenience.
   * 
   * @param type the type of resource generator to use
   * @param metadata the metadata to use
   * @param request an HTTP servlet request
   * @param response an HTTP servlet response
   */
  void generate(String type, ResourceGeneratorMetadata metadata,
      HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException;

  /**
   * Creates a builder for a resource generator.  Consider {@link ResourceGeneratorMetadata#modify()} instead of using
   * this API as a first-choice means to create such a builder.
   *
   * @return the builder
   */
  ResourceGeneratorMetadata.Builder builder();

  /**
   * Concrete implementation of the builder pattern to create a {@link ResourceGeneratorMetadata} instance. This method
   * allows the caller to "reuse" the builder with its initial properties.
   *
   * @param metadata the metadata to build from
   * @return a builder builder
   */
  ResourceGeneratorMetadata.Builder builder(ResourceGeneratorMetadata metadata);

}
