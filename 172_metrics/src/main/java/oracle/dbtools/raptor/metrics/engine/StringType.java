package oracle.dbtools.raptor.metrics.engine;

/*
 * Value type for string values; conversion to and from raw values is delegated
 * to the value converter.
 */
public class StringType implements ValueType<String> {
  @Override
  public String stringRepToGeneric(String stringRep) {
    return stringRep;
  }
  
  @Override
  public String rawToGeneric(ValueConverter valueConverter, Object value) {
    return valueConverter.rawToString(value);
  }

  @Override
  public Object genericToRaw(ValueConverter valueConverter, Object value) {
    return valueConverter.stringToRaw(value);
  }
}
