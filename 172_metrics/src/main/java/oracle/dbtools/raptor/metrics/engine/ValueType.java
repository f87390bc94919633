package oracle.dbtools.raptor.metrics.engine;

/**
 * Interface for converting to/from Java scalar types and their associated
 * generic wrappers and string representations.
 *
 */
public interface ValueType<T extends Comparable> {

  public T stringRepToGeneric(String _stringRep);

  /**
   * The converter decides how the raw form maps to the generic value.
   */
  public T rawToGeneric(ValueConverter _converter, Object _raw);

  public Object genericToRaw(ValueConverter _converter, Object _generic);

}
