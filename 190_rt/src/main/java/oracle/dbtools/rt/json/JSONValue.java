package oracle.dbtools.rt.json;

/**
 * A value of a JSON document read into memory: a node (object or array), a string, a number, a
 * boolean or null.
 */
public final class JSONValue<T> {
  public enum Type {
    NODE, STRING, NUMBER, BOOLEAN, NULL
  }

  private final Type type;
  private final T value;

  JSONValue(Type type, T value) {
    this.type = type;
    this.value = value;
  }

  public Type type() {
    return type;
  }

  /** The {@link JSONNode}, {@code String}, {@code BigDecimal}, {@code Boolean}, or null. */
  public T value() {
    return value;
  }
}
