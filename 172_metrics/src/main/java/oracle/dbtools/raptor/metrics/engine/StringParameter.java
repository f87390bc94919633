/*
 * Builds a parameter type that uses StringType, copying name, optionality and default value.
 */
package oracle.dbtools.raptor.metrics.engine;

public class StringParameter extends Parameter {
  @Override
  public ParameterType createTypeObject() {
    return new ParameterType(
      getName(), 
      new StringType(), 
      isOptional(),
      getDefaultValue()
    );
  }
}
