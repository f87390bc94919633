/*
 * Builds a ParameterType with a BooleanType from this parameter's settings.
 */
package oracle.dbtools.raptor.metrics.engine;

public class BooleanParameter extends Parameter {

  public ParameterType createTypeObject() {
    
   return new ParameterType(getName(), new BooleanType(), isOptional(), getDefaultValue());

  }

}
