/*
 * Indexes each injected generator by its @Named value when constructed, then generate looks up the
 * requested type in that index and hands the request and response to the matching generator. The
 * two builder methods only delegate to ResourceGeneratorMetadataImpl and do not touch the index.
 */
package oracle.dbtools.rest.resource.generator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Resource generator provider of the generator registration mechanisms and
 * pertaining metadata.
 * 
 * @see ResourceGenerators
 */
@Provides
public class ResourceGeneratorsProvider implements ResourceGenerators
{

  /**
   * Written only in the constructor and read afterwards by generate.
   */
  private final Map<String, ResourceGenerator> generators =
      new HashMap<String, ResourceGenerator>();

  /**
   * Constructs this provider for an available service instance.  Registers any
   * concurrent implementations of {@link ResourceGenerator}.
   *
   * @param generators available concurrent instances
   */
  @Inject
  ResourceGeneratorsProvider(Iterable<ResourceGenerator> generators)
  {
    for (ResourceGenerator generator : generators) {

      Named meta =
          generator.getClass().getAnnotation(Named.class);
      
      // One unnamed generator aborts construction of the whole provider.
      if (meta == null) {
        throw new IllegalStateException(generator.getClass() + " lacks @Named annotation");
      }

      // If two generators share a name, the one iterated later replaces the earlier one.
      this.generators.put(meta.value(), generator);

    }
  }

  @Override
  public ResourceGeneratorMetadata.Builder builder()
  {
    return ResourceGeneratorMetadataImpl.builder();
  }

  @Override
  public ResourceGeneratorMetadata.Builder builder(
      ResourceGeneratorMetadata existing)
  {
    return ResourceGeneratorMetadataImpl.builder(existing);
  }

  @Override
  public void generate(String generatorType,
      ResourceGeneratorMetadata metadata, HttpServletRequest request,
      HttpServletResponse response) throws ServletException, IOException
  {
    // Keys must match exactly, so "csv/query" finds the CSV generator but "CSV/query" does not.
    ResourceGenerator generator = generators.get(generatorType);

    if (generator == null)
    {
      // The unmatched type string becomes the message, and nothing has been written to the
      // response yet.
      throw new IllegalArgumentException(generatorType);
    }

    generator.service(metadata, request, response);
  }

}
