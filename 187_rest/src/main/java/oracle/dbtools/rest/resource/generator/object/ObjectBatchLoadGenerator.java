/*
 * Loads a request body into a named table or view in bulk and writes the loader's plain-text
 * output to the response. Every request parameter and every column alias from the tabular metadata
 * configures the BatchLoad builder before the load streams from the request input to the response
 * output. Only JDBCTabularGeneratorMetadata is accepted, and any other metadata throws
 * IllegalArgumentException before anything is written.
 */
package oracle.dbtools.rest.resource.generator.object;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.batch.BatchLoad;
import oracle.dbtools.common.jdbc.batch.BatchLoading;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * Generator to handle object batch load
 *
 */
@Provides
@Named("object/action;type=batch")
public class ObjectBatchLoadGenerator implements ResourceGenerator {

  private final BatchLoading batchLoad;

  @Inject
  ObjectBatchLoadGenerator(final BatchLoading batchLoad){
    this.batchLoad = batchLoad;
  }

  @Override
  public void service(final ResourceGeneratorMetadata metadata,
                      final HttpServletRequest request,
                      final HttpServletResponse response)
      throws ServletException, IOException {
    if(metadata instanceof JDBCTabularGeneratorMetadata){
      JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata)metadata;
      String objectName = objectMetadata.objectName();
      BatchLoad.Builder batch = batchLoad.batchLoad(objectName);
      Map<String,String> parameters = parameters(request);
      batch.parameters(parameters);
      Map<String, String> columnAliases = columnsAliases(objectMetadata);
      batch.columnAliases(columnAliases);
      // The content type is set before load writes to the output stream, because headers can't
      // change once the body has started.
      response.setContentType("text/plain");
      // The request body is passed straight to the loader as its input, so it must not be consumed
      // beforehand.
      batch.build().load(request.getInputStream(), response.getOutputStream());
    }else{
      throw new IllegalArgumentException();
    }
  }

  /**
   * Keyed by alias and mapped to the real column name. For example, a column EMP_NAME with alias
   * empName gives the entry empName → EMP_NAME.
   */
  private Map<String, String> columnsAliases(final JDBCTabularGeneratorMetadata objectMetadata) {
    ImmutableMap.Builder<String, String> aliases = Immutables.maps().builder();
    for(JDBCTabularGeneratorMetadata.Column column:objectMetadata.columns()){
      aliases.add(column.alias(), column.name());
    }
    return aliases.build();
  }

  /**
   * getParameter returns only the first value of a repeated name, so ?x=1&x=2 contributes x=1.
   */
  private Map<String, String> parameters(final HttpServletRequest request) {
    ImmutableMap.Builder<String, String> parameters = Immutables.maps().builder();
    Enumeration<String> paramNames = request.getParameterNames();
    while (paramNames.hasMoreElements()) {
      String name = paramNames.nextElement();
      String value = request.getParameter(name);
      parameters.add(name, value);
    }
    return parameters.build();
  }
}
