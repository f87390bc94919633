/*
 * Boolean value type: text parses to true only for "true" in any letter case, and raw conversion
 * both ways is left to the given ValueConverter.
 */
package oracle.dbtools.raptor.metrics.engine;

public class BooleanType implements ValueType<Boolean> {
  
  public Boolean stringRepToGeneric(String stringRepresentation) {
    
    return Boolean.parseBoolean(stringRepresentation);
    
  }
  
  public Boolean rawToGeneric(ValueConverter converter, Object raw) {

    return converter.rawToBoolean(raw);

  }

  public Object genericToRaw(ValueConverter converter, Object generic) {

    return converter.booleanToRaw(generic);

  }

}
